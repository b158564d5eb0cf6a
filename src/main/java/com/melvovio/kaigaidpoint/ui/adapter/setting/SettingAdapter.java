/*
 * Binds SettingItem entries to item_setting rows for the settings list, each held by a
 * SettingViewHolder. Every bind sets the row's icon and text from the item's resource ids. It then
 * hands the item to the holder, which maps the item's id to a destination.
 */
package com.melvovio.kaigaidpoint.ui.adapter.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.model.SettingItem;

import java.util.List;

public class SettingAdapter extends RecyclerView.Adapter<SettingViewHolder> {
    private final List<SettingItem> dataList;

    public SettingAdapter(List<SettingItem> dataList) {
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting, parent, false);
        return new SettingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SettingViewHolder holder, int position) {
        SettingItem item = dataList.get(position);
        holder.setIcon(item.getIcon());
        holder.setText(item.getText());
        // This runs on every bind, so a tap on a recycled row follows its newly bound item.
        holder.setOnClickListener(item);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
