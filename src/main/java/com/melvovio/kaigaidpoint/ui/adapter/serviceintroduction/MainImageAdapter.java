/*
 * Feeds a RecyclerView with one image item per MainImageApp entry in the list given at
 * construction. Each bind reads the URL of the entry at that position and passes it, with the
 * holder's ImageView, to the ImageCache singleton, which does the loading. A null list or a failed
 * lookup does not throw: the count falls back to zero and the URL stays an empty string.
 */
package com.melvovio.kaigaidpoint.ui.adapter.serviceintroduction;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.MainImageApp;
import com.melvovio.kaigaidpoint.util.ImageCache;

import java.util.List;

public class MainImageAdapter extends RecyclerView.Adapter<MainImageAdapter.MainImageViewHolder> {
    private List<MainImageApp> dataList;

    public MainImageAdapter(List<MainImageApp> dataList) {
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public MainImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_serviceintroduction_mainimage, parent, false);
        // Replaces the inflated layout's params so every item fills the parent in both width and
        // height.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new MainImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MainImageViewHolder holder, int position) {
        String url = "";
        // A null list, a null entry or an out-of-range position falls into the empty catch,
        // leaving url as set above.
        try {
            url = dataList.get(position).getUrl();
        } catch (Exception e) {}
        ImageCache.getInstance().load(url, holder.image);
    }

    @Override
    public int getItemCount() {
        // A null list gives a count of 0, so the view shows no items.
        try {
            return dataList.size();
        } catch (Exception e) {
            return 0;
        }
    }

    public static class MainImageViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public ImageView image;

        public MainImageViewHolder(@NonNull View view) {
            super(view);
            this.view = view;
            this.image = view.findViewById(R.id.imageview_serviceintroduction_item);
        }
    }
}
