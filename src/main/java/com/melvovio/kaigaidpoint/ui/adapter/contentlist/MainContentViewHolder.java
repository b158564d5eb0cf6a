/*
 * Shows one Content section as a category heading over two nested lists. The first two items go
 * into a two-column grid that uses ContentAdapterTypeAlpha. Any further items go into a vertical
 * list that uses ItemBetaAdapter, with dividers. init clears the holder's two lists, splits the
 * items into them, then builds both nested RecyclerViews from those lists.
 */
package com.melvovio.kaigaidpoint.ui.adapter.contentlist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.model.wowcontentsapp.Content;
import com.melvovio.kaigaidpoint.data.model.wowcontentsapp.Item;
import com.melvovio.kaigaidpoint.ui.ItemDecorationNoLastLine;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MainContentViewHolder extends RecyclerView.ViewHolder {

    private final View itemView;
    private Content content;
    private final TextView textView;
    private final RecyclerView recyclerViewTypeAlpha;
    private final RecyclerView recyclerViewTypeBeta;
    private final Context context;

    /**
     * Number of items placed in the grid; the items after these go to the beta list.
     */
    private final int ITEM_ALPHA_MAX = 2;
    /**
     * These lists are reused on every bind and handed to the nested adapters, so they must be
     * cleared before each split.
     */
    private final List<Item> dataListAlpha = new ArrayList<>();
    private final List<Item> dataListBeta = new ArrayList<>();

    public MainContentViewHolder(@NonNull View itemView) {
        super(itemView);

        this.itemView = itemView;
        this.textView = itemView.findViewById(R.id.textview_contentlist_main_item);
        this.recyclerViewTypeAlpha = itemView.findViewById(R.id.recyclerview_contentlist_main_item_alpha);
        this.recyclerViewTypeBeta = itemView.findViewById(R.id.recyclerview_contentlist_main_item_beta);
        this.context = itemView.getContext();
    }

    public void init(Content content){
        this.content = content;
        // Without clearing, a recycled holder would add the new section's items after the previous
        // section's.
        dataListAlpha.clear();
        dataListBeta.clear();
        setData();
        setLayout();
    }

    /* リストデータの型分類 */
    private void setData(){
        // Example: 5 items put indices 0 and 1 in the alpha list and indices 2, 3 and 4 in the
        // beta list; 2 or fewer items fill only the alpha list.
        if (content.getItems().size() <= ITEM_ALPHA_MAX) {
            setDataListAlpha();
        } else {
            setDataListAlpha();
            setDataListBeta();
        }
    }

    private void setDataListAlpha(){
        for (int i = 0; i < ITEM_ALPHA_MAX; i++){
            // With a single item, get(1) throws IndexOutOfBoundsException, which the catch
            // swallows, so the alpha list holds just one entry.
            try {
                Item item = content.getItems().get(i);
                dataListAlpha.add(item);
            } catch (Exception e){
                // Do nothing
            }
        }
    }
    private void setDataListBeta(){
        if (content.getItems().size() > ITEM_ALPHA_MAX){
            for (int i = ITEM_ALPHA_MAX; i < content.getItems().size(); i++){
                try {
                    Item item = content.getItems().get(i);
                    dataListBeta.add(item);
                } catch (Exception e){
                    // Do nothing
                }
            }
        }
    }

    /* レイアウト */
    private void setLayout(){
        setTitle();
        recyclerViewTypeAlpha();
        // When there is no beta item, the adapter is removed so a recycled holder does not keep
        // showing the previous section's rows.
        if (dataListBeta.size() > 0) {
            recyclerViewTypeBeta();
        } else {
            recyclerViewTypeBeta.setAdapter(null);
        }
    }
    private void setTitle(){ textView.setText(content.getCategory()); }
    private void recyclerViewTypeAlpha(){
        // A new adapter is made on each bind over the shared alpha list.
        ContentAdapterTypeAlpha contentAdapterTypeAlpha = new ContentAdapterTypeAlpha(dataListAlpha);
        // Two spans, so the two alpha items sit side by side.
        recyclerViewTypeAlpha.setLayoutManager(new GridLayoutManager(recyclerViewTypeAlpha.getContext(), 2, LinearLayoutManager.VERTICAL, false));
        // Nested scrolling is turned off so the inner lists move with the outer list and do not
        // scroll on their own.
        recyclerViewTypeAlpha.setNestedScrollingEnabled(false);
        recyclerViewTypeAlpha.setAdapter(contentAdapterTypeAlpha);
    }
    private void recyclerViewTypeBeta(){
        ItemBetaAdapter itemBetaAdapter = new ItemBetaAdapter(dataListBeta);
        recyclerViewTypeBeta.setLayoutManager(new LinearLayoutManager(context));
        recyclerViewTypeBeta.setNestedScrollingEnabled(false);
        recyclerViewTypeBeta.setAdapter(itemBetaAdapter);

        // requireNonNull throws at once if the divider drawable cannot be loaded.
        Drawable divider = Objects.requireNonNull(ContextCompat.getDrawable(context, R.drawable.item_divider));
        // The holder is rebound many times, so without this check each bind would stack another
        // divider decoration.
        if (recyclerViewTypeBeta.getItemDecorationCount() == 0) {
            recyclerViewTypeBeta.addItemDecoration(new ItemDecorationNoLastLine(divider));
        }
    }
}
