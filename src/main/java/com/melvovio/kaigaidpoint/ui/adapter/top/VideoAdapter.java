/*
 * Adapts a list of videos to a RecyclerView: each position inflates the video item layout and
 * passes its list entry to VideoViewHolder.init. The count is the list's current size, and the
 * list is held by reference rather than copied.
 */
package com.melvovio.kaigaidpoint.ui.adapter.top;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.VideoApp;

import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoViewHolder> {

    private List<VideoApp> dataList;

    public VideoAdapter(List<VideoApp> dataList) {
        this.dataList = dataList;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top_video, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        holder.init(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
