/*
 * Lists Item entries as beta rows, each with a title and an image. onBindViewHolder sets the texts
 * directly on the nested holder's public views and installs a click listener. A tap logs a
 * top-screen analytics event and opens the item's link in the in-app web view.
 */
package com.melvovio.kaigaidpoint.ui.adapter.contentlist;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.model.wowcontentsapp.Item;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.util.ImageCache;
import com.melvovio.kaigaidpoint.util.StartActivityUtil;

import java.util.List;

public class ItemBetaAdapter extends RecyclerView.Adapter<ItemBetaAdapter.ItemBetaViewHolder> {

    /**
     * Held by reference and not copied; positions index straight into the caller's list.
     */
    private List<Item> dataList;

    public ItemBetaAdapter(List<Item> dataList){
        this.dataList = dataList;
    }

    /**
     * Only looks up the views once; the adapter does all binding through these public fields.
     */
    public static class ItemBetaViewHolder extends RecyclerView.ViewHolder {

        public View view;
        public TextView title;
        public ImageView image;

        public ItemBetaViewHolder(View view) {
            super(view);
            this.view = view;
            this.image = view.findViewById(R.id.imageview_wowcontents_item_beta);
            this.title = view.findViewById(R.id.textview_wowcontents_item_beta);
        }
    }

    @NonNull
    @Override
    public ItemBetaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contentlist_beta, parent, false);
        return new ItemBetaViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemBetaViewHolder holder, int position) {
        Item item = dataList.get(position);
        holder.title.setText(item.getTitle());
        // The enclosure value is passed to the shared ImageCache, which fills the row image.
        ImageCache.getInstance().load(item.getEnclosure(), holder.image);

        // Each bind sets a new listener that replaces the old one, so the captured item always
        // matches the current position.
        holder.view.setOnClickListener(view -> {
            // This event name differs from the one the alpha and gamma holders log.
            FirebaseManager.getInstance().logEventWithId("top_tap_japan_info_banner", item.getGuid());
            // The view is disabled, then re-enabled by a Handler after 1000 ms.
            view.setEnabled(false);
            // Block repeated taps for one second
            new Handler().postDelayed(() -> view.setEnabled(true), 1000L);

            String url = item.getLink();
            String articleTitle = item.getTitle();
            String articleId = item.getGuid();
            // WEB_CONTENT_DETAIL is passed as the back destination for the web view screen.
            Constants.VIEW_NAME backView = Constants.VIEW_NAME.WEB_CONTENT_DETAIL;
            new StartActivityUtil(holder.view.getContext()).webViewJapanInfo(url, articleTitle, backView, articleId);
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
