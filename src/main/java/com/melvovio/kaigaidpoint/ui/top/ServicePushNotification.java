/*
 * Checks and dispatches a service push notification described by four strings: a transition type,
 * a classification, a URL and a document id. handle calls validate first and reports a failure
 * through the error listener. A web view transition passes the URL to the web view listener. A
 * service detail transition looks up the document in data cached in preferences and, when the
 * document is found with link destination 3, passes a collection name and the id to the service
 * detail listener. Listeners are set separately and are optional, and a missing one makes its path
 * do nothing.
 */
package com.melvovio.kaigaidpoint.ui.top;

import android.content.Context;

import com.melvovio.kaigaidpoint.data.model.firestoreapp.BannerApp;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.ServiceApp;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.TopApp;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.VideoApp;
import com.melvovio.kaigaidpoint.data.model.pushnotification.service.Classification;
import com.melvovio.kaigaidpoint.data.model.pushnotification.service.Transition;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.melvovio.kaigaidpoint.util.SpJsonConverterUtil;

import java.util.List;

/**
 * サービスプッシュ通知関連処理
 */
public class ServicePushNotification {

    /**
     * Called only when validation fails inside handle.
     */
    private OnAnErrorOccurredListener onAnErrorOccurredListener;
    public interface OnAnErrorOccurredListener {
        void onAnErrorOccurred();
    }

    private OnTransitionToWebViewListener onTransitionToWebViewListener;
    public interface OnTransitionToWebViewListener {
        void onTransitionToWebView(String url);
    }

    private OnTransitionToServiceDetailListener onTransitionToServiceDetailListener;
    public interface OnTransitionToServiceDetailListener {
        void onTransitionToServiceDetail(String collectionName, String documentId);
    }

    /**
     * Compared against the Transition ids; only the web view and service detail ids lead anywhere.
     */
    private final String transition;
    private final String classification;
    private final String url;
    private final String documentId;

    public ServicePushNotification(String transition, String classification, String url, String documentId) {
        this.transition = transition;
        this.classification = classification;
        this.url = url;
        this.documentId = documentId;
    }

    /**
     * プッシュ通知の妥当性検証
     * @return boolean
     */
    public boolean validate() {
        // Any transition other than those two ids fails validation, which makes handle report an
        // error.
        if(transition.equals(Transition.WEB_VIEW.getId())) return validateWebView();
        else if(transition.equals(Transition.SERVICE_DETAIL.getId())) return validateServiceDetail();
        return false;
    }

    /**
     * プッシュ通知の処理
     */
    public void handle(Context context) {

        // 妥当性検証
        if(!validate()) {
            if(onAnErrorOccurredListener != null) onAnErrorOccurredListener.onAnErrorOccurred();
            return;
        }

        // validate has already passed, so exactly one of these branches runs.
        if(transition.equals(Transition.WEB_VIEW.getId())) handleWebViewNotification();
        else if(transition.equals(Transition.SERVICE_DETAIL.getId())) handleServiceDetailNotification(context);
    }

    /**
     * transition属性のゲッター
     * @return String
     */
    public String getTransition() {
        return transition;
    }

    /**
     * classification属性のゲッター
     * @return String
     */
    public String getClassification() {
        return classification;
    }

    /**
     * url属性のゲッター
     * @return String
     */
    public String getUrl() {
        return url;
    }

    /**
     * documentId属性のゲッター
     * @return String
     */
    public String getDocumentId() {
        return documentId;
    }

    /**
     * OnAnErrorOccurredListenerをセットする。
     * @param onAnErrorOccurredListener
     */
    public void setOnAnErrorOccurredListener(OnAnErrorOccurredListener onAnErrorOccurredListener) {
        this.onAnErrorOccurredListener = onAnErrorOccurredListener;
    }

    /**
     * OnTransitionToWebViewListenerをセットする。
     * @param onTransitionToWebViewListener
     */
    public void setOnTransitionToWebViewListener(OnTransitionToWebViewListener onTransitionToWebViewListener) {
        this.onTransitionToWebViewListener = onTransitionToWebViewListener;
    }

    /**
     * OnTransitionToServiceDetailListenerをセットする。
     * @param onTransitionToServiceDetailListener
     */
    public void setOnTransitionToServiceDetailListener(OnTransitionToServiceDetailListener onTransitionToServiceDetailListener) {
        this.onTransitionToServiceDetailListener = onTransitionToServiceDetailListener;
    }

    /**
     * URL形式の検証
     * @return boolean
     */
    private boolean validateWebView() {
        if(url == null) return false;
        return url.matches("^https?://[\\w!?/+\\-_~;.,*&@#$%()'\\[\\]=]+$");
    }

    /**
     * classification属性値の検証
     * @return boolean
     */
    private boolean validateServiceDetail() {
        // Needs a non-null document id and a classification equal to one of the Classification
        // ids.
        if(documentId == null) return false;
        for(Classification classification : Classification.values()) {
            if(classification.getId().equals(this.classification)) return true;
        }
        return false;
    }

    /**
     * WEWVIEW受け取りのプッシュ通知処理
     */
    private void handleWebViewNotification() {
        // Without a listener the notification is dropped silently, and the error listener is not
        // called.
        if(onTransitionToWebViewListener == null) return;
        onTransitionToWebViewListener.onTransitionToWebView(url);
    }

    /**
     * SERVICE_DETAIL受け取りのプッシュ通知処理
     */
    private void handleServiceDetailNotification(Context context) {

        // The null check is done once here so the four handlers below can call the listener
        // without checking.
        if(onTransitionToServiceDetailListener == null) return;

        // Only these four ids are dispatched; a classification that passes validation but matches
        // none of them does nothing.
        if(classification.equals(Classification.TOP.getId())) handleTop(context);
        else if(classification.equals(Classification.SERVICE.getId())) handleService(context);
        else if(classification.equals(Classification.VIDEO.getId())) handleVideo(context);
        else if(classification.equals(Classification.BANNER.getId())) handleBanner(context);
    }

    /**
     * TOP_ID受け取りのプッシュ通知時の処理
     */
    private void handleTop(Context context) {

        // SPからデータ取得
        String topJson = PreferencesUtil.getTop(context);
        // The JSON cached in preferences is the only source, so a document missing from the last
        // saved data is ignored.
        List<TopApp> dataList = new SpJsonConverterUtil().getTopAppList(topJson);

        // Stops at the first item with the matching id whether or not it navigates, and only link
        // destination 3 triggers the callback; for example, a match with value 1 ends the loop
        // without a call.
        for(TopApp app : dataList) {
            if(!documentId.equals(app.getId())) continue;
            if(app.getLinkDestination() == 3) {
                onTransitionToServiceDetailListener.onTransitionToServiceDetail("Top", documentId);
            }
            break;
        }
    }

    /**
     * SERVICE_ID受け取りのプッシュ通知時の処理
     */
    private void handleService(Context context) {

        // SPからデータ取得
        String serviceJson = PreferencesUtil.getService(context);
        // Same lookup as handleTop, over the cached service list, reporting the collection name
        // Service.
        List<ServiceApp> dataList = new SpJsonConverterUtil().getServiceAppList(serviceJson);

        for(ServiceApp app : dataList) {
            if(!documentId.equals(app.getId())) continue;
            if(app.getLinkDestination() == 3) {
                onTransitionToServiceDetailListener.onTransitionToServiceDetail("Service", documentId);
            }
            break;
        }
    }

    /**
     * VIDEO_ID受け取りのプッシュ通知時の処理
     */
    private void handleVideo(Context context) {

        // SPからデータ取得
        String videoJson = PreferencesUtil.getVideo(context);
        // Same lookup over the cached video list, reporting the collection name Video.
        List<VideoApp> dataList = new SpJsonConverterUtil().getVideoAppList(videoJson);

        for(VideoApp app : dataList) {
            if(!documentId.equals(app.getId())) continue;
            if(app.getLinkDestination() == 3) {
                onTransitionToServiceDetailListener.onTransitionToServiceDetail("Video", documentId);
            }
            break;
        }
    }

    /**
     * BANNER_ID受け取りのプッシュ通知時の処理
     */
    private void handleBanner(Context context) {

        // SPからデータ取得
        String bannerJson = PreferencesUtil.getBanner(context);
        // Same lookup over the cached banner list, reporting the collection name Banner.
        List<BannerApp> dataList = new SpJsonConverterUtil().getBannerAppList(bannerJson);

        for(BannerApp app : dataList) {
            if(!documentId.equals(app.getId())) continue;
            if(app.getLinkDestination() == 3) {
                onTransitionToServiceDetailListener.onTransitionToServiceDetail("Banner", documentId);
            }
            break;
        }
    }
}
