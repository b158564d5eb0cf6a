/*
 * Adapts a list of arranged banners to a RecyclerView: each position inflates the multiple-banner
 * item layout and passes its list entry to BannerViewHolder.init, which sets the thumbnail and the
 * click target. The count is the list's size, read on each call.
 */
package com.melvovio.kaigaidpoint.ui.adapter.top;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.BannerApp;

import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter<BannerViewHolder> {

    private List<BannerApp> dataList;

    public BannerAdapter(List<BannerApp> dataList) {
        this.dataList = dataList;
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top_banner_multiple, parent, false);
        return new BannerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BannerViewHolder holder, int position) {
        holder.init(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
