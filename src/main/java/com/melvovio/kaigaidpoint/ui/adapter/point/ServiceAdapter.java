/*
 * Binds the service banners in the nested grid of the points main page. Each cell loads the item's
 * thumbnail with Glide and gets a click handler from ServiceOnClickListener, tagged with this
 * screen's event name. Items are read directly from the list passed in, which is the same list
 * PointAdapter holds.
 */
package com.melvovio.kaigaidpoint.ui.adapter.point;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.ServiceApp;
import com.melvovio.kaigaidpoint.ui.adapter.top.ServiceOnClickListener;

import java.util.List;

public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder> {
    private final List<ServiceApp> dataList;

    public ServiceAdapter(List<ServiceApp> dataList) {
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_point_service, parent, false);

        return new ServiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ServiceViewHolder holder, int position) {
        setThumbnailImage(holder, position);
        // The handler is attached to the image, not the whole cell, and carries the item at this
        // position.
        ServiceOnClickListener.apply(holder.image, this.dataList.get(position), "points_stores_tap_banner");
    }

    @Override
    public int getItemCount() {
        // If the size lookup throws, as it would on a null list, the adapter reports zero rows
        // instead of failing.
        try {
            return this.dataList.size();
        } catch (Exception e) {
            return 0;
        }
    }

    public static class ServiceViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public ImageView image;

        public ServiceViewHolder(View serviceView) {
            super(serviceView);
            this.view = serviceView;
            this.image = view.findViewById(R.id.imageview_point_service_item);
        }
    }

    private void setThumbnailImage(ServiceViewHolder holder, int position) {
        // Starts empty so that a failed lookup still reaches the Glide call below.
        String img = "";
        try {
            img = this.dataList.get(position).getThumbnailImageUrl();
        } catch (Exception e) {
        }

        // Errors thrown while starting the load are ignored; a load that fails later shows the
        // no_images drawable through error().
        try {
            Glide
                .with(holder.view.getContext())
                .load(img)
                .error(R.drawable.no_images)
                .into(holder.image);
        } catch (Exception e) {
        }
    }
}
