/*
 * Wraps a point-card SDK context built once per instance, and forwards calls to it. The
 * constructor builds the context from the application context, with a store token chosen from the
 * device's default locale language. The display and query methods catch
 * UnsupportedOperationException and fall back to logging, null or false instead of throwing.
 * initialize passes the SDK's return value through unchanged.
 */
package com.melvovio.kaigaidpoint.util;

import android.content.Context;
import android.util.Log;

import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.ixvano.android.dpointsdk.AnalyticsTracker;
import com.ixvano.android.dpointsdk.SdkContextBuilder;
import com.ixvano.android.dpointsdk.SdkContextBuilderInterface;
import com.ixvano.android.dpointsdk.SdkContextInterface;

import java.util.Locale;

/**
 * D point card util
 */
public class DPointCardUtil {
    /**
     * Handed to the SDK builder in buildSdkContextInterface, so the SDK calls this object for its
     * event and screen tracking. Only the SDK_APIResult / LoginDone / PointCard event is told
     * apart.
     */
    public AnalyticsTracker mAnalyticsTracker = new AnalyticsTracker() {
        @Override
        public void sendEventTracking(final String category, final String action, final String label) {
            if (category.equals("SDK_APIResult") && action.equals("LoginDone")) {
                if (label.equals("PointCard")) {
                }
            }
        }

        @Override
        public void sendScreenTracking(final String screenName) {
        }
    };

    private SdkContextInterface mSdkContextInterface;

    private static final String STORE_ID = "YOUR_STORE_ID";
    private static final String STORE_TOKEN = "YOUR_STORE_TOKEN";

    /**
     * Instantiates a new d point card util
     *
     * @param context context
     */
    public DPointCardUtil(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Field initializers run before this constructor body, so mAnalyticsTracker is already set
        // when the builder reads it. The application context is used so the SDK context does not
        // keep the passed-in context alive.
        mSdkContextInterface = buildSdkContextInterface(applicationContext);
    }

    private SdkContextInterface buildSdkContextInterface(Context context) {
        // The default locale's language tag selects a Constants.LANGUAGE, and that language
        // selects the store token, so two devices with different locales can register different
        // tokens.
        String tag = Locale.getDefault().toLanguageTag();
        final Constants.LANGUAGE language = Constants.LANGUAGE.languageOf(tag);

        final String storeToken = Constants.getDPointCardStoreToken(language);

        final SdkContextBuilderInterface sdkContextBuilder = new SdkContextBuilder(context);

        sdkContextBuilder.setStoreId(STORE_ID);
        sdkContextBuilder.setStoreToken(storeToken);

        sdkContextBuilder.setLogLevel(Log.VERBOSE);
        sdkContextBuilder.setBrightnessMaxTime(10);

        sdkContextBuilder.setAnalyticsTracker(mAnalyticsTracker);

        return sdkContextBuilder.build();
    }

    /**
     * Initialize boolean
     *
     * @param initializeListener initialize listener
     * @return the boolean
     */
    public boolean initialize(SdkContextInterface.InitializeListener initializeListener) {
        // Returns the SDK's own success flag; no exception handling here.
        return mSdkContextInterface.initialize(initializeListener);
    }

    /**
     * Show d point card
     */
    public void showDPointCard() {
        try {
            mSdkContextInterface.showDpointCard();
        } catch (UnsupportedOperationException e) {
            // On this exception the card is not shown, and nothing is reported to the caller.
            Log.e("dPointCard", "exception", e);
        }
    }

    /**
     * Gets d point club id.
     *
     * @return the d point club id
     */
    public String getDPointClubId() {
        // Stays null when the SDK throws, so callers must handle a null id.
        String dPointClubId = null;

        try {
            dPointClubId = mSdkContextInterface.getDpointClubNumber();
        } catch (UnsupportedOperationException e) {
            Log.e("dPointCard", "exception", e);
        }

        return dPointClubId;
    }

    /**
     * Gets card status.
     *
     * @return the card status
     */
    public boolean getCardStatus() {
        SdkContextInterface.CardStatus cardStatus;
        boolean isActive = false;

        try {
            cardStatus = mSdkContextInterface.getCardStatus();
        } catch (UnsupportedOperationException e) {
            // An unsupported call reads as an inactive card.
            return isActive;
        }

        // Only REGISTERED counts as active; every other status returns false.
        if (cardStatus == SdkContextInterface.CardStatus.REGISTERED) {
            isActive = true;
        }

        return isActive;
    }
}
