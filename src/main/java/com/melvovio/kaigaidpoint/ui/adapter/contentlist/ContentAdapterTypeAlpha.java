/*
 * Binds a list of Item entries to the alpha layout, one ContentViewHolderTypeAlpha per row. The
 * holder does all binding work through init.
 */
package com.melvovio.kaigaidpoint.ui.adapter.contentlist;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.model.wowcontentsapp.Item;

import java.util.List;

public class ContentAdapterTypeAlpha extends RecyclerView.Adapter<ContentViewHolderTypeAlpha> {

    /**
     * Held by reference and not copied, so the caller's later changes appear only after the
     * RecyclerView is notified.
     */
    private final List<Item> dataList;

    public ContentAdapterTypeAlpha(List<Item> dataList) {
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public ContentViewHolderTypeAlpha onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new ContentViewHolderTypeAlpha(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contentlist_alpha, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ContentViewHolderTypeAlpha holder, int position) {
        Item item = dataList.get(position);
        holder.init(item);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
