/*
 * Wires the first top menu and its point display area. setLayout attaches click handlers to the
 * inbox, point card and settings icons, then fills the point area; updateDPoint refills that area
 * and re-enables the reload button. Each fill clears the area first and then chooses a layout. An
 * empty stored auth cookie gives the logged-out layout; otherwise the logged-in layout shows the
 * saved point value and, when the stored fetch flag is false, a reload button. Handlers hold this
 * object and the Activity weakly, and most disable their view for one second after a tap.
 */
package com.melvovio.kaigaidpoint.ui.top;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.viewmodel.TopViewModel;
import com.melvovio.kaigaidpoint.extension.TopEventListener;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.ui.CheckMemberActivity;
import com.melvovio.kaigaidpoint.ui.InboxActivity;
import com.melvovio.kaigaidpoint.ui.SettingActivity;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;

import java.lang.ref.WeakReference;

/**
 * トップ画面（Alpha）を構成するコンポーネントのうちメニューに関わる処理を行う
 */
public class TopMenuAlpha {

    // layoutInflater
    private final LayoutInflater layoutInflater;

    // トップ画面のイベントを通知するリスナー
    private final TopEventListener topEventListener;

    // view
    private final View view;

    // model
    private final TopViewModel model;

    // ポイント表示エリアのレイアウト
    private ConstraintLayout pointAreaConstraintLayout;

    // 親Activity（弱参照）
    private final WeakReference<Activity> weakActivity;

    /**
     * コンストラクタ
     */
    public TopMenuAlpha(LayoutInflater layoutInflater, View view, TopViewModel model, Activity activity, TopEventListener listener) {
        this.layoutInflater = layoutInflater;
        this.view = view;
        this.model = model;
        // The Activity is held weakly; handlers and preference reads go through
        // weakActivity.get().
        this.weakActivity = new WeakReference<>(activity);
        this.topEventListener = listener;
    }

    /**
     * 以下、public methods
     */

    /**
     * 画面を構成
     */
    public void setLayout() {
        // Contextリークを避けるため弱参照を確保する
        WeakReference<TopMenuAlpha> weakTopMenuAlpha = new WeakReference<>(this);
        
        // <<お知らせボタンのImageView取得>>
        ImageView imageviewInbox = this.view.findViewById(R.id.imageview_top_topmenu_alpha_inbox);
        
        // <<クリック時処理を登録>>
        imageviewInbox.setOnClickListener(v -> {
            // Returns without acting once the menu object has been collected.
            TopMenuAlpha topMenuAlpha = weakTopMenuAlpha.get();
            if (topMenuAlpha == null) return;

            Activity activity = topMenuAlpha.weakActivity.get();
            if (activity == null) return;
            
            // The inbox tap is logged with no extra parameters before the view is disabled.
            FirebaseManager.getInstance().logEvent("top_tap_inbox", null);

            // 連打防止のため一時的に無効化
            v.setEnabled(false);

            // 1秒後に元通りに戻す
            new Handler().postDelayed(() -> v.setEnabled(true), 1000L);
            
            // Explicit intent from the current Activity to InboxActivity.
            activity.startActivity(new Intent(
                    activity,
                    InboxActivity.class
            ));
        });

        // <<dpointカードボタンのImageView取得>>
        ImageView imageviewDPointCard = this.view.findViewById(R.id.imageview_top_topmenu_alpha_dpointcard);

        // <<クリック時処理を登録>>
        imageviewDPointCard.setOnClickListener(view -> {
            TopMenuAlpha topMenuAlpha = weakTopMenuAlpha.get();
            if (topMenuAlpha == null) return;

            Activity activity = topMenuAlpha.weakActivity.get();
            if (activity == null) return;

            // 連打防止のため一時的に無効化
            view.setEnabled(false);

            // 1秒後に元通りに戻す
            new Handler().postDelayed(() -> view.setEnabled(true), 1000L);

            // The point card is shown by the listener instead of a new Activity, and no analytics
            // event is logged for this tap.
            topMenuAlpha.topEventListener.showDPointCard();
        });

        // <<設定ボタンのImageView取得>>
        ImageView imageviewSettings = this.view.findViewById(R.id.imageview_top_topmenu_alpha_settings);
        
        // <<クリック時処理を登録>>
        imageviewSettings.setOnClickListener(v -> {
            TopMenuAlpha topMenuAlpha = weakTopMenuAlpha.get();
            if (topMenuAlpha == null) return;
            
            Activity activity = topMenuAlpha.weakActivity.get();
            if (activity == null) return;

            // Settings taps are logged the same way as inbox taps, with no parameters.
            FirebaseManager.getInstance().logEvent("top_tap_setting", null);
            
            // 連打防止のため一時的に無効化
            v.setEnabled(false);
    
            // 1秒後に元通りに戻す
            new Handler().postDelayed(() -> v.setEnabled(true), 1000L);
            
            // Explicit intent to SettingActivity, started only while the Activity is still alive.
            activity.startActivity(new Intent(
                    activity,
                    SettingActivity.class
            ));
        });
        
        // <<ポイント表示エリアを初期化>>
        this.setTopMenuAlphaPointArea();
    }

    /**
     * dPointの再表示
     */
    public void updateDPoint() {
        // Rebuilding the area re-reads the login state and the saved point value, and a new reload
        // button gets a fresh listener if the fetch flag is still false.
        setTopMenuAlphaPointArea();

        // Looked up after the rebuild so it finds the current button; the null check covers a
        // layout with no reload button.
        ConstraintLayout reloadButton = view.findViewById(R.id.constraintlayout_top_topmenu_reload);

        if (reloadButton != null) {
            // Undoes the disable done by the reload button's click handler, which has no timer of
            // its own.
            reloadButton.setEnabled(true);
        }
    }

    /**
     * 以下、private methods
     */

    /**
     * 以下、setTopMenuAlphaPointArea関連
     */

    /**
     * ポイント表示エリアを初期化
     */
    private void setTopMenuAlphaPointArea() {
        // <<ポイント表示エリアのlayoutを取得>>
        this.pointAreaConstraintLayout = this.view.findViewById(R.id.constraintlayout_top_topmenu_pointdisplay);

        // <<インフレート前に一度削除させる>>
        this.pointAreaConstraintLayout.removeAllViews();

        // <<Loginしているかを確認>>
        if (TextUtils.isEmpty(PreferencesUtil.getAuthCookie(this.weakActivity.get()))) {
            // <<login前のレイアウトを適用>>
            this.setTopMenuAlphaPointAreaLogout();
        } else {
            // <<login後のレイアウトを適用>>
            this.setTopMenuAlphaPointAreaLogin();
        }
    }

    /**
     * ポイント表示エリア_login
     */
    private void setTopMenuAlphaPointAreaLogin() {
        // <<layout_top_topmenu_pointdisplay_login.xmlをインフレート>>
        this.layoutInflater.inflate(
                R.layout.layout_top_topmenu_pointdisplay_login,
                this.pointAreaConstraintLayout
        );

        // Both steps need the views from the logged-in layout, so they must follow the inflate
        // above.
        this.setDPoint();
        this.setReloadButton();
    }

    /**
     * Shows the point string saved in preferences as it is; nothing is fetched here.
     */
    private void setDPoint() {
        // 保存済みのdポイントを取得
        String point = PreferencesUtil.getDPoint(this.weakActivity.get());

        // <<@id/textview_top_topmenu_pointにポイントを表示>>
        TextView textView = this.view.findViewById(R.id.textview_top_topmenu_point);
        // The text view comes from the logged-in layout inflated just before this call.
        textView.setText(point);
    }

    /**
     * Shows the reload button only when the stored fetch flag reports the last point fetch as
     * unsuccessful.
     */
    private void setReloadButton() {
        // <<ポイント再表示ボタンのlayoutを取得>>
        ConstraintLayout reloadButton = this.view.findViewById(R.id.constraintlayout_top_topmenu_reload);
        // Hidden first, so a successful fetch leaves no reload button visible.
        reloadButton.setVisibility(View.GONE);

        // <<uw-1004APIが成功しなかった場合、ポイント再表示ボタンを表示>>
        if (!PreferencesUtil.getUw1004IsSuccessful(weakActivity.get())) {
            reloadButton.setVisibility(View.VISIBLE);

            // Unlike the menu icons, this button stays disabled after a tap until updateDPoint
            // re-enables it.
            reloadButton.setOnClickListener(view -> {
                FirebaseManager.getInstance().logEvent("top_tap_point_refresh", null);

                view.setEnabled(false);

                // The refresh request names the TOP view as its source.
                this.topEventListener.refreshDPoint(Constants.VIEW_NAME.TOP);
            });
        }
    }

    /**
     * ポイント表示エリア_logout
     */
    private void setTopMenuAlphaPointAreaLogout() {
        // <<layout_top_topmenu_pointdisplay_logout.xmlをインフレート>>
        this.layoutInflater.inflate(
                R.layout.layout_top_topmenu_pointdisplay_logout,
                this.pointAreaConstraintLayout
        );
        
        // Contextリークを避けるため弱参照を確保する
        WeakReference<TopMenuAlpha> weakTopMenuAlpha = new WeakReference<>(this);
        
        // <<残高確認をタップした際の処理>>
        ConstraintLayout showBalance = this.view.findViewById(R.id.constraintlayout_top_topmenu_pointdisplay_showdpointbalance);
        // Listener holds this object weakly, checked together with the Activity before acting.
        showBalance.setOnClickListener(view -> {
            TopMenuAlpha topMenuAlpha = weakTopMenuAlpha.get();
            if (topMenuAlpha == null) return;

            Activity activity = topMenuAlpha.weakActivity.get();
            if (activity == null) return;
            
            FirebaseManager.getInstance().logEvent("top_tap_show_point", null);
    
            // 連打防止のため一時的に無効化
            view.setEnabled(false);
    
            // 1秒後に元通りに戻す
            new Handler().postDelayed(() -> view.setEnabled(true), 1000L);
    
            Intent intent = new Intent(activity, CheckMemberActivity.class);
            // The intent carries the fixed transitionTarget extra for CheckMemberActivity.
            intent.putExtra("transitionTarget", 6);
            activity.startActivity(intent);
        });
    }
}
