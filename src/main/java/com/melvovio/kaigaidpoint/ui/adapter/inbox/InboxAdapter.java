/*
 * Shows a list of news items as inbox rows, filling each row's date, title, text, thumbnail, new
 * badge and arrow from the NewsApp at the same index. Row taps go from the view holder's listener
 * to a lambda built here. That lambda looks up the tapped item, logs an analytics event with its
 * id and hands it to the screen's EventListener. Both the adapter and the screen listener are held
 * weakly, so a tap after either has been collected does nothing.
 */
package com.melvovio.kaigaidpoint.ui.adapter.inbox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.NewsApp;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class InboxAdapter extends RecyclerView.Adapter<InboxViewHolder> {

    private final List<NewsApp> list;
    private final WeakReference<EventListener> eventListener;

    public interface EventListener {
        void onNewsClicked(@NonNull NewsApp news);
    }
    public InboxAdapter(List<NewsApp> list, @NonNull EventListener listener) {
        this.list = list;
        this.eventListener = new WeakReference<>(listener);
    }

    @Override
    public InboxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_inbox, parent, false);
        return new InboxViewHolder(view, makeEventListener());
    }

    @Override
    public void onBindViewHolder(InboxViewHolder viewHolder, int position) {
        NewsApp news = this.list.get(position);

        viewHolder.setDate(news.getPublishedAt());

        viewHolder.setTitle(news.getCaptionTitle());

        viewHolder.setText(news.getCaptionText());

        viewHolder.setThumbnail(news.getThumbnailImageUrl());
        viewHolder.setNewItem(news.getNew());

        // The arrow is shown for every link destination except 1; otherwise it is made INVISIBLE,
        // so the row keeps the arrow's space.
        viewHolder.setArrowVisibility(news.getLinkDestination() != 1);
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    private InboxViewHolder.EventListener makeEventListener() {
        // A weak self reference stops the listener stored in each view holder from keeping the
        // adapter alive.
        @SuppressWarnings("unchecked")
        WeakReference<InboxAdapter> reference = new WeakReference(this);

        return (view, position) -> {
            InboxAdapter adapter = reference.get();
            if (adapter == null) {
                return;
            }

            EventListener eventView = adapter.eventListener.get();
            if (eventView == null) {
                return;
            }

            NewsApp news = adapter.list.get(position);

            // Firebaseイベントログ
            FirebaseManager.getInstance().logEventWithId("top_tap_inbox_banner", news.getId());

            eventView.onNewsClicked(news);
        };
    }

}
