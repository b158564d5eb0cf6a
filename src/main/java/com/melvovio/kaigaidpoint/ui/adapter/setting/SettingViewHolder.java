/*
 * Holds one settings row and maps the bound SettingItem's id, 0 through 7, to a tap action. Ids 0,
 * 1, 3, 4, 5, 6 and 7 start an activity with an explicit Intent, while id 2 calls
 * StartActivityUtil.topFragment instead. setOnClickListener stores the item in a field, and the
 * click lambdas read that field when tapped. Each action first disables the row for one second,
 * then logs the item's analytics event through FirebaseManager, then navigates from the row's
 * context.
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
import com.melvovio.kaigaidpoint.ui.AppInformationActivity;
import com.melvovio.kaigaidpoint.ui.CookieServiceSettingActivity;
import com.melvovio.kaigaidpoint.ui.EulaActivity;
import com.melvovio.kaigaidpoint.ui.LocationSettingActivity;
import com.melvovio.kaigaidpoint.ui.NotificationSettingActivity;
import com.melvovio.kaigaidpoint.ui.OSSLicenseActivity;
import com.melvovio.kaigaidpoint.ui.PrivacyPolicyWholeVersion;
import com.melvovio.kaigaidpoint.util.StartActivityUtil;

public class SettingViewHolder extends RecyclerView.ViewHolder {
    private final View itemView;
    private final ImageView imageView;
    private final TextView textView;
    /**
     * The context of the inflated row, used both to resolve resources and as the source of every
     * Intent.
     */
    private final Context context;
    /**
     * Replaced on every bind, and the listeners read it at tap time, so the logged event belongs
     * to the item currently bound.
     */
    private SettingItem settingItem;

    public SettingViewHolder(@NonNull View itemView) {
        super(itemView);
        this.itemView = itemView;
        this.imageView = itemView.findViewById(R.id.imageview_setting_item);
        this.textView = itemView.findViewById(R.id.textview_setting_item);
        this.context = itemView.getContext();
    }

    public void setIcon(int iconId) {
        // Resolves the drawable resource id through the row's context, and setText does the same
        // for a string id.
        imageView.setImageDrawable(context.getResources().getDrawable(iconId));
    }

    public void setText(int textId) {
        textView.setText(context.getResources().getString(textId));
    }

    public void setOnClickListener(SettingItem item) {
        settingItem = item;
        // Only the eight ids below set a listener, so any other id leaves the row with whatever
        // listener it already had.
        switch (settingItem.getId()) {
            // プッシュサービスの設定
            case 0: setPushServiceSetting(); break;
            // 位置情報サービスの設定
            case 1: setLocationServiceSetting(); break;
            // Dワイファイサービスの設定
            case 2: setDWifiSetting(); break;
            // アプリ情報
            case 3: setAppInfo(); break;
            // 利用規約
            case 4: setAppTermOfUse(); break;
            // プライバシーポリシー
            case 5: setPrivacyPolicy(); break;
            // Cookieサービスの設定
            case 6: setCookieServiceSetting(); break;
            // アプリライセンス
            case 7: setAppLicense(); break;
        }
    }

    private void setPushServiceSetting() {
        itemView.setOnClickListener(view -> {
            view.setEnabled(false);
            // Disabling the row for 1000 ms, until the posted Runnable enables it again, keeps a
            // fast double tap from opening the screen twice. Every handler in this class repeats
            // this guard.
            new Handler().postDelayed(() -> view.setEnabled(true), 1000L);

            // The event is sent with a null parameter bundle before the screen starts.
            FirebaseManager.getInstance().logEvent(settingItem.getAnalyticsEvent(), null);
            Intent intent = new Intent(context, NotificationSettingActivity.class);
            // Starts from the row's context, and each Intent-based handler below follows this
            // pattern with its own class.
            context.startActivity(intent);
        });
    }

    private void setLocationServiceSetting() {
        itemView.setOnClickListener(view -> {
            view.setEnabled(false);
            new Handler().postDelayed(() -> view.setEnabled(true), 1000L);

            FirebaseManager.getInstance().logEvent(settingItem.getAnalyticsEvent(), null);
            Intent intent = new Intent(context, LocationSettingActivity.class);
            context.startActivity(intent);
        });
    }

    private void setDWifiSetting() {
        itemView.setOnClickListener(view -> {
            view.setEnabled(false);
            new Handler().postDelayed(() -> view.setEnabled(true), 1000L);

            FirebaseManager.getInstance().logEvent(settingItem.getAnalyticsEvent(), null);
            // Passes the navigation item id item_base_navigation_wifi and VIEW_NAME.SETTING to
            // StartActivityUtil.topFragment, with no Intent built here.
            new StartActivityUtil(context).topFragment(R.id.item_base_navigation_wifi, Constants.VIEW_NAME.SETTING);
        });
    }

    private void setAppInfo() {
        itemView.setOnClickListener(view -> {
            view.setEnabled(false);
            new Handler().postDelayed(() -> view.setEnabled(true), 1000L);

            FirebaseManager.getInstance().logEvent(settingItem.getAnalyticsEvent(), null);
            Intent intent = new Intent(context, AppInformationActivity.class);
            context.startActivity(intent);
        });
    }

    private void setAppTermOfUse() {
        itemView.setOnClickListener(view -> {
            view.setEnabled(false);
            new Handler().postDelayed(() -> view.setEnabled(true), 1000L);

            FirebaseManager.getInstance().logEvent(settingItem.getAnalyticsEvent(), null);
            Intent intent = new Intent(context, EulaActivity.class);
            context.startActivity(intent);
        });
    }

    private void setPrivacyPolicy() {
        itemView.setOnClickListener(view -> {
            view.setEnabled(false);
            new Handler().postDelayed(() -> view.setEnabled(true), 1000L);

            FirebaseManager.getInstance().logEvent(settingItem.getAnalyticsEvent(), null);
            Intent intent = new Intent(context, PrivacyPolicyWholeVersion.class);
            context.startActivity(intent);
        });
    }

    private void setCookieServiceSetting() {
        itemView.setOnClickListener(view -> {
            view.setEnabled(false);
            new Handler().postDelayed(() -> view.setEnabled(true), 1000L);

            FirebaseManager.getInstance().logEvent(settingItem.getAnalyticsEvent(), null);
            Intent intent = new Intent(context, CookieServiceSettingActivity.class);
            context.startActivity(intent);
        });
    }

    private void setAppLicense() {
        itemView.setOnClickListener(view -> {
            view.setEnabled(false);
            new Handler().postDelayed(() -> view.setEnabled(true), 1000L);

            FirebaseManager.getInstance().logEvent(settingItem.getAnalyticsEvent(), null);
            Intent intent = new Intent(context, OSSLicenseActivity.class);
            context.startActivity(intent);
        });
    }
}
