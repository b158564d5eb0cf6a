/*
 * Builds the banner area of the top screen from the banner list held in TopViewModel. execute
 * clears the banner container, reads the list once and picks a layout by its size: an empty list
 * gets the horizontal RecyclerView with a default adapter, one banner gets a single ImageView, and
 * two or more get the same RecyclerView fed with the list. For a single banner, its link
 * destination code picks a click handler that opens the browser, a service introduction or the
 * in-app WebView. Each handler checks both weak references, then logs the tap and disables the
 * image for one second before it navigates.
 */
package com.melvovio.kaigaidpoint.ui.top;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.BannerApp;
import com.melvovio.kaigaidpoint.data.viewmodel.TopViewModel;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.ui.adapter.top.BannerAdapter;
import com.melvovio.kaigaidpoint.ui.adapter.top.BannerDefaultAdapter;
import com.melvovio.kaigaidpoint.util.ImageCache;
import com.melvovio.kaigaidpoint.util.StartActivityUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * トップ画面を構成するコンポーネントのうちバナーに関わる処理を行う
 */
public class TopBanner {
    
    // layoutInflater
    private final LayoutInflater layoutInflater;
    
    // view
    private final View view;
    
    // model
    private final TopViewModel model;
    
    // メインのレイアウトを保持
    private final ConstraintLayout mainConstraintLayout;
    
    // 親Activity（弱参照）
    private final WeakReference<Activity> weakActivity;
    
    // バナーが1件のときに使用
    private BannerApp data;
    
    // バナーリスト
    private List<BannerApp> dataList;
    
    // バナーが1件のときのView
    private ImageView imageView;
    
    /**
     * コンストラクタ
     */
    public TopBanner(LayoutInflater layoutInflater, View view, TopViewModel model, Activity activity) {
        // The container is looked up once here, so view must already contain
        // constraintlayout_top_banner; every later execute clears and refills this same container.
        this.layoutInflater = layoutInflater;
        this.view = view;
        this.model = model;
        // The Activity is held through a WeakReference, and each click handler returns early once
        // it has been collected.
        this.weakActivity = new WeakReference<>(activity);
        this.mainConstraintLayout = view.findViewById(R.id.constraintlayout_top_banner);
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
    
        // Layout chosen by list size, e.g. 0 banners gives the default carousel, 1 gives a single
        // image built from dataList.get(0), and 3 give a carousel of all three.
        if (this.dataList.size() == 0) {
            // typeDefault
            this.setLayoutTypeDefault();
        } else if (this.dataList.size() == 1) {
            // typeSingle
            this.data = this.dataList.get(0);
            // data must be set before this call, which reads its image URL and link destination;
            // the click handlers later read its link, id and caption from it too.
            this.setLayoutTypeSingle();
        } else {
            // typeMultiple
            this.setLayoutTypeMultiple();
        }
    }
    
    /**
     * 以下、setData関連
     */
    
    /**
     * データをセット
     */
    private void setData() {
        // Takes the LiveData's current value once, so later changes to the banner list show only
        // after execute runs again.
        this.dataList = model.getBanner().getValue();
    
        // A missing value is turned into an empty list so the size checks in init can run and the
        // default carousel is shown.
        if (this.dataList == null) {
            this.dataList = new ArrayList<>();
        }
    }
    
    /**
     * 以下、setLayoutType関連
     */
    
    /**
     * typeDefault
     */
    private void setLayoutTypeDefault() {
        // <<includeからRecyclerViewのインフレート>>
        this.layoutInflater.inflate(
                R.layout.layout_top_banner_multiple,
                this.mainConstraintLayout
        );
        
        // Inflation must come first: recyclerview_top_banner can only be found in view once
        // layout_top_banner_multiple has been added to the container.
        setTypeDefaultRecyclerView();
    }
    
    /**
     * typeDefaultのRecyclerView
     */
    private void setTypeDefaultRecyclerView() {
        // <<RecyclerViewの取得>>
        RecyclerView recyclerView = this.view.findViewById(R.id.recyclerview_top_banner);
        
        // <<横スクロールにする>>
        recyclerView.setLayoutManager(new LinearLayoutManager(
                this.weakActivity.get(),
                LinearLayoutManager.HORIZONTAL,
                false
        ));
        
        // <<NestedScrollを無効にする>>
        recyclerView.setNestedScrollingEnabled(false);
        
        // <<Adapterの設定>>
        BannerDefaultAdapter adapter = new BannerDefaultAdapter();
        // The default adapter is given no banner list, so what it shows comes from the adapter
        // itself.
        recyclerView.setAdapter(adapter);
        
        // <<SnapHelperをセットしてスクロール1個分に制限する>>
        SnapHelper snapHelper = new LinearSnapHelper();
        // LinearSnapHelper settles the scroll on the item nearest the centre after a fling or
        // drag.
        snapHelper.attachToRecyclerView(recyclerView);
    }
    
    /**
     * typeSingle
     */
    private void setLayoutTypeSingle() {
        // <<includeからImageViewのインフレート>>
        this.layoutInflater.inflate(
                R.layout.layout_top_banner_single,
                this.mainConstraintLayout
        );
        
        // <<バナーに画像を参照して表示させる>>
        this.imageView = this.view.findViewById(R.id.imageview_top_banner_item_single);
        // The thumbnail is loaded through the shared ImageCache instance straight into the single
        // ImageView.
        ImageCache.getInstance().load(
                this.data.getThumbnailImageUrl(),
                this.imageView
        );
        
        // <<filedLinkDestinationの種類によって表現を変える>>
        int linkDestinationType = this.data.getLinkDestination();
        
        // Only codes 2, 3 and 4 attach a click listener; any other value leaves the single banner
        // showing but doing nothing when tapped.
        switch (linkDestinationType) {
            case 2:
                // ブラウザで表示
                setViewTypeBeta();
                break;
                
            case 3:
                // サービス紹介を表示
                setViewTypeGamma();
                break;
                
            case 4:
                // アプリ内WebViewでページを表示
                setViewTypeDelta();
                break;
        }
    }
    
    /**
     * 以下、setLayoutTypeSingleのsetViewType関連
     */
    
    /**
     * ブラウザ表示
     */
    private void setViewTypeBeta() {
        // The listener holds this object only weakly, so it returns without acting once the
        // TopBanner has been collected.
        WeakReference<TopBanner> weakTopBanner = new WeakReference<>(this);
        
        this.imageView.setOnClickListener((View imageViewView) -> {
            TopBanner topBanner = weakTopBanner.get();
            if (topBanner == null) return;
            
            Activity activity = topBanner.weakActivity.get();
            if (activity == null) return;
    
            // Logging and disabling happen before the screen change so the tap is recorded and a
            // second tap within one second is ignored.
            topBanner.onClickBanner(imageViewView);
            
            // ACTION_VIEW with the banner's link as a URI lets the system pick the app that
            // handles it, typically a browser for a web link.
            activity.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(topBanner.data.getLink())
            ));
        });
    }
    
    /**
     * サービス紹介を表示
     */
    private void setViewTypeGamma() {
        WeakReference<TopBanner> weakTopBanner = new WeakReference<>(this);
        
        this.imageView.setOnClickListener((View imageViewView) -> {
            TopBanner topBanner = weakTopBanner.get();
            if (topBanner == null) return;
    
            Activity activity = topBanner.weakActivity.get();
            if (activity == null) return;
            
            topBanner.onClickBanner(imageViewView);
            
            // The banner's own id is passed as the service app id to the service introduction
            // screen.
            String serviceAppId = topBanner.data.getId();
    
            new StartActivityUtil(activity).serviceIntroductionBanner(serviceAppId);
        });
    }
    
    /**
     * アプリ内WebViewでページを表示
     */
    private void setViewTypeDelta() {
        WeakReference<TopBanner> weakTopBanner = new WeakReference<>(this);
        
        this.imageView.setOnClickListener((View imageViewView) -> {
            TopBanner topBanner = weakTopBanner.get();
            if (topBanner == null) return;
    
            Activity activity = topBanner.weakActivity.get();
            if (activity == null) return;
            
            topBanner.onClickBanner(imageViewView);
    
            String url = topBanner.data.getLink();
            String title = topBanner.data.getCaptionTitle();
    
            // Opens the shared WebView screen with the banner link as URL and its caption as
            // title, tagged with the WEB_DEFAULT view name.
            new StartActivityUtil(activity).webViewCommon(url, title, Constants.VIEW_NAME.WEB_DEFAULT);
        });
    }
    
    /**
     * typeMultiple
     */
    private void setLayoutTypeMultiple() {
        // <<includeからRecyclerViewのインフレート>>
        this.layoutInflater.inflate(
                R.layout.layout_top_banner_multiple,
                this.mainConstraintLayout
        );
        
        // As in the default case, the RecyclerView only exists in view after the multiple layout
        // has been inflated above.
        this.setTypeMultipleRecyclerView();
    }
    
    /**
     * typeMultipleのRecyclerView
     */
    private void setTypeMultipleRecyclerView() {
        // <<RecyclerViewの取得>>
        RecyclerView recyclerView = this.view.findViewById(R.id.recyclerview_top_banner);
        
        // <<横スクロールにする>>
        recyclerView.setLayoutManager(new LinearLayoutManager(
                this.weakActivity.get(),
                LinearLayoutManager.HORIZONTAL,
                false
        ));
        
        // <<NestedScrollを無効にする>>
        recyclerView.setNestedScrollingEnabled(false);
        
        // <<Adapterの設定>>
        BannerAdapter adapter = new BannerAdapter(this.dataList);
        // Unlike the default case, this adapter receives dataList itself, so it shows the banners
        // read in setData.
        recyclerView.setAdapter(adapter);
    
        // <<SnapHelperをセットしてスクロール1個分に制限する>>
        SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
    }
    
    /**
     * バナータップ時イベント
     * @param view view
     */
    private void onClickBanner(View view) {
        // The tap is logged with the single banner's id, so this method depends on data having
        // been set in init. new Handler() binds to the looper of the calling thread, the UI thread
        // for click events, so the view is re-enabled there 1000 ms later.
        FirebaseManager.getInstance().logEventWithId("top_tap_banner", this.data.getId());
        
        // 連打防止のため一時的に無効化
        view.setEnabled(false);
        
        // 1秒後に元通りに戻す
        new Handler().postDelayed(
                () -> view.setEnabled(true),
                1000L
        );
    }
}
