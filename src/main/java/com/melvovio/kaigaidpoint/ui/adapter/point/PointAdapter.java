/*
 * Drives a list of exactly two pages: position 0 is the main points page and position 1 is the
 * exchange page. The view type equals the position, so onCreateViewHolder and onBindViewHolder
 * pick the same layout and holder class for each index, and the casts in onBindViewHolder line up.
 * The main page nests a horizontal two-row grid of service banners built from the list passed in.
 * Both pages wire image buttons that log an analytics event, disable themselves for one second and
 * open a web view with a URL, a title string and a view name.
 */
package com.melvovio.kaigaidpoint.ui.adapter.point;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.ServiceApp;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.melvovio.kaigaidpoint.util.StartActivityUtil;

import java.util.List;

public class PointAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Only read when binding the main page; an empty list hides the service section instead of
     * showing an empty grid.
     */
    private List<ServiceApp> serviceAppList;

    public PointAdapter(List<ServiceApp> serviceAppList) {
        super();
        this.serviceAppList = serviceAppList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;

        switch (viewType) {
            // Exchange page, reached when getItemViewType returns position 1.
            case 1:
                view =  LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.layout_point_exchange, parent, false);
                holder = new PointExchangeViewHolder(view);
                break;
            // Position 0, and any other type, falls through to the main page layout.
            case 0:

            default:
                view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.layout_point_main, parent, false);
                holder = new PointMainViewHolder(view);
                break;

        }

        // Each page fills the RecyclerView in both directions, replacing the inflated layout
        // params, so one page takes the whole visible area.
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Switches on position rather than view type; the two agree because getItemViewType
        // returns the position, so the holder has the class created for that index.
        switch (position) {
            case 1:
                setExchangeView((PointExchangeViewHolder) holder);
                break;
            case 0:
            default:
                setMainView((PointMainViewHolder) holder);
                break;
        }
    }

    private void setMainView(PointMainViewHolder holder) {
        // サービス
        if (this.serviceAppList.size() > 0) {
            holder.service.setVisibility(View.VISIBLE);
            setMainViewService(holder);
        } else {
            holder.service.setVisibility(View.GONE);
        }

        // ストア
        setStore(holder);
        // Dポイントとは
        setAboutDPoint(holder);
    }

    private void setMainViewService(PointMainViewHolder holder) {
        // Horizontal orientation with span 2 lays the banners out in two rows that scroll
        // sideways; a new manager and a new ServiceAdapter are made on every bind of the main
        // page.
        GridLayoutManager mLayoutManager = new GridLayoutManager(holder.serviceRecyclerView.getContext(), 2, GridLayoutManager.HORIZONTAL, false);
        holder.serviceRecyclerView.setLayoutManager(mLayoutManager);
        holder.serviceRecyclerView.setNestedScrollingEnabled(false);
        ServiceAdapter mAdapter = new ServiceAdapter(this.serviceAppList);
        holder.serviceRecyclerView.setAdapter(mAdapter);
    }

    private void setStore(PointMainViewHolder holder) {
        holder.store.setOnClickListener(view -> {
            // FirebaseAnalyticsイベントログ
            FirebaseManager.getInstance().logEvent("points_stores_tap_stores", null);

            // ボタンを連打できないようにする
            view.setEnabled(false);
            // The Handler uses the looper of the clicking thread; after 1000 ms it re-enables the
            // view, so further taps within that second are ignored.
            new Handler().postDelayed(() -> view.setEnabled(true), 1000);

            String url = "https://loyalty.example/global/store/index.html";

            String title = holder.view.getResources().getString(R.string.web_title_member_stores);

            new StartActivityUtil(holder.view.getContext()).webViewCommon(url, title, Constants.VIEW_NAME.WEB_D_POINT_STORES);
        });
    }

    private void setAboutDPoint(PointMainViewHolder holder) {
        holder.coupon.setOnClickListener(view -> {
            // FirebaseAnalyticsイベントログ
            FirebaseManager.getInstance().logEvent("points_stores_tap_coupons", null);

            // ボタンを連打できないようにする
            view.setEnabled(false);
            new Handler().postDelayed(() -> view.setEnabled(true), 1000);

            // The about page URL depends on the language saved in preferences, unlike the fixed
            // store URL above.
            String url = Constants.getAboutDPointUrl(PreferencesUtil.getLanguage(holder.view.getContext()));

            String title = holder.view.getResources().getString(R.string.web_title_what_is_d_point);

            new StartActivityUtil(holder.view.getContext()).webViewCommon(url, title, Constants.VIEW_NAME.WEB_D_POINT_COUPONS);
        });
    }

    private void setExchangeView(PointExchangeViewHolder holder) {
        holder.exchange.setOnClickListener(view -> {
            // FirebaseAnalyticsイベントログ
            FirebaseManager.getInstance().logEvent("points_stores_tap_the1_banner", null);

            // ボタンを連打できないようにする
            view.setEnabled(false);
            new Handler().postDelayed(() -> view.setEnabled(true), 1000);

            String url = "https://loyalty.example/global/cauw/th/t1/index.html";

            // The title comes from the clicked view's context here, while the other buttons read
            // it from holder.view's resources.
            String title = view.getContext().getString(R.string.KDP_053_A_1);

            new StartActivityUtil(holder.view.getContext()).webViewCommon(url,title, Constants.VIEW_NAME.THE1_EXCHANGE);
        });
    }

    @Override
    public int getItemCount() {
        // メイン画面 と 交換所画面で2ページ
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each index its own view type, so a main holder is never
        // recycled into the exchange page, or the reverse.
        return position;
    }

    public static class PointMainViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public View service;
        public RecyclerView serviceRecyclerView;
        public ImageView store;
        public ImageView coupon;

        public PointMainViewHolder(View serviceView) {
            super(serviceView);
            this.view = serviceView;
            // service is the whole include block that setMainView shows or hides, while
            // serviceRecyclerView is the grid inside it.
            this.service = this.view.findViewById(R.id.include_point_main_service);
            this.serviceRecyclerView = this.view.findViewById(R.id.recyclerview_point_service);
            this.store = this.view.findViewById(R.id.imageview_point_main_memberstore_store);
            this.coupon = this.view.findViewById(R.id.imageview_point_main_memberstore_coupon);
        }
    }

    public static class PointExchangeViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public ImageView exchange;

        public PointExchangeViewHolder(View serviceView) {
            super(serviceView);
            this.view = serviceView;
            this.exchange = this.view.findViewById(R.id.imageview_point_exchange);
        }
    }
}
