/*
 * Shows the screen reached after a profile has been created. It paints the SSID label with a
 * rounded background in the current theme's color and logs a completion event whose name depends
 * on the Android version. Both close buttons and the Back key leave through transitionToTop. That
 * method sets the static WebViewActivity.endFlag, opens the top screen on the Wi-Fi navigation
 * item, and finishes this activity so it is not left beneath the top screen.
 */
package com.melvovio.kaigaidpoint.ui;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.repository.TopRepository;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.log.DcmLog;
import com.melvovio.kaigaidpoint.util.StartActivityUtil;

public class CreatedProfileActivity extends BaseAppCompatActivity {
    /**
     * Name for logging
     */
    private static final String TAG = CreatedProfileActivity.class.getSimpleName();

    /**
     * ViewName for Analytics
     */
    private Constants.VIEW_NAME viewName = Constants.VIEW_NAME.CREATED_PROFILE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DcmLog.debug(TAG, "onCreate");
        setContentView(R.layout.activity_created_profile);

        // 閉じるボタン
        findViewById(R.id.close).setOnClickListener(v -> {
            transitionToTop();
        });

        // SSIDの背景color
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.mutate(); // mutateすると背景や境界線の色が変えることができる。

        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // The radius is half the top_news_new_label_height dimension, so a view of that height
        // gets fully rounded ends; a height of 24px gives a radius of 12px.
        gradientDrawable.setCornerRadius(
                getResources().getDimensionPixelSize(R.dimen.top_news_new_label_height) / 2f);


        // getSsidColor returns a color resource ID, not a color, so getColor must resolve it to
        // the ARGB value the drawable expects.
        gradientDrawable.setColor(getColor(getSsidColor()));

        findViewById(R.id.ssid).setBackground(gradientDrawable);

        // 閉じるボタン
        findViewById(R.id.close_btn).setOnClickListener(v -> {
            transitionToTop();
        });

        // Q is API level 29, so devices on 29 or later log the "after" event and all older devices
        // log the "before" event.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            FirebaseManager.getInstance().logEvent("dwifi_profile_complete_after_androidq", null);
        }else{
            FirebaseManager.getInstance().logEvent("dwifi_profile_complete_before_androidp", null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseManager.getInstance().screenView(viewName);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: // アプリ制御 戻るボタン
                // Back is handled here and super is never called, so the default Back behaviour
                // does not run a second time after transitionToTop has already finished the
                // activity.
                transitionToTop();
                return false;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    // Topに
    private void transitionToTop() {
        // The flag is set before the top screen is started and this activity finishes, so it is
        // already in place when the next screen runs.
        WebViewActivity.endFlag = true;
        new StartActivityUtil(this).topFragment(R.id.item_base_navigation_wifi, viewName);
        finish();
    }

    /**
     * Maps the theme style ID stored by TopRepository to the matching color resource; any style
     * not listed here, including an unexpected value, falls back to theme_default.
     */
    private int getSsidColor(){
        int color = R.color.theme_default;
        switch (new TopRepository(getApplication()).getTheme()) {
            case R.style.KaigaiDappTheme_Spring:
                color = R.color.theme_spring;
                break;
            case R.style.KaigaiDappTheme_Summer:
                color = R.color.theme_summer;
                break;
            case R.style.KaigaiDappTheme_Autumn:
                color = R.color.theme_autumn;
                break;
            case R.style.KaigaiDappTheme_Winter:
                color = R.color.theme_winter;
                break;
            default:
                color = R.color.theme_default;
                break;
        }
        return color;
    }
}
