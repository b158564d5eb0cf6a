/*
 * Builds the services section of the top screen from the service list held in TopViewModel.
 * execute clears the service container, reads the list once and chooses a layout by size. No
 * services leaves the area empty, one service gets a single image with a shared tap handler, and
 * two or more get a horizontal snapping RecyclerView. Both layouts have a see-all control that
 * logs the tap, disables itself for one second and asks the TopEventListener to navigate through
 * clickNavigationPoint.
 */
package com.melvovio.kaigaidpoint.ui.top;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.ServiceApp;
import com.melvovio.kaigaidpoint.data.viewmodel.TopViewModel;
import com.melvovio.kaigaidpoint.extension.TopEventListener;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.ui.adapter.top.ServiceAdapter;
import com.melvovio.kaigaidpoint.ui.adapter.top.ServiceOnClickListener;
import com.melvovio.kaigaidpoint.util.ImageCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * トップ画面を構成するコンポーネントのうちサービスに関わる処理を行う
 */
public class TopService {
    
    // layoutInflater
    private final LayoutInflater layoutInflater;
    
    // view
    private final View view;
    
    // model
    private final TopViewModel model;
    
    /**
     * Receives the see-all navigation request; only clickNavigationPoint is called here.
     */
    private final TopEventListener topEventListener;
    
    // メインのレイアウトを保持
    private final ConstraintLayout mainConstraintLayout;
    
    // 親FragmentActivity（弱参照）
    private final WeakReference<FragmentActivity> weakFragmentActivity;

    // サービスが1件のときのView
    private ImageView imageView;
    
    // サービス
    private List<ServiceApp> dataList;

    /**
     * コンストラクタ
     */
    public TopService(LayoutInflater layoutInflater, View view, TopViewModel model, FragmentActivity fragmentActivity, TopEventListener topEventListener) {
        this.layoutInflater = layoutInflater;
        this.view = view;
        this.model = model;
        // The FragmentActivity is held weakly and supplies the context for the carousel's layout
        // manager.
        this.weakFragmentActivity = new WeakReference<>(fragmentActivity);
        this.topEventListener = topEventListener;
        // The container is found once from view, and every execute clears and refills this same
        // layout.
        this.mainConstraintLayout = view.findViewById(R.id.constraintlayout_top_service);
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

        // Example: 0 services leave the container empty after removeAllViews, 1 shows a single
        // image, and 2 or more use the carousel.
        if (this.dataList.size() == 1) {
            // サービスが1件の場合
            this.setServiceSingle(this.dataList.get(0));
        } else if (this.dataList.size() > 1) {
            // サービスが複数件の場合はRecyclerViewで表示
            this.setServiceMultiple(this.dataList);
        }
    }

    /**
     * 以下、setData関連
     */

    /**
     * データをセット
     */
    private void setData() {
        // Takes the LiveData's current value once, so later changes show only after execute runs
        // again.
        this.dataList = model.getService().getValue();
        
        // A missing value becomes an empty list, which leaves the section blank instead of failing
        // the size checks.
        if (this.dataList == null) {
            this.dataList = new ArrayList<>();
        }
    }

    /**
     * 以下、setService関連
     */

    /**
     * サービス（一個）
     */
    private void setServiceSingle(ServiceApp serviceApp) {
        // <<includeからImageViewのインフレート>>
        this.layoutInflater.inflate(
                R.layout.layout_top_service_single,
                this.mainConstraintLayout
        );
        
        // タップ時処理を記述する
        // 「すべて見る」をタップ
        WeakReference<TopService> weakTopService = new WeakReference<>(this);
        // The see-all layout only exists after layout_top_service_single has been inflated above.
        ConstraintLayout singleSeeAll = this.view.findViewById(R.id.constraintlayout_top_service_single_seeall);
        singleSeeAll.setOnClickListener((View singleSeeAllView) -> {
            TopService topService = weakTopService.get();
            if (topService == null) return;
    
            // Logs the tap and disables the view for one second before navigating.
            topService.onClickSeeAll(singleSeeAllView);
            
            // The listener is reached through this object's field, not the weakly held reference.
            topEventListener.clickNavigationPoint();
        });
        
        // The single image view comes from the just-inflated layout and is kept in the imageView
        // field.
        this.imageView = this.view.findViewById(R.id.imageview_top_service_item_single);
        // The thumbnail is loaded through the shared ImageCache instance into the single image.
        ImageCache.getInstance().load(
                serviceApp.getThumbnailImageUrl(),
                this.imageView
        );
        
        // サービスのタップ時イベントを設定する
        ServiceOnClickListener.apply(this.imageView, serviceApp, "top_tap_service_banner");
    }

    /**
     * サービス（複数）
     */
    private void setServiceMultiple(List<ServiceApp> serviceAppList) {
        // <<includeからRecyclerViewのインフレート>>
        this.layoutInflater.inflate(
                R.layout.layout_top_service_multiple,
                this.mainConstraintLayout
        );

        // <<RecyclerViewの取得>>
        RecyclerView recyclerView = this.view.findViewById(R.id.recyclerview_top_service);

        // <<横スクロールにする>>
        recyclerView.setLayoutManager(new LinearLayoutManager(
                this.weakFragmentActivity.get(),
                LinearLayoutManager.HORIZONTAL,
                false
        ));

        // <<NestedScrollを無効にする>>
        recyclerView.setNestedScrollingEnabled(false);

        // <<Adapterの設定>>
        ServiceAdapter serviceAdapter = new ServiceAdapter(serviceAppList);
        // The adapter receives the same list read in setData.
        recyclerView.setAdapter(serviceAdapter);

        // <<SnapHelperをセットしてスクロール1個分に制限する>>
        SnapHelper snapHelper = new LinearSnapHelper();
        // LinearSnapHelper settles the scroll on the item nearest the centre.
        snapHelper.attachToRecyclerView(recyclerView);
        
        // 「すべて見る」をタップ
        WeakReference<TopService> weakTopService = new WeakReference<>(this);
        // The multiple layout has its own see-all control with a separate id from the single
        // layout.
        ConstraintLayout multipleSeeAll = this.view.findViewById(R.id.constraintlayout_top_service_multiple_seeall);
        multipleSeeAll.setOnClickListener((View multipleSeeAllView) -> {
            TopService topService = weakTopService.get();
            if (topService == null) return;
    
            // Same logging and one-second disable as the single layout's see-all.
            topService.onClickSeeAll(multipleSeeAllView);
            
            topEventListener.clickNavigationPoint();
        });
    }
    
    /**
     * すべて見るタップ時イベント
     * @param view view
     */
    private void onClickSeeAll(View view) {
        // One event name is used for both layouts, so the log doesn't show which see-all was
        // tapped.
        FirebaseManager.getInstance().logEvent("top_tap_service_see_all", null);
    
        // 連打防止のため一時的に無効化
        view.setEnabled(false);
    
        // 1秒後に元通りに戻す
        new Handler().postDelayed(
                () -> view.setEnabled(true),
                1000L
        );
    }
}
