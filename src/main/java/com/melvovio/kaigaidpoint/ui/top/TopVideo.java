/*
 * Shows the view model's video list as a horizontally scrolling row, or leaves its container empty
 * when there are no videos. execute clears the container and reads the current list; only when
 * that list is non-empty does it inflate the layout and attach a VideoAdapter.
 */
package com.melvovio.kaigaidpoint.ui.top;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.VideoApp;
import com.melvovio.kaigaidpoint.data.viewmodel.TopViewModel;
import com.melvovio.kaigaidpoint.ui.adapter.top.VideoAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TopVideo {
    private final WeakReference<Activity> weakActivity;
    private final LayoutInflater layoutInflater;
    private final View view;
    private final TopViewModel model;
    private final ConstraintLayout mainConstraintLayout;
    /**
     * Replaced on every init; setData guarantees it is non-null.
     */
    private List<VideoApp> dataList;

    public TopVideo(
            final LayoutInflater layoutInflater,
            final View view,
            final TopViewModel model,
            final Activity activity) {
        this.layoutInflater = layoutInflater;
        this.view = view;
        this.model = model;
        this.weakActivity = new WeakReference<>(activity);

        mainConstraintLayout = view.findViewById(R.id.constraintlayout_top_video);
    }

    public void execute() {
        init();
    }

    private void init() {
        // Clearing first means a repeated execute never stacks a second row, and an empty list
        // leaves nothing behind.
        mainConstraintLayout.removeAllViews();

        setData();

        if (dataList.size() > 0) {
            setLayout();
        }
    }

    private void setData() {
        List<VideoApp> videoApps = model.getVideo().getValue();
        // A LiveData with no value yet counts as an empty list, so nothing is shown.
        if (videoApps == null) {
            videoApps = new ArrayList<>();
        }
        dataList = videoApps;
    }

    private void setLayout() {
        // Must run before setRecyclerView, because the RecyclerView exists only in this inflated
        // layout.
        layoutInflater.inflate(R.layout.layout_top_video, mainConstraintLayout);
        setRecyclerView();
    }

    private void setRecyclerView() {
        final RecyclerView recyclerView = view.findViewById(R.id.recyclerview_top_video);
        recyclerView.setLayoutManager(new LinearLayoutManager(weakActivity.get(), RecyclerView.HORIZONTAL, false));
        // Turns off nested scrolling for the row.
        recyclerView.setNestedScrollingEnabled(false);
        VideoAdapter videoAdapter = new VideoAdapter(dataList);
        recyclerView.setAdapter(videoAdapter);
    }
}
