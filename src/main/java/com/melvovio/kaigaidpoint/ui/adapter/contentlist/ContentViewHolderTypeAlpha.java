/*
 * Shows one Item as a title and an image in the alpha row layout. A tap on the image logs an
 * analytics event and opens the item's link in the in-app web view. init stores the item first,
 * then setLayout fills the text, loads the image and installs the click listener, in that order.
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

public class ContentViewHolderTypeAlpha extends RecyclerView.ViewHolder {

    /**
     * Replaced on every bind; the click listener reads it through the holder, so a tap uses the
     * item bound at tap time.
     */
    private Item item;
    private final View itemView;
    private final TextView textView;
    private final ImageView imageView;
    private final Context context;

    public ContentViewHolderTypeAlpha(@NonNull View itemView) {
        super(itemView);

        this.itemView = itemView;
        this.textView = itemView.findViewById(R.id.textview_contentlist_alpha);
        this.imageView = itemView.findViewById(R.id.imageview_contentlist_alpha);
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
        setTitle();
        setImage();
        setMainView();
    }

    private void setTitle(){
        textView.setText(item.getTitle());
    }

    private void setImage(){
        // The enclosure value is passed to the shared ImageCache, which fills imageView.
        ImageCache.getInstance().load(item.getEnclosure(), imageView);
    }

    private void setMainView(){
        // The listener reaches the holder only through a weak reference, so it does not keep the
        // holder alive; if the holder is gone, a tap does nothing.
        WeakReference<ContentViewHolderTypeAlpha> weakReference = new WeakReference<>(this);
        // Only the image is clickable here, not the whole row.
        imageView.setOnClickListener(view -> {
            ContentViewHolderTypeAlpha contentViewHolderTypeAlpha = weakReference.get();
            if (contentViewHolderTypeAlpha != null) {
                FirebaseManager.getInstance().logEventWithId("japan_info_tap_banner", contentViewHolderTypeAlpha.item.getGuid());
                view.setEnabled(false);
                // Block repeated taps for one second
                new Handler().postDelayed(() -> view.setEnabled(true), 1000L);

                String url = contentViewHolderTypeAlpha.item.getLink();
                String articleTitle = contentViewHolderTypeAlpha.item.getTitle();
                String articleId = contentViewHolderTypeAlpha.item.getGuid();
                // WEB_CONTENT_DETAIL is passed as the back destination for the web view screen.
                Constants.VIEW_NAME backView = Constants.VIEW_NAME.WEB_CONTENT_DETAIL;
                // Uses the context taken from the row view when the holder was built.
                new StartActivityUtil(context).webViewJapanInfo(url, articleTitle, backView, articleId);
            }
        });
    }
}
