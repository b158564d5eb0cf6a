/*
 * Shows one Item as category, title and image in the gamma row layout. A tap anywhere on the row
 * logs an analytics event and opens the item's link in the in-app web view. init stores the item,
 * then setLayout fills the texts, loads the image and installs the click listener.
 */
package com.melvovio.kaigaidpoint.ui.adapter.contentlist;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.model.wowcontentsapp.Item;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.util.ImageCache;
import com.melvovio.kaigaidpoint.util.StartActivityUtil;

import java.lang.ref.WeakReference;

public class ContentViewHolderTypeGamma extends RecyclerView.ViewHolder {

    /**
     * Replaced on every bind; the listener reads it through the holder, so a tap uses the item
     * bound at tap time.
     */
    private Item item;
    private final View itemView;
    private final TextView category;
    private final TextView title;
    private final ImageView imageView;
    private final Context context;

    public ContentViewHolderTypeGamma(@NonNull View itemView) {
        super(itemView);

        this.itemView = itemView;
        this.category = itemView.findViewById(R.id.textview_contentlist_gamma_category);
        this.title = itemView.findViewById(R.id.textview_contentlist_gamma_title);
        this.imageView = itemView.findViewById(R.id.imageview_contentlist_gamma);
        this.context = itemView.getContext();
    }

    /**
     * Call on every bind: each setter reads the item field, so it must be assigned before
     * setLayout runs.
     */
    public void init(Item item){
        this.item = item;
        setLayout();
    }

    private void setLayout(){
        setCategory();
        setTitle();
        setImage();
        setMainView();
    }

    private void setCategory(){
        category.setText(item.getCategory());
    }

    private void setTitle(){
        title.setText(item.getTitle());
    }

    private void setImage(){
        // The enclosure value is passed to the shared ImageCache, which fills imageView.
        ImageCache.getInstance().load(item.getEnclosure(), imageView);
    }

    private void setMainView(){
        // The listener holds the holder only weakly, so it does not keep the holder alive; if the
        // holder is gone, a tap does nothing.
        WeakReference<ContentViewHolderTypeGamma> weakReference = new WeakReference<>(this);
        // The whole row view takes the tap, unlike the alpha holder, which listens on the image
        // only.
        itemView.setOnClickListener(view -> {
            ContentViewHolderTypeGamma contentViewHolderTypeGamma = weakReference.get();
            if (contentViewHolderTypeGamma != null) {
                FirebaseManager.getInstance().logEventWithId("japan_info_tap_banner", contentViewHolderTypeGamma.item.getGuid());
                view.setEnabled(false);
                // Block repeated taps for one second
                new Handler().postDelayed(() -> view.setEnabled(true), 1000L);

                String url = contentViewHolderTypeGamma.item.getLink();
                String articleTitle = contentViewHolderTypeGamma.item.getTitle();
                String articleId = contentViewHolderTypeGamma.item.getGuid();
                // WEB_CONTENT_DETAIL is passed as the back destination for the web view screen.
                Constants.VIEW_NAME backView = Constants.VIEW_NAME.WEB_CONTENT_DETAIL;
                // The context is read through the weak reference, from the holder that handled the
                // tap.
                new StartActivityUtil(contentViewHolderTypeGamma.context).webViewJapanInfo(url, articleTitle, backView, articleId);
            }
        });
    }
}
