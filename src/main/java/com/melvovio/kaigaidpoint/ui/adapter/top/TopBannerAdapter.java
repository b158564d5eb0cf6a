/*
 * Drives a wrapping top-banner carousel from a list. The adapter reports two extra positions, one
 * before the first item and one after the last, and maps every position back to a list index, so
 * those ends show the last and the first item. Each bound image gets a touch listener that records
 * whether a press is in progress, readable through isActionDown. On release, the listener logs the
 * tap and navigates by the item's link destination, disabling the touched view for one second and
 * starting the target from the stored activity.
 */
package com.melvovio.kaigaidpoint.ui.adapter.top;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.TopApp;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.util.ImageCache;
import com.melvovio.kaigaidpoint.util.StartActivityUtil;

import java.util.List;

public class TopBannerAdapter extends RecyclerView.Adapter<TopBannerAdapter.TopBannerViewHolder> {

    private List<TopApp> dataList;
    private Activity activity;
    /**
     * Set on press and cleared on release or cancel by every bound image's touch listener; this
     * one flag is shared across all rows.
     */
    private boolean isActionDown = false;

    public TopBannerAdapter (List<TopApp> dataList, Activity activity) {
        this.dataList = dataList;
        this.activity = activity;
    }

    public boolean isActionDown() {
        return isActionDown;
    }

    @Override
    public TopBannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top_topbanner, parent, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new TopBannerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TopBannerViewHolder holder, int position) {
        // The image and the listener both use the mapped list index, so the two padding positions
        // repeat real items.
        setThumbnailImage(holder, getRealPosition(position));
        setOnTouchListener(holder, dataList.get(getRealPosition(position)));
    }

    @Override
    public int getItemCount() {
        try {
            // Adds two positions, one before the first item and one after the last. Example: 3
            // items give 5 positions. An empty list, or reading the size throwing, gives 0.
            return dataList.isEmpty() ? 0 : dataList.size() + 2;
        } catch (Exception e) {
            return 0;
        }
    }

    public int getRealItemCount () {
        try {
            return dataList.size();
        } catch (Exception e) {
            return 0;
        }
    }

    // 実際の dataList のインデックスを取得
    private int getRealPosition(int position) {
        // Example with 3 items: positions 0 to 4 map to indexes 2, 0, 1, 2, 0. This is reached
        // only for a non-empty list, since an empty list reports no positions.
        if (position == 0) {
            // DataList 0番目の1つ左に position 0 に一時的に入ってくるので、 dataList の最後をセット
            return getRealItemCount() - 1;
        } else if (position == getRealItemCount() + 1) {
            // DataList 最後の1つ右に position (getRealItemCount() + 1) に一時的に入ってくるので、 dataList の先頭をセット
            return 0;
        } else {
            return position - 1;
        }
    }

    // ImageView に画像をセット
    private void setThumbnailImage(TopBannerViewHolder holder, int realPosition) {
        // If reading the URL throws, the exception is swallowed and the initial value goes to the
        // image loader.
        String url = "";
        try {
            url = dataList.get(realPosition).getThumbnailImageUrl();
        } catch (Exception e) {
            // 何もしない
        }
        ImageCache.getInstance().load(url, holder.image);
    }

    private void setOnTouchListener(TopBannerViewHolder holder, TopApp topApp) {
        // タッチイベントの取得方法
        holder.image.setOnTouchListener((view, motionEvent) -> {
            // Returning true on down consumes the gesture, so up and cancel reach this listener;
            // navigation fires on up with no click listener involved. Other actions return false.
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    isActionDown = true;
                    return true;
                case MotionEvent.ACTION_UP:
                    // Logged on every release, before checking whether the destination or the link
                    // leads anywhere.
                    FirebaseManager.getInstance().logEventWithId("top_tap_top_banner", topApp.getId());
                    isActionDown = false;
                    // 各リンク先に応じて画面遷移
                    checkViewType(holder.image, topApp);
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    isActionDown = false;
                    return true;
            }
            return false;
        });
    }

    // リンク先によって挙動を変える
    private void checkViewType(View view, TopApp topApp) {
        // Destinations other than 2, 3 and 4 navigate nowhere; for 2 and 4, an empty link also
        // returns before the view is disabled.
        switch (topApp.getLinkDestination()) {
            case 2:
                setViewTypeBeta(view, topApp.getLink());
                break;
            case 3:
                setViewTypeGamma(view, topApp.getId());
                break;
            case 4:
                setViewTypeDelta(view, topApp.getLink(), topApp.getCaptionTitle());
                break;
        }
    }

    // ベータタイプ（リンクを ACTION_VIEW で開く）
    private void setViewTypeBeta(View view, String link) {
        if (TextUtils.isEmpty(link)) return;

        // The image view passed in is disabled for 1000 ms before the target is started.
        view.setEnabled(false);
        new Handler().postDelayed(() -> view.setEnabled(true), 1000);

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        activity.startActivity(i);
    }

    // ガンマタイプ（アプリ内サービス詳細に遷移）
    private void setViewTypeGamma(View view, String id) {
        // A disabled view does not call its OnTouchListener, so a second release within 1000 ms
        // neither logs nor navigates.
        view.setEnabled(false);
        new Handler().postDelayed(() -> view.setEnabled(true), 1000);

        new StartActivityUtil(activity).serviceIntroductionTop(id);
    }

    // デルタタイプ（Webページを開く）
    private void setViewTypeDelta(View view, String link, String caption) {
        if (TextUtils.isEmpty(link)) return;

        view.setEnabled(false);
        new Handler().postDelayed(() -> view.setEnabled(true), 1000);

        // Marks the web view as opened from a top banner, unlike the default name used by the
        // other banners.
        Constants.VIEW_NAME viewName = Constants.VIEW_NAME.WEB_TOP_BANNER_DETAIL;
        new StartActivityUtil(activity).webViewCommon(link, caption, viewName);
    }

    public static class TopBannerViewHolder extends RecyclerView.ViewHolder {

        /**
         * Root item view; the touch listener goes on image, not on this view.
         */
        public View view;
        public ImageView image;

        public TopBannerViewHolder(View view) {
            super(view);
            this.view = view;
            image = view.findViewById(R.id.imageview_top_topbanner_item);
        }
    }
}
