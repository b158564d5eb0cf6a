/*
 * Singleton wrapper around Firebase Analytics, Performance and Dynamic Links, plus the event-name
 * constants the app logs. initFirebase must run first: it initializes FirebaseApp, creates the
 * trace and the analytics instance, and applies the stored third-party tracking opt-out. Every
 * logging method and setAnalyticsEnabled dereference the analytics and trace fields that it sets.
 * Collection and the trace are switched together, so enabling collection starts the trace and
 * disabling it stops the trace. Static helpers build first-open event names from a language, SID
 * or campaign, with fallbacks for null or unmatched input.
 */
package com.melvovio.kaigaidpoint.firebase;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.location.LocationManager;
import com.melvovio.kaigaidpoint.log.DcmLog;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

/**
 * Firebase管理クラス
 */
public class FirebaseManager {
	private static final String TAG = FirebaseManager.class.getSimpleName();

	/**
	 * Event names passed to logEvent; Firebase Analytics limits names to letters, digits and
	 * underscores, up to 40 characters and starting with a letter, so any new name must follow
	 * that.
	 */
	public static final String EVENT_NAME_TOP = "top";
	public static final String EVENT_NAME_DPOINT_SDK_REGISTER_MODAL = "dpoint_SDK_register_modal";
	public static final String EVENT_NAME_DPOINT_SDK_REGISTER_MODAL_LOGIN = "dpoint_SDK_register_modal_login";
	public static final String EVENT_NAME_DPOINT_SDK_REGISTER_MODAL_SIGNUP = "dpoint_SDK_register_modal_signup";
	public static final String EVENT_NAME_DPOINT_SDK_REGISTER_MODAL_CLOSE = "dpoint_SDK_register_modal_close";
	public static final String EVENT_NAME_DPOINT_SDK_REGISTER_MODAL_NEVER = "dpoint_SDK_register_modal_never";
	public static final String EVENT_NAME_SIDE_MENU_TAP_DPOINT_USAGE = "setting_tap_dpoint_usage";
	public static final String EVENT_NAME_SIDE_MENU_TAP_DPOINT_EXPLANATION = "setting_tap_dpoint_explanation";
	public static final String EVENT_NAME_SIDE_MENU_TAP_ACOUNT_EXPLANATION = "setting_tap_acount_explanation";
	public static final String EVENT_NAME_FOOTER_TAP_HOME = "footer_tap_home";
	public static final String EVENT_NAME_FOOTER_TAP_GAMES = "footer_tap_games";
	public static final String EVENT_NAME_FOOTER_TAP_DWIFI = "footer_tap_dwifi";
	public static final String EVENT_NAME_FOOTER_TAP_JAPAN_INFO = "footer_tap_japan_info";
	public static final String EVENT_NAME_FOOTER_TAP_POINTS = "footer_tap_points";
	public static final String EVENT_NAME_DWIFI_CALL_GOOGLE_MAPS_API = "dwifi_call_google_maps_api";
	public static final String EVENT_NAME_DWIFI_TAP_SETTING = "dwifi_tap_setting";
	public static final String EVENT_NAME_DWIFI_PROFILE_COMPLETE_BEFORE_ANDROID_P = "dwifi_profile_complete_before_androidp";
	public static final String EVENT_NAME_DWIFI_PROFILE_COMPLETE_AFTER_ANDROID_Q = "dwifi_profile_complete_after_androidq";
	public static final String EVENT_NAME_SIDE_MENU_TAP_DWIFI_SETTING = "setting_tap_dwifi_setting";
	public static final String EVENT_NAME_TOP_TAP_DWIFI_BANNER = "top_tap_dwifi_banner";
	public static final String EVENT_NAME_JAPAN_INFO_TAP_BANNER = "japan_info_tap_banner";
	/**
	 * Private, so it is logged only from the success callback in getDynamicLink.
	 */
	private static final String EVENT_NAME_DAPP_LINK_IN = "dapp_link_in";
	/**
	 * Parameter key in the link-in event's bundle; getDynamicLink always sends it as an empty
	 * string.
	 */
	public static final String PARAM_BEFORE_APP_NAME = "dapp_before_app_name";
	public static final String PARAM_USER_ID = "userid";
	public static final String EVENT_NAME_SIDE_MENU_TAP_PRIVACY_POLICY = "setting_tap_privacy_policy";
	public static final String EVENT_NAME_SIDE_MENU_TAP_EULA = "setting_tap_eula";
	public static final String EVENT_NAME_SIDE_MENU_TAP_FAQ = "setting_tap_faq";
	public static final String EVENT_NAME_SIDE_MENU_TAP_ABOUT_APP = "setting_tap_about_app";
	public static final String EVENT_NAME_SIDE_MENU_TAP_LICENSE = "setting_tap_license";
	public static final String EVENT_NAME_TOP_TAP_BANNER = "top_tap_banner";
	public static final String EVENT_NAME_TOP_TAP_DPOINTCARD = "top_tap_dpointcard";
	public static final String EVENT_NAME_TOP_TAP_SHOW_POINT = "top_tap_show_point";
	public static final String EVENT_NAME_TOP_TAP_POINT_REFRESH = "top_tap_point_refresh";
	public static final String EVENT_NAME_TOP_TAP_SETTING = "top_tap_setting";
	public static final String EVENT_NAME_TOP_TAP_GAMES_BANNER = "top_tap_games_banner";
	public static final String EVENT_NAME_TOP_TAP_INBOX_BANNER = "top_tap_inbox_banner";
	public static final String EVENT_NAME_TOP_TAP_INBOX = "top_tap_inbox";
	public static final String EVENT_NAME_TOP_TAP_VIDEOS_BANNER = "top_tap_videos_banner";
	public static final String EVENT_NAME_TOP_TAP_JAPAN_INFO_BANNER = "top_tap_japan_info_banner";
	public static final String EVENT_NAME_TOP_TAP_JAPAN_INFO_SEE_ALL = "top_tap_japan_info_see_all";
	public static final String EVENT_NAME_TOP_TAP_SERVICE_BANNER = "top_tap_service_banner";
	public static final String EVENT_NAME_TOP_TAP_SERVICE_SEE_ALL = "top_tap_service_see_all";
	public static final String EVENT_NAME_SERVICE_TAP_MOVIE = "service_tap_movie";
	public static final String EVENT_NAME_SERVICE_TAP_VISIT = "service_tap_visit";
	public static final String EVENT_NAME_SIDE_MENU_TAP_LOCATION_SETTING = "setting_tap_location_setting";
	public static final String EVENT_NAME_LOCATION_SETTING = "location_setting";
	public static final String EVENT_NAME_LOCATION_APP_SETTING = "location_app_setting";
	public static final String EVENT_NAME_LOCATION_OS_SETTING = "location_os_setting";
	public static final String EVENT_NAME_LOCATION_OS_SETTING_ON = "location_os_setting_on";
	public static final String EVENT_NAME_LOCATION_OS_SETTING_OFF = "location_os_setting_off";
	public static final String EVENT_NAME_SIDE_MENU_TAP_PUSH_SETTING = "setting_tap_push_setting";
	public static final String EVENT_NAME_PUSH_SERVICE_SETTING = "push_service_setting";
	public static final String EVENT_NAME_PUSH_OS_SETTING = "push_os_setting";
	public static final String EVENT_NAME_PUSH_OS_SETTING_ON = "push_os_setting_on";
	public static final String EVENT_NAME_PUSH_OS_SETTING_OFF = "push_os_setting_off";
	public static final String EVENT_NAME_ABOUT_APP = "about_app";
	public static final String EVENT_NAME_EULA_AND_POLICY = "eula_and_policy";
	public static final String EVENT_NAME_OSS = "oss";
	public static final String EVENT_NAME_PRIVACY_POLICY_ALL = "privacy_policy_all";
	public static final String EVENT_NAME_PRIVACY_POLICY_SHORT = "privacy_policy_short";
	public static final String EVENT_NAME_TUTORIAL_BEFORE_EULA_0 = "tutorial_before_eula_0";
	public static final String EVENT_NAME_TUTORIAL_BEFORE_EULA_1 = "tutorial_before_eula_1";
	public static final String EVENT_NAME_TUTORIAL_BEFORE_EULA_2 = "tutorial_before_eula_2";
	public static final String EVENT_NAME_TUTORIAL_BEFORE_EULA_3 = "tutorial_before_eula_3";
	public static final String EVENT_NAME_TUTORIAL_BEFORE_EULA_TAP_SKIP = "tutorial_before_eula_tap_skip";
	public static final String EVENT_NAME_PERMISSION_PUSH = "permission_push";
	public static final String EVENT_NAME_PERMISSION_PUSH_ON = "permission_push_on";
	public static final String EVENT_NAME_POINTS_STORES_TAP_STORES = "points_stores_tap_stores";
	public static final String EVENT_NAME_POINTS_STORES_TAP_COUPONS = "points_stores_tap_coupons";
	public static final String EVENT_NAME_POINTS_STORES_TAP_SHOW_POINTS = "points_stores_tap_show_points";
	public static final String EVENT_NAME_POINTS_STORES_TAP_DPOOINTCARD = "points_stores_tap_dpointcard";
	public static final String EVENT_NAME_POINTS_STORES_TAP_POINT_REFRESH = "points_stores_tap_point_refresh";
	public static final String EVENT_NAME_POINTS_STORES_TAP_EARN_USE_TAB = "points_stores_tap_earn_use_tab";
	public static final String EVENT_NAME_POINTS_STORES_TAP_EXCHANGE_TAB = "points_stores_tap_exchange_tab";
	public static final String EVENT_NAME_POINTS_STORES_TAP_BANNER = "points_stores_tap_banner";
	public static final String EVENT_NAME_POINTS_STORES_TAP_THE1_BANNER = "points_stores_tap_the1_banner";
	public static final String EVENT_NAME_TOP_TAP_TOP_BANNER = "top_tap_top_banner";
	public static final String EVENT_NAME_DWIFI_CONTRACT = "dwifi_contract";
	public static final String EVENT_NAME_DWIFI_CONTRACT_TAP_YES = "dwifi_contract_tap_yes";
	public static final String EVENT_NAME_DWIFI_CONTRACT_TAP_NO = "dwifi_contract_tap_no";
	public static final String EVENT_NAME_DWIFI_PROFILE = "dwifi_profile";
	public static final String EVENT_NAME_DWIFI_PROFILE_TAP_YES = "dwifi_profile_tap_yes";
	public static final String EVENT_NAME_DWIFI_PROFILE_TAP_NO = "dwifi_profile_tap_no";
	public static final String EVENT_NAME_DWIFI_SETTING = "dwifi_setting";
	public static final String EVENT_NAME_DWIFI_SETTING_TAP_REGIST = "dwifi_setting_tap_regist";
	public static final String EVENT_NAME_DWIFI_SETTING_TAP_LOGIN = "dwifi_setting_tap_login";
	public static final String EVENT_LAUNCH_APPLICATION = "launch_application";
	public static final String EVENT_NAME_SHUTDOWN_APPLICATION = "shutdown_application";

	public static final String EVENT_NAME_DAPP_SPLASH_START = "dapp_splash_start";
	public static final String EVENT_NAME_DAPP_NEXT_SPLASH_END = "dapp_next_splash_end";
	public static final String EVENT_NAME_DAPP_COMMON_POLICY = "dapp_common_policy";
	public static final String EVENT_NAME_DAPP_SETUP = "dapp_setup";
	public static final String EVENT_NAME_DAPP_GUIDANCE = "dapp_guidance";
	public static final String EVENT_NAME_DAPP_FAQ_TOP = "dapp_faq_top";

	/**
	 * トレース名
	 */
	private static final String TRACE_NAME = "test_trace";

	/**
	 * Firebaseアナリティクス
	 */
	private FirebaseAnalytics analytics;

	/**
	 * トレース
	 */
	private Trace mTrace;

	/**
	 * 初期起動言語のイベント名を取得
	 * @param lang 言語
	 * @return イベント名
	 */
	public static String getFirstOpenLangEventName(Constants.LANGUAGE lang) {
		// Any language other than KO, ZHTW or ZHCN falls through to the en default, e.g. ZHTW
		// gives first_open_lang_zht and any other value gives first_open_lang_en; lang must not be
		// null, since a switch on a null enum throws NullPointerException.
		String languageCode = "en";
		switch (lang) {
			case KO:
				languageCode = "ko";
				break;
			case ZHTW:
				languageCode = "zht";
				break;
			case ZHCN:
				languageCode = "zhs";
				break;
		}
		return "first_open_lang_" + languageCode;
	}

	/**
	 * 汎用SIDから初期起動のイベント名を取得
	 * @param sid SID
	 * @return イベント名
	 */
	public static String getFirstOpenSidEventName(String sid) {
		// A null SID falls back to app, giving first_open_sid_app; any other value, e.g. abc, is
		// appended unchanged as first_open_sid_abc.
		if (sid == null) {
			sid = "app";
		}
		return "first_open_sid_" + sid;
	}


	/**
	 * 初期起動のキャンペーン名からイベント名を取得
	 * @param campaignName キャンペーン名
	 * @return イベント名
	 */
	public static String getFirstOpenCampaignEventName(String campaignName) {
		// Same fallback pattern as the SID helper: null gives first_open_campaign_dpapp_campaign,
		// and any other name is appended as given.
		if (campaignName == null) {
			campaignName = "dpapp_campaign";
		}
		return "first_open_campaign_" + campaignName;
	}

	/**
	 * Firebaseマネージャーインスタンス
	 */
	private static final FirebaseManager instance = new FirebaseManager();

	/**
	 * インスタンスを取得
	 * @return インスタンス
	 */
	public static FirebaseManager getInstance() {
		// Created eagerly when the class loads, so all callers share this one instance and its
		// analytics and trace fields.
		return instance;
	}

	/**
	 * コンストラクタ
	 */
	private FirebaseManager() {
	}


	/**
	 * firebase初期化
	 */
	public void initFirebase(Context context) {
		// Stored opt-out flag; a true value turns collection off at the end of this method.
		boolean isLimitTracking = PreferencesUtil.getThirPartyTrackingDisabled(context);
		// FirebaseApp is initialized before the Performance and Analytics instances are requested
		// below.
		FirebaseApp.initializeApp(context);
		// The trace is only created here; it is started or stopped by the setAnalyticsEnabled call
		// below.
		mTrace = FirebasePerformance.getInstance().newTrace(TRACE_NAME);
		analytics = FirebaseAnalytics.getInstance(context);
		// The opt-out is inverted into the enabled flag: a stored true disables collection and
		// stops the trace, while false enables collection and starts it.
		setAnalyticsEnabled(!isLimitTracking);
	}

	/**
	 * Firebase Analyticsの有効/無効を設定
	 * @param enabled true:有効 / false:無効
	 */
	public void setAnalyticsEnabled(boolean enabled) {
		// Requires initFirebase to have run, because analytics and mTrace stay null until then.
		analytics.setAnalyticsCollectionEnabled(enabled);
		if (enabled) {
			startTrace();
		} else {
			stopTrace();
		}
	}

	/**
	 * ユーザープロパティ設定
	 *
	 * @param key プロパティ名
	 * @param value 値
	 */
	public void setUserProperty(String key, String value) {
		// A null value clears the property in Firebase Analytics; otherwise the property is
		// attached to later events.
		analytics.setUserProperty(key, value);
	}

	/**
	 * イベント送信
	 * @param eventName イベント名
	 * @param bundle 送信するパラメータ
	 */
	public void logEvent(String eventName, Bundle bundle) {
		// bundle may be null, as logOsLocationSettingEvent passes, to log an event without
		// parameters.
		analytics.logEvent(eventName, bundle);
	}

	/**
	 * イベント送信
	 * @param eventName イベント名
	 * @param contentId コンテンツID
	 */
	public void logEventWithId(String eventName, String contentId) {
		// Wraps contentId under the key id, the same key the two-argument screenView uses.
		Bundle bundle = new Bundle();
		bundle.putString("id", contentId);
		analytics.logEvent(eventName, bundle);
	}

	/**
	 * OS位置情報設定画面遷移のイベント送信
	 * @param context コンテキスト
	 */
	public void logOsLocationSettingEvent(Context context) {
		String event;
		// Picks the event from the app location permission at call time, e.g. a granted permission
		// logs location_os_setting_on.
		if (LocationManager.checkAppPermission(context)) {
			event = EVENT_NAME_LOCATION_OS_SETTING_ON;
		} else {
			event = EVENT_NAME_LOCATION_OS_SETTING_OFF;
		}
		// getInstance() returns this same singleton, so this is the same as logEvent(event, null).
		getInstance().logEvent(event, null);
	}

	/**
	 * スクリーンビューイベント送信
	 * @param viewName 画面名
	 */
	public void screenView(Constants.VIEW_NAME viewName){
		// The view name serves as both screen name and screen class, and the standard screen_view
		// event is logged by hand.
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, viewName.getName());
		bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, viewName.getName());
		analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
	}

	/**
	 * スクリーンビューイベント送信
	 * @param viewName 画面名
	 * @param stringID ID
	 */
	public void screenView(Constants.VIEW_NAME viewName, String stringID){
		// Same as the single-argument overload, plus an id parameter under the key that
		// logEventWithId also uses.
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, viewName.getName());
		bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, viewName.getName());
		bundle.putString("id", stringID);
		analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
	}

	/**
	 * アプリインスタンスID取得
	 * @param context コンテキスト
	 * @return task
	 */
	public Task<String> getAppInstanceId(Context context){
		// Gets FirebaseAnalytics from the context instead of the stored field, so it does not
		// depend on initFirebase; the Task completes asynchronously with the ID.
		return FirebaseAnalytics.getInstance(context).getAppInstanceId();
	}

	/**
	 * トレース開始
	 */
	private void startTrace() {
		mTrace.start();
	}

	/**
	 * トレース終了
	 */
	private void stopTrace() {
		mTrace.stop();
	}


	/**
	  * 初期アクセス時のdeep link URLを取得
	  * @param activity 対象Activity
	  */
	public void getDynamicLink(Activity activity) {
		// Reads any dynamic link carried by the activity's launch intent; listeners tied to the
		// activity are removed when it stops, so a late result is not delivered.
		FirebaseDynamicLinks.getInstance()
				.getDynamicLink(activity.getIntent())
				.addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
					@Override
					public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
						DcmLog.debug(TAG, "getDynamicLink onSuccess");
						// Null data means no link was found; the event is still logged, and
						// deepLink is used only for the debug log.
						Uri deepLink = null;
						if (pendingDynamicLinkData != null) {
							deepLink = pendingDynamicLinkData.getLink();
						}
						DcmLog.debug(TAG, "deepLink : " + deepLink);
						Bundle bundle = new Bundle();
						// The previous-app name is always sent empty, so the event records only
						// that the lookup succeeded.
						bundle.putString(PARAM_BEFORE_APP_NAME, "");
						logEvent(EVENT_NAME_DAPP_LINK_IN, bundle);
					}
				})
				.addOnFailureListener(activity, new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						// On failure only a warning is logged; no event is sent.
						DcmLog.warning(TAG, "getDynamicLink onFailure : " + e);
					}
				});
	}

}
