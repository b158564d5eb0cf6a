/*
 * Supplies a fixed pair of built-in banners that need no data: it reuses the multiple-banner item
 * layout and passes each position to BannerDefaultViewHolder.init, which shows one built-in
 * drawable per position.
 */
package com.melvovio.kaigaidpoint.ui.adapter.top;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.kaigaidpoint.R;

public class BannerDefaultAdapter extends RecyclerView.Adapter<BannerDefaultViewHolder> {

    /**
     * Fixes the count at 2, matching positions 0 and 1, the only indexes the holder handles.
     */
    private final int DEFAULT_BANNER_MAX = 2;

    public BannerDefaultAdapter() {

    }

    @Override
    public BannerDefaultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top_banner_multiple, parent, false);
        return new BannerDefaultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BannerDefaultViewHolder holder, int position) {
        holder.init(position);
    }

    @Override
    public int getItemCount() {
        return DEFAULT_BANNER_MAX;
    }
}
