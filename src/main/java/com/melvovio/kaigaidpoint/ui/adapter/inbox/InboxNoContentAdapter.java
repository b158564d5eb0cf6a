/*
 * Supplies a single placeholder row, inflated from the no-content layout, for when the news list
 * is empty; binding does nothing because the row has no data.
 */
package com.melvovio.kaigaidpoint.ui.adapter.inbox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.kaigaidpoint.R;

/**
 * TOPのお知らせ
 * contents一覧が空の場合に表示する
 */
public class InboxNoContentAdapter extends RecyclerView.Adapter<InboxNoContentViewHolder> {

    public InboxNoContentAdapter() {
    }

    @NonNull
    @Override
    public InboxNoContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_inbox_no_content, parent, false);
        return new InboxNoContentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InboxNoContentViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        // Always one row, so the placeholder appears exactly once.
        return 1;
    }

}
