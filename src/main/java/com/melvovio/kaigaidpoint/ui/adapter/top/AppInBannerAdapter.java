/*
 * Feeds a RecyclerView with in-app banner items: each position inflates one banner layout and
 * hands its list entry plus the shared TopEventListener to AppInBannerViewHolder.init, which sets
 * the image and the tap behaviour. The list is held by reference, so the item count reads its
 * current size on each call.
 */
package com.melvovio.kaigaidpoint.ui.adapter.top;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.AppInBannerApp;
import com.melvovio.kaigaidpoint.extension.TopEventListener;

import java.util.List;

public class AppInBannerAdapter extends RecyclerView.Adapter<AppInBannerViewHolder> {

    private final List<AppInBannerApp> dataList;
    private final TopEventListener topEventListener;

    public AppInBannerAdapter(List<AppInBannerApp> dataList, TopEventListener topEventListener) {
        this.dataList = dataList;
        this.topEventListener = topEventListener;
    }

    @Override
    public AppInBannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top_appinbanner, parent, false);
        // Replaces the inflated layout params so each item fills its parent in both width and
        // height.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new AppInBannerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppInBannerViewHolder holder, int position) {
        holder.init(dataList.get(position), topEventListener);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
