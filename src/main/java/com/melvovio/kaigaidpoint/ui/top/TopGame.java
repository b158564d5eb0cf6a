/*
 * Shows the game banner on the top screen from the GameApp held in TopViewModel. execute clears
 * the game container, reads the current value and inflates layout_top_game only when that value
 * has a non-null id; otherwise the area stays empty. The image's click handler logs the tap and
 * disables the image for one second. It then either asks the TopEventListener to open the game
 * screen or opens the link in the shared WebView, depending on the link's prefix.
 */
package com.melvovio.kaigaidpoint.ui.top;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.GameApp;
import com.melvovio.kaigaidpoint.data.viewmodel.TopViewModel;
import com.melvovio.kaigaidpoint.extension.TopEventListener;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.util.ImageCache;
import com.melvovio.kaigaidpoint.util.StartActivityUtil;

import java.lang.ref.WeakReference;

/**
 * トップ画面を構成するコンポーネントのうちゲームに関わる処理を行う
 */
public class TopGame {

    // layoutInflater
    private final LayoutInflater layoutInflater;

    // view
    private final View view;
    
    // model
    private final TopViewModel model;

    /**
     * Receives navigation requests from the game banner; only clickNavigationGame is called here.
     */
    private final TopEventListener topEventListener;

    // メインのレイアウトを保持
    private final ConstraintLayout mainConstraintLayout;
    
    // データ
    private GameApp data;

    /**
     * コンストラクタ
     */
    public TopGame(LayoutInflater layoutInflater, View view, TopViewModel model, Activity activity, TopEventListener listener) {
        this.layoutInflater = layoutInflater;
        this.view = view;
        this.model = model;
        this.topEventListener = listener;
        // The container is found once from view, and every execute clears and refills this same
        // layout.
        this.mainConstraintLayout = view.findViewById(R.id.constraintlayout_top_game);
    }

    /**
     * 以下、public methods
     */

    /**
     * Logic開始
     */
    public void execute() {
        // 画面を初期化
        this.init();
    }

    /**
     * 以下、private methods
     */

    /**
     * 初期化
     */
    private void init() {
        // メインのViewを一旦クリア
        this.mainConstraintLayout.removeAllViews();

        // データをセット
        this.setData();

        // A null id counts as no game to show, and the container stays empty after removeAllViews.
        if (this.data.getId() != null) {
            // データが存在すれば画面にセットする
            this.setLayout();
        }
    }

    /**
     * 以下、setData関連
     */

    /**
     * データをセット
     */
    private void setData() {
        // Read once per execute; init reads data right after this, so the model must hold a
        // GameApp at this point.
        this.data = model.getGame().getValue();
    }

    /**
     * 以下、setLayout関連
     */

    /**
     * インフレート
     */
    private void setLayout() {
        // <<layout_top_game.xmlをインフレート>>
        this.layoutInflater.inflate(
                R.layout.layout_top_game,
                this.mainConstraintLayout
        );

        this.setImage();
    }

    /**
     * 画像をセット
     */
    private void setImage() {
        // <<ImageViewを取得>>
        ImageView imageView = this.view.findViewById(R.id.imageview_top_game);

        // <<layout_top_game.xmlのImageViewに画像を参照して表示させる>>
        String thumbnailImageUrl = this.data.getThumbnailImageUrl();

        ImageCache.getInstance().load(thumbnailImageUrl, imageView);

        // The click listener holds this object only weakly and does nothing once the TopGame has
        // been collected.
        WeakReference<TopGame> weakTopGame = new WeakReference<>(this);

        imageView.setOnClickListener(v -> {
            TopGame topGame = weakTopGame.get();

            if (topGame == null) {
                return;
            }

            FirebaseManager.getInstance().logEventWithId("top_tap_games_banner", topGame.data.getId());

            // Disabling first blocks repeated taps, and the Handler re-enables the image 1000 ms
            // later on the UI thread.
            v.setEnabled(false);
            new Handler().postDelayed(() -> v.setEnabled(true), 1000L);

            // Links that start with the fixed game URL prefix open the app's own game screen
            // through the listener; every other link opens in the WebView tagged GAME_DETAIL.
            if (topGame.data.getLink().startsWith("https://d-members.com/app/game")) {
                // ゲーム画面を起動
                topGame.topEventListener.clickNavigationGame();
            } else {
                // ウェブページを表示
                new StartActivityUtil(v.getContext()).webViewCommon(this.data.getLink(), this.data.getCaptionTitle(), Constants.VIEW_NAME.GAME_DETAIL);
            }
        });
    }
}
