/*
 * Shows or hides the second top menu as the top screen scrolls. setLayout installs a scroll
 * listener on the nested scroll view, and on every scroll change setTopMenuBeta updates the menu's
 * visibility around a scroll offset of 560. It then attaches the inbox, point card and settings
 * click handlers again. The handlers hold this object weakly and disable their view for one second
 * after a tap.
 */
package com.melvovio.kaigaidpoint.ui.top;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.viewmodel.TopViewModel;
import com.melvovio.kaigaidpoint.extension.TopEventListener;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.ui.InboxActivity;
import com.melvovio.kaigaidpoint.ui.SettingActivity;

import java.lang.ref.WeakReference;

/**
 * トップ画面（Beta）を構成するコンポーネントのうちメニューに関わる処理を行う
 */
public class TopMenuBeta {

    // layoutInflater
    private final LayoutInflater layoutInflater;

    // トップ画面のイベントを通知するリスナー
    private final TopEventListener topEventListener;

    // view
    private final View view;

    // model
    private final TopViewModel model;

    // 親Activity（弱参照）
    private final WeakReference<Activity> weakActivity;

    /**
     * コンストラクタ
     */
    public TopMenuBeta(LayoutInflater layoutInflater, View view, TopViewModel model, Activity activity, TopEventListener listener) {
        this.layoutInflater = layoutInflater;
        this.view = view;
        this.model = model;
        // The Activity is held weakly, and the inbox and settings handlers return early once it
        // has been collected.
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
        // <<スクロール位置に応じてメニューを切り替えるためのリスナー>>
        this.setScrollChangeListener();
    }

    /**
     * 以下、private methods
     */

    /**
     * スクロール位置に応じてメニューを切り替えるためのリスナーをセット
     */
    private void setScrollChangeListener() {
        // <<ネストされたスクロールビューのLayoutを取得>>
        NestedScrollView nestedScrollView = this.view.findViewById(R.id.nestedscrollview_top);
        
        // スクロール量（Y軸）が変化したことを検知するリスナーをセットする
        nestedScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
        
            // This anonymous listener refers to the enclosing TopMenuBeta, so it keeps it alive as
            // long as the scroll view holds the listener.
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Only the vertical offset is used, and it is passed on for every scroll event.
                setTopMenuBeta(scrollY);
            }
        });
    }
    
    /**
     * スクロール位置に応じてメニューを表示・非表示にする
     */
    private void setTopMenuBeta(int scrollY) {
        // <<Beta版メニューのViewを取得>>
        View topMenuBeta = this.view.findViewById(R.id.include_top_topmenu_beta);

        // <<境界線（560）より上ならViewを消す。下ならViewを出す>>
        if (topMenuBeta.getVisibility() == View.VISIBLE) {
            // <<Viewを消す>>
            if (scrollY < 560) {
                // Worked example: a visible menu stays visible at scrollY 600 and is hidden at
                // 559; at exactly 560 neither branch changes anything. A menu set to GONE matches
                // neither branch and is never changed here.
                topMenuBeta.setVisibility(View.INVISIBLE);
            }
        } else if (topMenuBeta.getVisibility() == View.INVISIBLE) {
            // <<Viewを出す>>
            if (scrollY > 560) {
                // A hidden menu reappears only once scrollY passes 560, e.g. at 561, so small
                // moves around the threshold don't toggle it each event.
                topMenuBeta.setVisibility(View.VISIBLE);
            }
        }

        // Contextリークを避けるため弱参照を確保する
        WeakReference<TopMenuBeta> weakTopMenuBeta = new WeakReference<>(this);

        // <<お知らせボタンのLayout取得>>
        ConstraintLayout inbox = this.view.findViewById(R.id.constraintlayout_top_topmenu_beta_inbox);

        // <<クリック時処理を登録>>
        inbox.setOnClickListener(view -> {
            // Returns without acting once the menu object has been collected.
            TopMenuBeta topMenuBeta1 = weakTopMenuBeta.get();
            if (topMenuBeta1 == null) return;

            Activity activity = topMenuBeta1.weakActivity.get();
            if (activity == null) return;
    
            // The inbox tap is logged with no parameters before the view is disabled.
            FirebaseManager.getInstance().logEvent("top_tap_inbox", null);
            
            // 連打防止のため一時的に無効化
            view.setEnabled(false);
    
            // 1秒後に元通りに戻す
            new Handler().postDelayed(() -> view.setEnabled(true), 1000L);
    
            // Explicit intent to InboxActivity, started only while the Activity is alive.
            activity.startActivity(new Intent(
                    activity,
                    InboxActivity.class
            ));
        });

        // <<dpointカードボタンのLayout取得>>
        ConstraintLayout dPointCard = this.view.findViewById(R.id.constraintlayout_top_topmenu_beta_dpointcard);

        // <<クリック時処理を登録>>
        dPointCard.setOnClickListener(view -> {
            // This handler checks only the menu reference and not the Activity, since it calls the
            // listener instead of starting an Activity.
            TopMenuBeta topMenuBeta1 = weakTopMenuBeta.get();
            if (topMenuBeta1 == null) return;

            // 連打防止のため一時的に無効化
            view.setEnabled(false);
    
            // 1秒後に元通りに戻す
            new Handler().postDelayed(() -> view.setEnabled(true), 1000L);
    
            // The point card is shown by the listener, and no analytics event is logged for this
            // tap.
            topMenuBeta1.topEventListener.showDPointCard();
        });

        // <<設定ボタンのLayout取得>>
        ConstraintLayout settings = this.view.findViewById(R.id.constraintlayout_top_topmenu_beta_settings);
    
        // <<クリック時処理を登録>>
        settings.setOnClickListener(view -> {
            TopMenuBeta topMenuBeta1 = weakTopMenuBeta.get();
            if (topMenuBeta1 == null) return;
    
            Activity activity = topMenuBeta1.weakActivity.get();
            if (activity == null) return;
    
            // Settings taps are logged the same way as inbox taps, with no parameters.
            FirebaseManager.getInstance().logEvent("top_tap_setting", null);
                
            // 連打防止のため一時的に無効化
            view.setEnabled(false);
    
            // 1秒後に元通りに戻す
            new Handler().postDelayed(() -> view.setEnabled(true), 1000L);
                
            // Explicit intent to SettingActivity from the current Activity.
            activity.startActivity(new Intent(
                    activity,
                    SettingActivity.class
            ));
        });
    }

}
