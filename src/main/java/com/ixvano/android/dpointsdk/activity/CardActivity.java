/*
 * With a member logged in, onCreate shows the stored card and, on a fresh start, asks the dialog
 * handler to start the point-info download; otherwise it shows the first-info dialog. A local
 * broadcast receiver takes the download service's result into onDownloaded, which redraws the
 * card, closes the screen, or shows an error dialog when the screen can take one. Brightness is
 * raised in onResume and put back by a delayed runnable or in onPause.
 */
package com.ixvano.android.dpointsdk.activity;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixvano.android.dpointsdk.R;
import com.ixvano.android.dpointsdk.activity.callback.CardActivityHandler;
import com.ixvano.android.dpointsdk.activity.callback.CardDialogHandler;
import com.ixvano.android.dpointsdk.analytics.Analytics;
import com.ixvano.android.dpointsdk.core.AppContext;
import com.ixvano.android.dpointsdk.dialog.BeforeLoginDialog;
import com.ixvano.android.dpointsdk.dialog.CardDesignErrorDialog;
import com.ixvano.android.dpointsdk.loading.LoadingController;
import com.ixvano.android.dpointsdk.message.ConfirmMessage;
import com.ixvano.android.dpointsdk.model.ApiResultCode;
import com.ixvano.android.dpointsdk.service.PointInfoDownloadService;
import com.ixvano.android.dpointsdk.storage.PointDataStore;
import com.ixvano.android.dpointsdk.view.LoadingView;

/**
 * The card screen: the logged-in member's card (club number and card design), brought up to date
 * from the SDK server when the screen opens, at full screen brightness for the app's time. With no
 * member logged in it shows the first-info dialog, which leads through the terms to the login.
 */
public class CardActivity extends BaseActivity {
    private static final String TAG = CardActivity.class.getSimpleName();
    private static final String BEFORE_LOGIN_DIALOG_TAG = TAG + "_F_01";
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted on the main handler in onResume, so brightness drops back to the system setting after
     * the app's time even while the screen stays in front.
     */
    private final Runnable restoreBrightness = new Runnable() {
        @Override
        public void run() {
            setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
        }
    };
    private CardDialogHandler dialogHandler;
    private LoadingView loadingView;
    /**
     * Set in onResume and cleared in onPause; isProcessable reads it so dialogs are not shown
     * while the screen is behind another.
     */
    private boolean resumed;

    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The service sends the result code's enum name as a string extra. valueOf throws when
            // the extra is missing or names no constant.
            onDownloaded(ApiResultCode.valueOf(intent.getStringExtra(PointInfoDownloadService.EXTRA_RESULT)));
        }
    };

    /**
     * @return what opens the card screen after a login
     */
    public static PendingIntent createPendingIntent(Context context) {
        // NEW_TASK lets this start from a non-activity context. FLAG_UPDATE_CURRENT with request
        // code 0 means repeated calls yield the same pending intent with the latest extras.
        Intent intent = new Intent(context, CardActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static PointDataStore store() {
        return AppContext.getInstance().getPointDataStore();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);
        loadingView = findViewById(R.id.loading);
        dialogHandler = new CardActivityHandler(this);
        // Registered before the logged-in check, so onDestroy, which unregisters on every path,
        // always has a matching registration.
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver,
                new IntentFilter(PointInfoDownloadService.ACTION_DOWNLOADED));

        if (!AppContext.getInstance().getLoginState().isLoggedIn()) {
            loadingView.hide();
            // Only on a fresh start: after a recreation the fragment manager restores the dialog
            // itself, and showing it again would add a second copy.
            if (savedInstanceState == null) {
                BeforeLoginDialog.newInstance().show(getSupportFragmentManager(), BEFORE_LOGIN_DIALOG_TAG);
            }
            return;
        }
        showCard();
        // A recreated screen, for example after rotation, starts no second download; it hides the
        // loading view and keeps the stored card.
        if (savedInstanceState == null) {
            dialogHandler.startPointInfoDownload();
        } else {
            loadingView.hide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // The screen event and brightness apply only to a logged-in member; before login the
        // screen only hosts the login dialogs.
        if (AppContext.getInstance().getLoginState().isLoggedIn()) {
            Analytics.sendScreen("SDK_Card");
            setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL);
            // Seconds to milliseconds: a max time of 30 fires the restore 30000 ms later. The long
            // literal keeps large values from overflowing int.
            handler.postDelayed(restoreBrightness, AppContext.getInstance().getBrightnessMaxTime() * 1000L);
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        // The pending restore is cancelled first, so one posted during an earlier visit can't fire
        // early after the next onResume raises brightness again.
        handler.removeCallbacks(restoreBrightness);
        setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    private void setBrightness(float brightness) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = brightness;
        getWindow().setAttributes(params);
    }

    /** Shows the stored card. */
    private void showCard() {
        PointDataStore store = store();
        // The card's own club number is preferred; the stored club number is the fallback when the
        // card has none.
        String number = store.getClubNumberOfCard(false);
        if (number == null) {
            number = store.getClubNumber(false);
        }
        ((TextView) findViewById(R.id.tv_club_number)).setText(formatClubNumber(number));
        // The attribute is the design id; when it is null, the default design text is shown.
        String design = store.getCardData().getAttribute();
        ((TextView) findViewById(R.id.tv_card_design)).setText(
                design != null ? design : getString(R.string.dpointsdk_card_design_default));
    }

    /** @return the number in groups of four digits */
    private static String formatClubNumber(String number) {
        if (number == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Groups of four separated by a space: "1234567890" becomes "1234 5678 90", and only the
        // last group may be shorter.
        for (int i = 0; i < number.length(); i += 4) {
            if (i > 0) {
                sb.append(' ');
            }
            // Math.min caps the slice end at the string's length, for the short last group.
            sb.append(number, i, Math.min(i + 4, number.length()));
        }
        return sb.toString();
    }

    private void onDownloaded(ApiResultCode code) {
        // The updating label is hidden whatever the result.
        findViewById(R.id.tv_updating).setVisibility(View.GONE);
        if (code == ApiResultCode.API_RESULT_OK) {
            // If the store holds no club number after a successful download, the screen closes
            // instead of showing an empty card.
            if (AppContext.getInstance().getLoginState().isLoggedIn()) {
                showCard();
            } else {
                finish();
            }
            return;
        }
        // Error results are dropped without a dialog when the handler says the screen can't
        // proceed.
        if (!dialogHandler.canProceed()) {
            return;
        }
        // Network and timeout errors go to the handler as bare codes. An uncontracted card design
        // gets its own dialog with the stored design id. Every other code is wrapped in a
        // ConfirmMessage.
        if (code == ApiResultCode.ERR_NETWORK || code == ApiResultCode.ERR_TIMEOUT) {
            dialogHandler.showConfirmDialog(code);
        } else if (code == ApiResultCode.API_RESULT_OK_CARD_DESIGN_NOT_CONTRACTED) {
            CardDesignErrorDialog.newInstance(this, store().getCardData().getAttribute()).show(getSupportFragmentManager(), TAG);
        } else {
            dialogHandler.showConfirmDialog(new ConfirmMessage(code));
        }
    }

    /** @return the loading indicator, or null before the screen has its views */
    public LoadingController getLoadingController() {
        // The LoadingView itself serves as the controller; it is null until onCreate finds it.
        return loadingView;
    }

    /** @return whether the screen is in front and can show a dialog */
    public boolean isProcessable() {
        // False between onPause and onResume, and once finish has been called, so callers don't
        // show a dialog on a paused or closing screen.
        return resumed && !isFinishing();
    }

    /** Tells the user that the card is being brought up to date. */
    public void prepareDownload() {
        findViewById(R.id.tv_updating).setVisibility(View.VISIBLE);
    }
}
