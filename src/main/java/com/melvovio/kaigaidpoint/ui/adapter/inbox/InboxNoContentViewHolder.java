/*
 * Holds the inflated no-content row; it has no child views to look up or bind.
 */
package com.melvovio.kaigaidpoint.ui.adapter.inbox;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class InboxNoContentViewHolder extends RecyclerView.ViewHolder {
    public InboxNoContentViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
