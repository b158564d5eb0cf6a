/*
 * Binds a list of Content sections, one MainContentViewHolder per section. Each holder lays out
 * its section's items in its own nested lists.
 */
package com.melvovio.kaigaidpoint.ui.adapter.contentlist;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.model.wowcontentsapp.Content;

import java.util.List;

public class MainContentAdapter extends RecyclerView.Adapter<MainContentViewHolder> {

    /**
     * Held by reference and not copied; positions index straight into the caller's list.
     */
    private final List<Content> dataList;

    public MainContentAdapter(List<Content> dataList) {
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public MainContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new MainContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contentlist_main, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MainContentViewHolder holder, int position) {
        Content content = dataList.get(position);
        holder.init(content);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
