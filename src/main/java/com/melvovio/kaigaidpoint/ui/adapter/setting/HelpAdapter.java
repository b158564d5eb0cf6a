/*
 * Binds a list of SettingItem entries to rows of the item_setting layout, each held by a
 * HelpViewHolder. Binding passes the item's icon id and text id to the holder, then passes the
 * item itself; the holder picks the click action from the item's id.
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

public class HelpAdapter extends RecyclerView.Adapter<HelpViewHolder> {
    private final List<SettingItem> dataList;

    public HelpAdapter(List<SettingItem> dataList) {
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public HelpViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting, parent, false);
        return new HelpViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HelpViewHolder holder, int position) {
        SettingItem item = dataList.get(position);
        holder.setIcon(item.getIcon());
        holder.setText(item.getText());
        // This runs on every bind, so a recycled row gets the action of its new item, and the
        // holder rereads the saved language.
        holder.setOnClickListener(item);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
