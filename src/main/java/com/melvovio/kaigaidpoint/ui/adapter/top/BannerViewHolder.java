/*
 * Binds one arranged banner: it loads the thumbnail and, from the item's link destination,
 * attaches a click listener to the image rather than the whole row. Destination 2 hands the link
 * to an ACTION_VIEW intent, 3 opens the in-app service introduction for the item's id, and 4 opens
 * the link in the in-app web view with its caption. Each path first logs "top_tap_banner" with the
 * item id and disables the image for one second.
 */
package com.melvovio.kaigaidpoint.ui.adapter.top;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.BannerApp;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.util.ImageCache;
import com.melvovio.kaigaidpoint.util.StartActivityUtil;

import java.lang.ref.WeakReference;

public class BannerViewHolder extends RecyclerView.ViewHolder {

    /**
     * Item bound last; the listeners read it at click time.
     */
    private BannerApp data;

    private final ImageView imageView;
    /**
     * Context of the item view, used to start the target screen for destinations 2, 3 and 4.
     */
    private final Context context;

    public BannerViewHolder(View view) {
        super(view);

        imageView = view.findViewById(R.id.imageview_top_banner_item_multiple);
        context = view.getContext();
    }

    /**
     * Runs on every bind; a recycled holder gets new data and a fresh listener, or a cleared one,
     * each time.
     */
    public void init(BannerApp data) {
        this.data = data;

        setLayout();
    }

    private void setLayout() {
        // サムネイル画像をセット
        setThumbnailImage();

        // 編成バナーの種類を確認し、ViewTypeに応じて挙動をセット
        checkViewType();
    }

    private void setThumbnailImage() {
        // サムネイル画像をセット
        ImageCache.getInstance().load(data.getThumbnailImageUrl(), imageView);
    }

    // リンク先によって挙動を変える
    private void checkViewType() {
        // Only destinations 2, 3 and 4 set a listener. Any other value clears it.
        switch (data.getLinkDestination()) {
            case 2:
                setViewTypeBeta();
                break;
            case 3:
                setViewTypeGamma();
                break;
            case 4:
                setViewTypeDelta();
                break;
            default:
                imageView.setOnClickListener(null);
        }
    }

    // ベータタイプ（リンクを ACTION_VIEW で開く）
    private void setViewTypeBeta() {
        // The listener holds the holder only weakly and reads data when tapped, so a click uses
        // whatever item was bound last; if the holder has been collected, the click does nothing.
        WeakReference<BannerViewHolder> weakReference = new WeakReference<>(this);
        imageView.setOnClickListener(view -> {
            BannerViewHolder bannerViewHolder = weakReference.get();
            if (bannerViewHolder == null) return;

            // 共通処理
            bannerViewHolder.onClickBanner(view);

            // 固有処理
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerViewHolder.data.getLink()));
            bannerViewHolder.context.startActivity(i);
        });
    }

    // ガンマタイプ（アプリ内サービス詳細に遷移）
    private void setViewTypeGamma() {
        WeakReference<BannerViewHolder> weakReference = new WeakReference<>(this);
        imageView.setOnClickListener(view -> {
            BannerViewHolder bannerViewHolder = weakReference.get();
            if (bannerViewHolder == null) return;

            // 共通処理
            bannerViewHolder.onClickBanner(view);

            // 固有処理
            String serviceId = bannerViewHolder.data.getId();
            new StartActivityUtil(bannerViewHolder.context).serviceIntroductionBanner(serviceId);
        });
    }

    // デルタタイプ（Webページを開く）
    private void setViewTypeDelta() {
        WeakReference<BannerViewHolder> weakReference = new WeakReference<>(this);
        imageView.setOnClickListener(view -> {
            BannerViewHolder bannerViewHolder = weakReference.get();
            if (bannerViewHolder == null) return;

            // 共通処理
            bannerViewHolder.onClickBanner(view);

            // 固有処理
            String url = bannerViewHolder.data.getLink();
            // The caption is passed along with the link, together with the default web view name.
            String caption = bannerViewHolder.data.getCaptionTitle();
            new StartActivityUtil(bannerViewHolder.context).webViewCommon(url, caption, Constants.VIEW_NAME.WEB_DEFAULT);
        });
    }

    // イベントログ関連
    private void onClickBanner(View view) {
        // イベントログ
        FirebaseManager.getInstance().logEventWithId("top_tap_banner", data.getId());

        // 二連続クリックを許可しない
        view.setEnabled(false);
        // Re-enables the view after 1000 ms on the looper of the thread that made the Handler,
        // which is the main thread that delivers clicks.
        new Handler().postDelayed(() -> view.setEnabled(true), 1000);
    }
}
