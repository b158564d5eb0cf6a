/*
 * Binds a list of Item entries to the gamma layout, one ContentViewHolderTypeGamma per row. The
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

public class ContentAdapterTypeGamma extends RecyclerView.Adapter<ContentViewHolderTypeGamma> {

    /**
     * Held by reference and not copied, so the caller's later changes appear only after the
     * RecyclerView is notified.
     */
    private final List<Item> dataList;

    public ContentAdapterTypeGamma(List<Item> dataList) {
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public ContentViewHolderTypeGamma onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new ContentViewHolderTypeGamma(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contentlist_gamma, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ContentViewHolderTypeGamma holder, int position) {
        Item item = dataList.get(position);
        holder.init(item);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
