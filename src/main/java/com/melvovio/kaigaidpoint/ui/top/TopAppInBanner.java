/*
 * Fills the in-app banner area of the top screen from the view model's current banner list. The
 * constructor inflates the container layout into the given view. execute clears the content area
 * and rebuilds it, either as a single default banner image when the list is empty or as a
 * ViewPager2 paged by AppInBannerAdapter. The list is read once per execute call from the LiveData
 * value, so later changes need another execute.
 */
package com.melvovio.kaigaidpoint.ui.top;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.AppInBannerApp;
import com.melvovio.kaigaidpoint.data.viewmodel.TopViewModel;
import com.melvovio.kaigaidpoint.extension.TopEventListener;
import com.melvovio.kaigaidpoint.ui.adapter.top.AppInBannerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * コンテンツバナー
 */
public class TopAppInBanner {

    // レスポンスデータ
    private List<AppInBannerApp> dataList;

    // コンテキスト関連
    private final LayoutInflater layoutInflater;
    /**
     * The root for every findViewById here, so the looked-up ids must exist under it after
     * inflation.
     */
    private final View view;

    // ViewModel
    private final TopViewModel model;

    // ConstraintLayouts
    private final ConstraintLayout mainConstraintLayout;

    // リスナ
    private final TopEventListener topEventListener;

    public TopAppInBanner(LayoutInflater layoutInflater, View view, TopViewModel model, Activity activity, TopEventListener topEventListener) {

        this.layoutInflater = layoutInflater;
        this.view = view;
        this.model = model;
        this.topEventListener = topEventListener;

        // ConstraintLayout
        layoutInflater.inflate(R.layout.layout_top_appinbanner, view.findViewById(R.id.constraintlayout_top_appinbanner));
        mainConstraintLayout = view.findViewById(R.id.constraintlayout_top_appinbanner_content);
    }

    /**
     * 関数の実行
     */
    public void execute() {
        init();
    }

    /**
     * 初期化処理
     */
    private void init() {
        // Clearing first lets execute be called again without stacking a second copy of the banner
        // layouts.
        mainConstraintLayout.removeAllViews();

        // データセット
        setData();

        if(dataList.size() == 0) setLayoutTypeDefault();
        else setLayoutTypeCommon();
    }

    /**
     * データをセットする。
     */
    private void setData() {
        // データセット
        dataList = model.getAppInBanner().getValue();
        // A view model with no value yet is treated as an empty list, which selects the default
        // banner.
        if(dataList == null) {
            dataList = new ArrayList<>();
        }
    }

    /**
     * バナーが0件の場合の処理
     */
    private void setLayoutTypeDefault() {
        // バナーセット、クリックリスナ登録
        layoutInflater.inflate(R.layout.item_top_appinbanner, mainConstraintLayout);
        ImageView imageView = view.findViewById(R.id.imageview_top_appinbanner_item);

        // クリックリスナ登録
        imageView.setOnClickListener((view_) ->  {
            // Disabling the image for 1000 ms ignores repeat taps, so the listener fires at most
            // once per second from this view.
            view_.setEnabled(false);
            new Handler().postDelayed(() -> view_.setEnabled(true), 1000L);
            topEventListener.clickNavigationWifi();
        });
    }

    /**
     * バナーが1件以上の場合の処理
     */
    private void setLayoutTypeCommon() {
        // Bannerセット
        layoutInflater.inflate(R.layout.layout_top_appinbanner_viewpager, mainConstraintLayout);
        setViewPager();
    }

    /**
     * ビューページャーをセットする。
     */
    private void setViewPager() {
        // ViewPager
        ViewPager2 viewPager = view.findViewById(R.id.viewpager_top_appinbanner);
        // The adapter gets the same list and event listener that the default banner path uses.
        viewPager.setAdapter(new AppInBannerAdapter(dataList, topEventListener));
    }
}
