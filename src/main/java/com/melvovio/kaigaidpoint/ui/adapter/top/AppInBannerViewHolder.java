/*
 * Binds one in-app banner: init stores the item and listener, loads the thumbnail, then picks a
 * tap behaviour from the item's link destination. Destination 4 opens the link in the in-app web
 * view with its caption, and destination 6 calls the listener's clickNavigationWifi. Both click
 * paths first log "top_tap_dwifi_banner" with the item id and disable the tapped view for one
 * second, which blocks a second tap in that time.
 */
package com.melvovio.kaigaidpoint.ui.adapter.top;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.AppInBannerApp;
import com.melvovio.kaigaidpoint.extension.TopEventListener;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.util.ImageCache;
import com.melvovio.kaigaidpoint.util.StartActivityUtil;

import java.lang.ref.WeakReference;

public class AppInBannerViewHolder extends RecyclerView.ViewHolder {

    private final View itemView;
    private final ImageView imageView;
    /**
     * Context of the item view, used to start the web view screen.
     */
    private final Context context;

    private AppInBannerApp appInBannerApp;
    private TopEventListener topEventListener;

    public AppInBannerViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        imageView = itemView.findViewById(R.id.imageview_top_appinbanner_item);
        context = itemView.getContext();
    }

    /**
     * Called on every bind; because holders are recycled, the fields are overwritten and the click
     * listener is rebuilt here each time.
     */
    public void init(AppInBannerApp appInBannerApp, TopEventListener topEventListener) {
        this.appInBannerApp = appInBannerApp;
        this.topEventListener = topEventListener;

        setLayout();
    }

    private void setLayout() {
        // サムネイル画像をセット
        setThumbnailImage();

        // アプリ内誘導バナーの種類を確認し、ViewTypeに応じて挙動をセット
        checkViewType();
    }

    private void setThumbnailImage() {
        // サムネイル画像をセット
        ImageCache.getInstance().load(appInBannerApp.getThumbnailImageUrl(), imageView);
    }

    // リンク先によって挙動を変える
    private void checkViewType() {
        // Values other than 4 and 6 clear any listener left from a previous bind.
        switch (appInBannerApp.getLinkDestination()) {
            case 4:
                setViewTypeDelta();
                break;
            case 6:
                setViewTypeZeta();
                break;
            default:
                itemView.setOnClickListener(null);
        }
    }

    // デルタタイプ（Webページを開く）
    private void setViewTypeDelta() {
        // The lambda reaches the holder only through a weak reference and does nothing once it is
        // gone; it reads the link and caption from the holder when clicked, so they come from the
        // item bound last.
        WeakReference<AppInBannerViewHolder> weakReference = new WeakReference<>(this);
        itemView.setOnClickListener(view -> {
            AppInBannerViewHolder appInBannerViewHolder = weakReference.get();
            if (appInBannerViewHolder == null) return;

            // 共通処理
            appInBannerViewHolder.onClickAppInBanner(view);

            // 固有処理
            String url = appInBannerViewHolder.appInBannerApp.getLink();
            String caption = appInBannerViewHolder.appInBannerApp.getCaptionTitle();
            new StartActivityUtil(appInBannerViewHolder.context).webViewCommon(url, caption, Constants.VIEW_NAME.WEB_DEFAULT);
        });
    }

    // ゼータタイプ（Wi-Fiのナビゲーションに遷移）
    private void setViewTypeZeta() {
        // Uses the same weak-reference pattern as the web case; the call goes through the holder's
        // current topEventListener field.
        WeakReference<AppInBannerViewHolder> weakReference = new WeakReference<>(this);
        itemView.setOnClickListener(view -> {
            AppInBannerViewHolder appInBannerViewHolder = weakReference.get();
            if (appInBannerViewHolder == null) return;

            // 共通処理
            appInBannerViewHolder.onClickAppInBanner(view);

            // 固有処理
            appInBannerViewHolder.topEventListener.clickNavigationWifi();
        });
    }

    // イベントログ関連
    private void onClickAppInBanner(View view) {
        // イベントログ
        FirebaseManager.getInstance().logEventWithId("top_tap_dwifi_banner", appInBannerApp.getId());

        // 二連続クリックを許可しない
        view.setEnabled(false);
        // The no-argument Handler posts to the looper of the thread that creates it; clicks arrive
        // on the main thread, so the view is re-enabled there after 1000 ms.
        new Handler().postDelayed(() -> view.setEnabled(true), 1000);
    }
}
