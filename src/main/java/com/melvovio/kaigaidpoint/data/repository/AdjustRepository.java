/*
 * Starts the Adjust SDK and keeps the user's install attribution so it can be attached to outgoing
 * links. The constructor first loads the last saved attribution values from PreferencesUtil, then
 * registers callbacks and calls Adjust.onCreate. When Adjust reports a new attribution,
 * saveAttribution overwrites the fields and writes them back to preferences. addUtmValues reads
 * whichever values are current, so links built before the first callback use the saved values or
 * the defaults.
 */
package com.melvovio.kaigaidpoint.data.repository;

import android.content.Context;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;

public class AdjustRepository {

    private final Context context;

    private static final String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
    private static final String appToken = "YOUR_ADJUST_APP_TOKEN";

    /**
     * These start null and stay null until preferences or the attribution callback supply a value;
     * addUtmValues substitutes a default for most null values.
     */
    private String trackerToken = null;
    private String trackerName = null;
    private String network = null;
    private String campaign = null;
    private String adgroup = null;
    private String creative = null;
    private String clickLabel = null;

    public AdjustRepository(Context context) {
        // Keeps the application context, so the SDK callbacks, which can run long after
        // construction, do not hold on to an Activity.
        this.context = context.getApplicationContext();

        // 保存されている計測情報を取得する
        trackerToken = PreferencesUtil.getAdjustId(context);
        trackerName = PreferencesUtil.getAdjustTrackerName(context);
        network = PreferencesUtil.getAdjustNetwork(context);
        campaign = PreferencesUtil.getAdjustCampaign(context);
        adgroup = PreferencesUtil.getAdjustAdgroup(context);
        creative = PreferencesUtil.getAdjustCreative(context);
        clickLabel = PreferencesUtil.getAdjustClickLabel(context);

        // Adjust設定のインスタンス化
        AdjustConfig config = new AdjustConfig(context, appToken, environment);

        // イベントのシークレット ID と署名を設定する
        config.setAppSecret(0L, 0L, 0L, 0L, 0L);

        // ディープリンク起動を設定する
        config.setOnDeeplinkResponseListener(this::shouldAdjustSdkLaunchTheDeepLink);

        // アトリビューション設定の初期化
        config.setOnAttributionChangedListener(this::saveAttribution);

        // インスタンス化する
        Adjust.onCreate(config);
    }

    /**
     * ディープリンク起動
     */
    private boolean shouldAdjustSdkLaunchTheDeepLink(Uri deepLink) {
        // Returning true lets the SDK open the deferred deep link itself, whatever the link is.
        return true;
    }

    /**
     * 計測情報保存
     */
    private void saveAttribution(AdjustAttribution attribution) {
        // Every field is replaced, null included, so addUtmValues falls back to its defaults for
        // any value the new attribution lacks.
        trackerToken = attribution.trackerToken;
        trackerName = attribution.trackerName;
        network = attribution.network;
        campaign = attribution.campaign;
        adgroup = attribution.adgroup;
        creative = attribution.creative;
        clickLabel = attribution.clickLabel;
        // 取得した計測情報を保存
        PreferencesUtil.setAdjustId(context, trackerToken);
        PreferencesUtil.setAdjustTrackerName(context, trackerName);
        PreferencesUtil.setAdjustNetwork(context, network);
        PreferencesUtil.setAdjustCampaign(context, campaign);
        PreferencesUtil.setAdjustAdgroup(context, adgroup);
        PreferencesUtil.setAdjustCreative(context, creative);
        PreferencesUtil.setAdjustClickLabel(context, clickLabel);
    }

    /**
     * 広告戦略用の情報を含むURL構築
     *
     * @param url 編集するURL
     * @return 広告戦略用の情報を含む編集後のURL
     */
    public String addUtmValues(String url) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("utm_source", network == null ? "dpapp_android" : network);
        builder.appendQueryParameter("utm_campaign", campaign == null ? "dpapp_campaign" : campaign);
        builder.appendQueryParameter("utm_medium", adgroup == null ? "app" : adgroup);

        // If 'creative' is null, use the tracker token as 'creative' data to the utm formatted url.
        // 'creative' が存在しない場合 tracker token を 'creative' として扱う
        String utmContent = creative == null ? trackerToken : creative;
        // utm_content is left out only when creative and trackerToken are both null, and unlike
        // the other parameters it has no default.
        if (utmContent != null) {
            builder.appendQueryParameter("utm_content", utmContent);
        }
        builder.appendQueryParameter("sid", clickLabel == null ? "app" : clickLabel);

        return builder.build().toString();
    }

    /**
     * Enableのセット
     */
    public void setEnabled(boolean enabled) {
        // Calls the static Adjust API, so it switches tracking for the SDK as a whole, not just
        // for this instance.
        Adjust.setEnabled(enabled);
    }

}
