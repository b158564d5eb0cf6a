/*
 * Fixed values shared across the app: service URLs, timeouts, cookie and certificate names, and
 * integer codes for screen transitions, link destinations, point tabs and settings or help rows.
 * Localized addresses sit in URLs holders built in the order en, zh-Hans, zh-Hant, ko. Each
 * get…Url method picks one of them by switching on a LANGUAGE, which LANGUAGE.languageOf derives
 * from a locale tag. The nested enums also supply screen name strings (VIEW_NAME) and the theme
 * keys (THEME) that AppTheme.getTheme compares against.
 */
package com.melvovio.kaigaidpoint.data.constant;

import com.melvovio.kaigaidpoint.data.model.URLs;

import java.util.Arrays;
import java.util.List;

/** アプリの固定変数 */
public class Constants {

  /** SSID */
  public static final String SSID = "0001docomo";

  /** UserAgentに追加する文字列 */
  public static final String CUSTOM_UA = " melvovio_kaigaidpoint_app dcm_kaigaidpoint/";

  /** GoogleのPlayストアのURL */
  public static final String GOOGLE_PLAY_URL =
      "https://play.google.com/store/apps/details?id=com.melvovio.kaigaidpoint";

  /** dポイント情報取得APIのURL */
  public static final String API_UW1004_URL = "https://dpoint.jp/cgi7m/v3_0/getdpointinf";

  /** ユーザー情報取得APIのURL */
  public static final String API_UW1017_URL = "https://global.id.smt.docomo.ne.jp/cgi7m/id/getusrinf";

  /** UW1019 APIのURL */
  public static final String API_UW1019_URL = "https://global.id.smt.docomo.ne.jp/cgi7m/id/getrtpass";

  /** UW1062 APIのURL */
  public static final String API_UW1062_URL = "https://global.id.smt.docomo.ne.jp/cgi7m/getmemberpwd";

  /** 会員登録URL */
  public static final URLs MEMBER_REGISTER_URL =
      new URLs(
          "https://global.id.smt.docomo.ne.jp/cgi8/id/tpl/GMP301?ui_locales=en",
          "https://global.id.smt.docomo.ne.jp/cgi8/id/tpl/GMP301?ui_locales=zh-Hans",
          "https://global.id.smt.docomo.ne.jp/cgi8/id/tpl/GMP301?ui_locales=zh-Hant",
          "https://global.id.smt.docomo.ne.jp/cgi8/id/tpl/GMP301?ui_locales=ko");

  /** サインアップURL */
  public static final URLs SIGN_UP_URL =
      new URLs(
          "https://dpoint.jp/global/cauw/auth/app/index.html?ui_locales=en",
          "https://dpoint.jp/global/cauw/auth/app/index.html?ui_locales=zh-Hans",
          "https://dpoint.jp/global/cauw/auth/app/index.html?ui_locales=zh-Hant",
          "https://dpoint.jp/global/cauw/auth/app/index.html?ui_locales=ko");

  /** クーポン一覧URL */
  public static final URLs COUPON_LIST_URL =
      new URLs(
          "https://d-members.com/docomo/DMEMBERSPT/sp/premiumCoupon/premiumCouponList.jsp?lang=en",
          "https://d-members.com/docomo/DMEMBERSPT/sp/premiumCoupon/premiumCouponList.jsp?lang=zh-Hans",
          "https://d-members.com/docomo/DMEMBERSPT/sp/premiumCoupon/premiumCouponList.jsp?lang=zh-Hant",
          "https://d-members.com/docomo/DMEMBERSPT/sp/premiumCoupon/premiumCouponList.jsp?lang=ko");

  /** D Wi-Fi申し込みURL */
  public static final URLs D_WIFI_CONTRACT_URL =
      new URLs(
          "https://global.id.smt.docomo.ne.jp/cgi7/id/tpl/GMP201?ui_locales=en&sid=app",
          "https://global.id.smt.docomo.ne.jp/cgi7/id/tpl/GMP201?ui_locales=zh-Hans&sid=app",
          "https://global.id.smt.docomo.ne.jp/cgi7/id/tpl/GMP201?ui_locales=zh-Hant&sid=app",
          "https://global.id.smt.docomo.ne.jp/cgi7/id/tpl/GMP201?ui_locales=ko&sid=app");

  /** Dポイントストアのトークン */
  public static String getDPointCardStoreToken(final LANGUAGE language) {
    // Returns one of four fixed token strings per language; EN and any language without its own
    // case take the default branch.
    String token;
    // Switching on a null language throws NullPointerException, and the same holds for every
    // get…Url method below.
    switch (language) {
      case ZHCN:
        token = "p5EjF";
        break;
      case ZHTW:
        token = "Rj32W";
        break;
      case KO:
        token = "dE6Ua";
        break;
      default:
        token = "Mn3s4";
        break;
    }
    return token;
  }

  /** D Wi-Fi申し込みで使うCookie名 */
  public static final String D_WIFI_CONTRACT_COOKIE1 = "spsp";
  public static final String D_WIFI_CONTRACT_COOKIE2 = "g_smt_spsp2";
  public static final String D_WIFI_CONTRACT_COOKIE3 = "g_smt_ssk_routeauthinf";
  /**
   * Unlike the localized contract URLs above, this end address is a single string with no
   * ui_locales parameter, so it is the same for every LANGUAGE.
   */
  public static final String D_WIFI_CONTRACT_END_URL =
      "https://global.id.smt.docomo.ne.jp/cgi7/id/tpl/GMP202&sid=app";

  /** D Wi-Fiスポット検索のURL */
  public static final String D_WIFI_SEARCH_URL =
      "https://dwifi.mapion.co.jp/m/d_wifi_en/35.68945457_139.69172750_8000/?ref=melvovio_kaigaidpoint_app";

  /** 国ごとのWOWのRSSフィード */
  public static final URLs WOW_RSS_URL =
      new URLs(
          "https://wow-j.com/en/feed/rss/dpoint.xml",
          "https://wow-j.com/cn/feed/rss/dpoint.xml",
          "https://wow-j.com/tw/feed/rss/dpoint.xml",
          "https://wow-j.com/kr/feed/rss/dpoint.xml");

  /** 店舗一覧のURL */
  public static final String STORE_LIST_URL = "https://dpoint.jp/global/store/index.html";

  /** 国ごとdポイントについて */
  private static final URLs ABOUT_D_POINT_URL =
      new URLs(
          "https://dpoint.jp/global/m/faq/dpoint_en.html",
          "https://dpoint.jp/global/m/faq/dpoint_zhs.html",
          "https://dpoint.jp/global/m/faq/dpoint_zht.html",
          "https://dpoint.jp/global/m/faq/dpoint_ko.html");

  /** d Wi-Fiについて */
  private static final URLs ABOUT_D_WIFI_URL =
      new URLs(
          "https://d-members.com/docomo/DMEMBERSPT/sp/network/dwifi20041InfoLink.jsp?lang=en",
          "https://d-members.com/docomo/DMEMBERSPT/sp/network/dwifi20041InfoLink.jsp?lang=zh-Hans",
          "https://d-members.com/docomo/DMEMBERSPT/sp/network/dwifi20041InfoLink.jsp?lang=zh-Hant",
          "https://d-members.com/docomo/DMEMBERSPT/sp/network/dwifi20041InfoLink.jsp?lang=ko");

  /** ゲームサイトのURLの接頭辞 */
  public static final String GAME_URL_PREFIX = "https://d-members.com/app/game";

  /** ゲームサイトのURL */
  private static final URLs GAME_URL =
      new URLs(
          "https://d-members.com/app/game/en/",
          "https://d-members.com/app/game/zh-cn/",
          "https://d-members.com/app/game/zh-tw/",
          "https://d-members.com/app/game/ko/");

  /** 外部ブラウザで開くURL */
  public static String[] TARGET_BROWSER_URL =
      new String[] {
        "https://dpoint.jp/global/terms/agreement.html",
        "https://dpoint.jp/global/terms/policies.html",
        "https://dpoint.jp/global/terms/agreement.html",
        "https://dpoint.jp/global/terms/dwifi_agreement.html",
        "https://profile.smt.docomo.ne.jp/VIEW_ESITE/mms/sc/main.jsp?nid=MMG214002BEN&utm_source=dpc&utm_medium=referral&utm_content=faq",
        "https://point.smt.docomo.ne.jp/spguide/value/gkkcp013.srv?M-FrmId=P000001",
        "https://global.id.smt.docomo.ne.jp/cgi8/id/forgot",
        "https://global.id.smt.docomo.ne.jp/cgi7/id/menu",
        "https://dwifi.mapion.co.jp/m/dwifi/35.6862528_139.6949333_7800000/?ref=docomo_wifi"
      };

  /** Wi-Fiプロファイルの証明書名 */
  public static final String[] WIFI_PROFILE_CERTIFICATE_051 = {"Baltimore CyberTrust Root"};

  /**
   * Lists two certificate names in a fixed order; the first is also the only entry of
   * WIFI_PROFILE_CERTIFICATE_051.
   */
  public static final String[] WIFI_PROFILE_CERTIFICATE_08X = {
    "Baltimore CyberTrust Root", "DigiCert Global Root CA"
  };

  /** 遷移先 */
  public static final int TRANSITION_DEFAULT = 0;

  /**
   * Transition codes are not consecutive (0, 49, 6, 50), so compare against these constants rather
   * than by range or order. The value 6 also appears as LINK_DESTINATION_TRANSITION, which belongs
   * to a separate code set.
   */
  public static final int TRANSITION_TO_POINT_INFO = 49;
  public static final int TRANSITION_TO_TOP = 6;
  public static final int TRANSITION_TO_CALLBACK = 50;

  /** WEBVIEWのTIMEOUT */
  public static final int WEB_VIEW_TIMEOUT = 15000;

  /** YouTube読み込みのTIMEOUT（ミリ秒） */
  public static final int YOUTUBE_LOADING_TIMEOUT_MILLISECONDS = 15000;

  /** ボタンタップの間隔 */
  public static final long BUTTON_TAP_DELAY_TIME = 1000; // 1000 = 1 sec

  /**
   * リンクの遷移先
   * 1:遷移無し 2:外部ブラウザ 3:詳細画面 4:WebView 5:表示 6:画面遷移
   */
  public static final int LINK_DESTINATION_NO_LINK = 1;
  /**
   * Link destination codes start at 1, not 0, so a zero value falls outside this set.
   */
  public static final int LINK_DESTINATION_BROWSER = 2;
  public static final int LINK_DESTINATION_DETAIL = 3;
  public static final int LINK_DESTINATION_WEBVIEW = 4;
  public static final int LINK_DESTINATION_SHOW = 5;
  public static final int LINK_DESTINATION_TRANSITION = 6;

  /**
   * ポイント画面のタブ
   * 0:獲得 1:交換 2:タブ数
   */
  public static final int POINT_TAB_ITEM_EARN = 0;

  public static final int POINT_TAB_ITEM_EXCHANGE = 1;
  /**
   * A count rather than a tab: valid tab indices are 0 and 1, so using 2 as a position would go
   * past the last tab.
   */
  public static final int POINT_TAB_ITEM_MAX = 2;

  /** RemoteConfigの取得のタイムアウト */
  public static final int REMOTE_CONFIG_TIMEOUT = 15;

  /** APIのTIMEOUT時間（秒） */
  public static final int API_TIMEOUT = 15;

  /** APIのリトライ回数 */
  public static final int API_RETRY = 1;

  /** サービス紹介データの種類 */
  public static final String SERVICE_INTRODUCTION_DATA_TYPE_TOP = "Top";

  /**
   * Type tags are capitalized English words; String.equals is case-sensitive, so "top" would not
   * equal SERVICE_INTRODUCTION_DATA_TYPE_TOP.
   */
  public static final String SERVICE_INTRODUCTION_DATA_TYPE_SERVICE = "Service";
  public static final String SERVICE_INTRODUCTION_DATA_TYPE_NEWS = "News";
  public static final String SERVICE_INTRODUCTION_DATA_TYPE_BANNER = "Banner";
  public static final String SERVICE_INTRODUCTION_DATA_TYPE_VIDEO = "Video";

  /** 設定画面のアイテム */
  public static final int SETTING_SETTING_ITEM_PUSH_SERVICE_SETTING = 0;

  /**
   * Setting row codes run 0 through 7 without gaps, so inserting a row in the middle means
   * renumbering every later code.
   */
  public static final int SETTING_SETTING_ITEM_LOCATION_SERVICE_SETTING = 1;
  public static final int SETTING_SETTING_ITEM_D_WIFI = 2;
  public static final int SETTING_SETTING_ITEM_APP_INFO = 3;
  public static final int SETTING_SETTING_ITEM_APP_TERM_OF_USE = 4;
  public static final int SETTING_SETTING_ITEM_PRIVACY_POLICY = 5;
  public static final int SETTING_SETTING_ITEM_COOKIE_SERVICE = 6;
  public static final int SETTING_SETTING_ITEM_APP_LICENSE = 7;

  /** ヘルプ画面のアイテム */
  public static final int SETTING_HELP_ITEM_HOW_TO_USE = 0;

  /**
   * Help row codes run 0 through 3, in the same style as the setting rows.
   */
  public static final int SETTING_HELP_ITEM_ABOUT_D_POINT = 1;
  public static final int SETTING_HELP_ITEM_ABOUT_D_WIFI = 2;
  public static final int SETTING_HELP_ITEM_FAQ = 3;

  /**
   * Each supported language bundles an id from 1 to 4, the locale tags that select it, and three
   * keys for remote config, topic and profile name. In every constant here the three keys hold the
   * same string.
   */
  public enum LANGUAGE {
    /**
     * EN lists only "en-US"; other English tags still end up here because languageOf falls back to
     * EN.
     */
    EN(1, Arrays.asList("en-US"), "en", "en", "en"),
    ZHCN(
        2,
        Arrays.asList("zh-CN", "zh-Hans-CN", "zh-Hans-CH"),
        "zh-Hans",
        "zh-Hans",
        "zh-Hans"),
    ZHTW(
        3,
        Arrays.asList("zh-TW", "zh-Hant-TW", "zh-Hant-HK", "zh-Hant-MO"),
        "zh-Hant",
        "zh-Hant",
        "zh-Hant"),
    KO(4, Arrays.asList("ko-KR", "ko-KP"), "ko", "ko", "ko");

    /**
     * Set only by the constructor below; the getters expose them, with getLanguage returning just
     * the first tag.
     */
    int id;
    List<String> languages;
    private final String aplFenceProfileName;
    private String topicName;
    String remoteConfigKey;

    /**
     * Parameter order differs from field order: remoteConfigKey comes before topicName and
     * aplFenceProfileName, so adding a language means passing the keys in this order.
     */
    LANGUAGE(
        int id,
        List<String> languages,
        String remoteConfigKey,
        String topicName,
        String aplFenceProfileName) {
      this.id = id;
      this.languages = languages;
      this.remoteConfigKey = remoteConfigKey;
      this.topicName = topicName;
      this.aplFenceProfileName = aplFenceProfileName;
    }

    /**
     * Scans constants in declaration order and returns the first whose tag list contains the
     * argument by exact, case-sensitive equality. No tag appears in two lists, so the order does
     * not change the result. A null or unmatched tag returns EN: "zh-Hant-HK" gives ZHTW, while
     * "zh-hant-hk" or a bare "ko" gives EN.
     */
    public static LANGUAGE languageOf(final String language) {
      for (final LANGUAGE value : LANGUAGE.values()) {
        if (value.languages.contains(language)) {
          return value;
        }
      }
      return LANGUAGE.EN;
    }

    public int getId() {
      return id;
    }

    /**
     * Returns the first listed tag, e.g. "zh-TW" for ZHTW or "ko-KR" for KO; the empty check
     * guards get(0), though every list here has at least one tag.
     */
    public String getLanguage() {
      if (languages.isEmpty()) {
        return "";
      }

      return languages.get(0);
    }

    public String getRemoteConfigKey() {
      return remoteConfigKey;
    }

    public String getTopicName() {
      return topicName;
    }

    public String getAplFenceProfileName() {
      return aplFenceProfileName;
    }
  }

  /**
   * Screen name strings. getName returns the lowercase string passed in, which differs from the
   * enum's built-in name(); e.g. NEWS_LIST.getName() gives "news_all".
   */
  public enum VIEW_NAME {
    EMPTY(""),
    SPLASH("splash"),
    TUTORIAL("tutorial"),
    TERMS_OF_USE("terms_of_use"),
    PERMISSION_GUIDE("permission_guide"),
    COOKIE_GUIDE("cookie_guide"),
    PRIVACY_POLICY_SIMPLE("privacy_policy_short"),
    PRIVACY_POLICY_WHOLE("privacy_policy_full"),
    TOP("top"),
    NEWS_LIST("news_all"),
    D_POINT_SDK("dpoint_SDK"),
    D_POINT_SDK_REGISTER_MODAL("dpoint_SDK_register"),
    D_WIFI_ASK_AUTH("dwifi_setting"),
    D_WIFI_APPLY("dwifi_contract"),
    CREATE_PROFILE("dwifi_profile"),
    CREATED_PROFILE("dwifi_profile_complete"),
    APP_INFORMATION("app_info"),
    APP_TERMS_OF_USE("app_terms_of_use"),
    APP_LICENSE("app_license"),
    APP_FAQ("app_faq"),
    WEB_D_WIFI_SPOT("web_dwifi_spot"),
    WEB_D_POINT_STORES("web_dpoint_stores"),
    WEB_D_POINT_COUPONS("web_dpoint_coupons"),
    WEB_ABOUT_D_POINT("web_about_dpoint"),
    WEB_ABOUT_D_WIFI("web_about_dwifi"),
    WEB_NEWS_DETAIL("web_news_detail"),
    WEB_BANNER_DETAIL("web_banner_detail"),
    WEB_REGISTER("web_register"),
    WEB_REGISTER_AND_D_WIFI("web_register_and_dwifi"),
    WEB_LOGIN("web_login"),
    WEB_D_WIFI_APPLY("web_dwifi_apply"),
    WEB_FAQ_DETAIL("web_faq_detail"),
    LOADING("loading"),
    LOCATION_SETTING("location_setting"),
    NOTIFICATION_SETTING("push_setting"),
    SERVICE_TERMINATION("service_termination"),
    WEB_DEFAULT("web"),
    DEFAULT("view"),
    WEB_TOP_BANNER_DETAIL("web_top_banner_detail"),
    WEB_SERVICE_DETAIL("web_service_detail"),
    SETTING("setting"),
    COOKIE_SERVICE_SETTING("cookie_service_setting"),
    INBOX("inbox"),
    DPOINT_SDK_REGISTER("dpoint_SDK_register"),
    WEB_INBOX_DETAIL("web_inbox_detail"),
    WEB_CONTENT_DETAIL("web_content_detail"),
    GAME("game"),
    GAME_DETAIL("game_detail"),
    THE1_EXCHANGE("the1_exchange"),
    CONTENT_LIST("japan_info"),
    POINT_INFO("points_stores"),
    SERVICE_DETAIL("service"),
    DWIFI("dwifi"),
    JAPAN_INFO_DETAIL("japan_info_detail");

    VIEW_NAME(String name) {
      this.name = name;
    }

    private String name;

    public String getName() {
      return name;
    }
  }

  /**
   * Theme keys are lowercase; AppTheme.getTheme compares the configured string against getTheme()
   * with equals, so any other spelling or case falls back to its default.
   */
  public enum THEME {
    SPRING("spring"),
    SUMMER("summer"),
    AUTUMN("autumn"),
    WINTER("winter");

    THEME(String theme) {
      this.theme = theme;
    }

    public String getTheme() {
      return theme;
    }

    private String theme;
  }

  /**
   * Each localized getter below follows one shape: ZHCN, ZHTW and KO pick their own entry, and
   * every other value, EN included, takes the English one. For example KO yields the address
   * ending in /game/ko/. Every entry begins with GAME_URL_PREFIX, so a startsWith check on that
   * prefix recognizes any of them.
   */
  public static String getGameUrl(LANGUAGE language) {
    String url;
    switch (language) {
      case ZHCN:
        url = GAME_URL.getZhCN();
        break;
      case ZHTW:
        url = GAME_URL.getZhTW();
        break;
      case KO:
        url = GAME_URL.getKo();
        break;
      default:
        url = GAME_URL.getEn();
        break;
    }
    return url;
  }

  /**
   * ZHTW selects the entry whose lang parameter is zh-Hant; ABOUT_D_WIFI_URL is private, so this
   * method is the only way other classes reach it.
   */
  public static String getAboutDWifiUrl(LANGUAGE language) {
    String url;
    switch (language) {
      case ZHCN:
        url = ABOUT_D_WIFI_URL.getZhCN();
        break;
      case ZHTW:
        url = ABOUT_D_WIFI_URL.getZhTW();
        break;
      case KO:
        url = ABOUT_D_WIFI_URL.getKo();
        break;
      default:
        url = ABOUT_D_WIFI_URL.getEn();
        break;
    }
    return url;
  }

  /**
   * Same mapping for the private ABOUT_D_POINT_URL; ZHCN gives the page whose file name ends in
   * _zhs.
   */
  public static String getAboutDPointUrl(LANGUAGE language) {
    String url;
    switch (language) {
      case ZHCN:
        url = ABOUT_D_POINT_URL.getZhCN();
        break;
      case ZHTW:
        url = ABOUT_D_POINT_URL.getZhTW();
        break;
      case KO:
        url = ABOUT_D_POINT_URL.getKo();
        break;
      default:
        url = ABOUT_D_POINT_URL.getEn();
        break;
    }
    return url;
  }

  /**
   * The RSS feeds use path segments en, cn, tw and kr rather than locale tags, so KO returns the
   * feed under /kr/.
   */
  public static String getWowRssUrl(LANGUAGE language) {
    String url;
    switch (language) {
      case ZHCN:
        url = WOW_RSS_URL.getZhCN();
        break;
      case ZHTW:
        url = WOW_RSS_URL.getZhTW();
        break;
      case KO:
        url = WOW_RSS_URL.getKo();
        break;
      default:
        url = WOW_RSS_URL.getEn();
        break;
    }
    return url;
  }

  /**
   * Every contract address carries sid=app alongside ui_locales; ZHCN gives ui_locales=zh-Hans.
   */
  public static String getDWifiContractUrl(LANGUAGE language) {
    String url;
    switch (language) {
      case ZHCN:
        url = D_WIFI_CONTRACT_URL.getZhCN();
        break;
      case ZHTW:
        url = D_WIFI_CONTRACT_URL.getZhTW();
        break;
      case KO:
        url = D_WIFI_CONTRACT_URL.getKo();
        break;
      default:
        url = D_WIFI_CONTRACT_URL.getEn();
        break;
    }
    return url;
  }

  /**
   * MEMBER_REGISTER_URL is also public, so callers may read it directly; this method only adds the
   * language choice.
   */
  public static String getMemberRegisterUrl(LANGUAGE language) {
    String url;
    switch (language) {
      case ZHCN:
        url = MEMBER_REGISTER_URL.getZhCN();
        break;
      case ZHTW:
        url = MEMBER_REGISTER_URL.getZhTW();
        break;
      case KO:
        url = MEMBER_REGISTER_URL.getKo();
        break;
      default:
        url = MEMBER_REGISTER_URL.getEn();
        break;
    }
    return url;
  }

  /**
   * Chooses among SIGN_UP_URL entries, which differ only in their ui_locales value.
   */
  public static String getSignUpUrl(LANGUAGE language) {
    String url;
    switch (language) {
      case ZHCN:
        url = SIGN_UP_URL.getZhCN();
        break;
      case ZHTW:
        url = SIGN_UP_URL.getZhTW();
        break;
      case KO:
        url = SIGN_UP_URL.getKo();
        break;
      default:
        url = SIGN_UP_URL.getEn();
        break;
    }
    return url;
  }

  /**
   * Coupon list entries differ by the lang query value, e.g. ZHTW gives lang=zh-Hant.
   */
  public static String getCouponListUrl(LANGUAGE language) {
    String url;
    switch (language) {
      case ZHCN:
        url = COUPON_LIST_URL.getZhCN();
        break;
      case ZHTW:
        url = COUPON_LIST_URL.getZhTW();
        break;
      case KO:
        url = COUPON_LIST_URL.getKo();
        break;
      default:
        url = COUPON_LIST_URL.getEn();
        break;
    }
    return url;
  }

  /**
   * Ends in "index_" with no file name, so it is a prefix that needs a suffix appended before it
   * names a page.
   */
  public static final String FAQ_READ_MORE_BASE = "https://dpoint.jp/global/m/faq/index_";
}
