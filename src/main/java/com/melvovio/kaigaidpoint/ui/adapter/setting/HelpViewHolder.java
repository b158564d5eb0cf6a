/*
 * Holds one help row and connects its tap to a destination chosen by the bound SettingItem's id.
 * Ids 0 and 3 start TutorialActivity and FaqActivity, while ids 1 and 2 open a web view through
 * StartActivityUtil with a URL picked for the saved language. setOnClickListener stores the item
 * and the language in fields, and the click lambdas read those fields when the tap happens, not
 * when they are created. Each handler disables the row for one second, logs the item's analytics
 * event through FirebaseManager, then navigates.
 */
package com.melvovio.kaigaidpoint.ui.adapter.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.model.SettingItem;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.ui.FaqActivity;
import com.melvovio.kaigaidpoint.ui.TutorialActivity;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.melvovio.kaigaidpoint.util.StartActivityUtil;

public class HelpViewHolder extends RecyclerView.ViewHolder {
    private final View itemView;
    private final ImageView imageView;
    private final TextView textView;
    private final Context context;
    private SettingItem settingItem;
    /**
     * Read from PreferencesUtil on each bind, so a language change takes effect once the row is
     * bound again.
     */
    private Constants.LANGUAGE language;

    public HelpViewHolder(@NonNull View itemView) {
        super(itemView);
        this.itemView = itemView;
        this.imageView = itemView.findViewById(R.id.imageview_setting_item);
        this.textView = itemView.findViewById(R.id.textview_setting_item);
        this.context = itemView.getContext();
    }

    /**
     * iconId and textId are resource ids from the SettingItem, resolved against the row's own
     * context.
     */
    public void setIcon(int iconId) {
        imageView.setImageDrawable(context.getResources().getDrawable(iconId));
    }

    public void setText(int textId) {
        textView.setText(context.getResources().getString(textId));
    }

    public void setOnClickListener(SettingItem item) {
        settingItem = item;
        language = PreferencesUtil.getLanguage(context);
        // An id outside 0 to 3 installs no listener, so the row keeps any listener that was set on
        // it earlier.
        switch (settingItem.getId()) {
            // 使い方
            case 0: setHowToUse(); break;
            // Dポイントとは
            case 1: setAboutDPoint(); break;
            // Dワイファイとは
            case 2: setAboutDWifi(); break;
            // よくある質問
            case 3: setFaq(); break;
        }
    }

    private void setHowToUse() {
        itemView.setOnClickListener(view -> {
            view.setEnabled(false);
            // The tap disables the row, and the posted Runnable enables it again 1000 ms later, so
            // a quick double tap opens only one screen. Every handler below uses the same guard.
            new Handler().postDelayed(() -> view.setEnabled(true), 1000L);

            // The event goes out with null parameters before navigation, and it is the event of
            // the item bound when the tap happens.
            FirebaseManager.getInstance().logEvent(settingItem.getAnalyticsEvent(), null);
            Intent intent = new Intent(context, TutorialActivity.class);
            context.startActivity(intent);
        });
    }

    private void setAboutDPoint() {
        itemView.setOnClickListener(view -> {
            view.setEnabled(false);
            new Handler().postDelayed(() -> view.setEnabled(true), 1000L);

            FirebaseManager.getInstance().logEvent(settingItem.getAnalyticsEvent(), null);
            // Passes the language-specific URL, the localized page title and a VIEW_NAME constant
            // to webViewCommon.
            new StartActivityUtil(context).webViewCommon(Constants.getAboutDPointUrl(language), context.getResources().getString(R.string.web_title_what_is_d_point), Constants.VIEW_NAME.WEB_ABOUT_D_POINT);
        });
    }

    private void setAboutDWifi() {
        itemView.setOnClickListener(view -> {
            view.setEnabled(false);
            new Handler().postDelayed(() -> view.setEnabled(true), 1000L);

            FirebaseManager.getInstance().logEvent(settingItem.getAnalyticsEvent(), null);
            new StartActivityUtil(context).webViewCommon(Constants.getAboutDWifiUrl(language), context.getResources().getString(R.string.web_title_what_is_d_wifi), Constants.VIEW_NAME.WEB_ABOUT_D_WIFI);
        });
    }

    private void setFaq() {
        itemView.setOnClickListener(view -> {
            view.setEnabled(false);
            new Handler().postDelayed(() -> view.setEnabled(true), 1000L);

            FirebaseManager.getInstance().logEvent(settingItem.getAnalyticsEvent(), null);
            Intent intent = new Intent(context, FaqActivity.class);
            context.startActivity(intent);
        });
    }
}
