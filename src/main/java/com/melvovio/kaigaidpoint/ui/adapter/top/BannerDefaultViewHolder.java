/*
 * Shows a built-in drawable for a default banner, chosen by the index given to init; no click
 * behaviour is set.
 */
package com.melvovio.kaigaidpoint.ui.adapter.top;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.kaigaidpoint.R;

public class BannerDefaultViewHolder extends RecyclerView.ViewHolder {

    private final ImageView imageView;
    private final Context context;

    // Default Banner の種類
    private final int HOW_TO_USE_01 = 0;
    private final int HOW_TO_USE_02 = 1;

    public BannerDefaultViewHolder(View view) {
        super(view);

        imageView = view.findViewById(R.id.imageview_top_banner_item_multiple);
        context = view.getContext();
    }

    /**
     * Index 0 sets the first drawable and 1 the second; any other value leaves the image as it
     * was, which on a recycled holder is the drawable it showed before.
     */
    public void init(int viewType) {
        switch (viewType) {
            case HOW_TO_USE_01:
                setLayoutAlpha();
                break;
            case HOW_TO_USE_02:
                setLayoutBeta();
                break;
        }
    }

    private void setLayoutAlpha() {
        imageView.setImageResource(R.drawable.hou_to_use01);
    }

    private void setLayoutBeta() {
        imageView.setImageResource(R.drawable.hou_to_use02);
    }
}
