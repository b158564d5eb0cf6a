/*
 * Static helper that attaches a service item's tap behaviour to an image; each caller passes its
 * own analytics event id. The image's listener is first cleared. Then, by link destination, a
 * listener is set that opens the link via ACTION_VIEW (2), opens the in-app service introduction
 * for the id (3), or opens the link in the in-app web view marked as a service detail (4). Every
 * listener logs the given event with the service id and disables the tapped view for one second
 * before navigating.
 */
package com.melvovio.kaigaidpoint.ui.adapter.top;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.ServiceApp;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.util.StartActivityUtil;

import javax.annotation.Nonnull;

public class ServiceOnClickListener {

    public static void apply(ImageView imageView, ServiceApp serviceApp, String eventId) {
        // サービスの種類を確認し、ViewTypeに応じて挙動をセット
        checkViewType(imageView, serviceApp, eventId);
    }

    // リンク先によって挙動を変える
    private static void checkViewType(ImageView imageView, ServiceApp serviceApp, String eventId) {
        // Only destinations 2, 3 and 4 get a listener. Any other value leaves the image without one.
        imageView.setOnClickListener(null);
        // The listener is cleared just before this switch because views are recycled: a
        // destination or an empty link that sets nothing must not keep the previous item's
        // listener.
        switch (serviceApp.getLinkDestination()) {
            case 2:
                setViewTypeBeta(imageView, serviceApp.getId(), serviceApp.getLink(), eventId);
                break;
            case 3:
                setViewTypeGamma(imageView, serviceApp.getId(), eventId);
                break;
            case 4:
                setViewTypeDelta(imageView, serviceApp.getId(), serviceApp.getLink(), serviceApp.getCaptionTitle(), eventId);
                break;
        }
    }

    // ベータタイプ（リンクを ACTION_VIEW で開く）
    private static void setViewTypeBeta(ImageView imageView, String id, String link, String eventId) {
        // A null or empty link returns before any listener is set, so the image stays without one.
        if (TextUtils.isEmpty(link)) return;
        // The id, link and event are captured when the listener is built, not read from the
        // service at click time.
        imageView.setOnClickListener(view -> {
            // 共通処理
            onClickImageView(view, id, eventId);

            // 固有処理
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            view.getContext().startActivity(i);
        });
    }

    // ガンマタイプ（アプリ内サービス詳細に遷移）
    private static void setViewTypeGamma(ImageView imageView, String id, String eventId) {
        imageView.setOnClickListener(view -> {
            // 共通処理
            onClickImageView(view, id, eventId);

            // 固有処理
            new StartActivityUtil(view.getContext()).serviceIntroductionService(id);
        });
    }

    // デルタタイプ（Webページを開く）
    private static void setViewTypeDelta(@Nonnull ImageView imageView, String id, String link, String caption, String eventId) {
        if (TextUtils.isEmpty(link)) return;
        imageView.setOnClickListener(view -> {
            // 共通処理
            onClickImageView(view, id, eventId);

            // 固有処理
            new StartActivityUtil(view.getContext()).webViewCommon(link, caption, Constants.VIEW_NAME.WEB_SERVICE_DETAIL);
        });
    }

    // イベントログ関連
    private static void onClickImageView(View view, String id, String event) {
        // イベントログ
        FirebaseManager.getInstance().logEventWithId(event, id);

        // 二連続クリックを許可しない
        view.setEnabled(false);
        // Re-enables the view on the looper of the thread that built the Handler, which is the
        // main thread where clicks arrive.
        new Handler().postDelayed(() -> view.setEnabled(true), 1000);
    }

    // インスタンス化させない
    private ServiceOnClickListener() {
    }
}
