/*
 * Builds the top-of-screen banner inside one container and picks a layout from how many TopApp
 * entries the view model holds. With none it shows a fallback image that opens the coupon list,
 * with one it shows a single clickable image, and with more it shows a swipeable ViewPager2 with
 * tab dots. execute rebuilds the container from scratch on every call. startPaging and stopPaging
 * drive timed auto-scrolling, and they only take effect once the multiple-item layout is present.
 * Click handlers reach this object and its Activity only through weak references, and they do
 * nothing once either is gone.
 */
package com.melvovio.kaigaidpoint.ui.top;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.TopApp;
import com.melvovio.kaigaidpoint.data.viewmodel.TopViewModel;
import com.melvovio.kaigaidpoint.ui.adapter.top.TopBannerAdapter;
import com.melvovio.kaigaidpoint.ui.common.SmoothPagingAnimation;
import com.melvovio.kaigaidpoint.ui.common.SmoothPagingAnimationDirection;
import com.melvovio.kaigaidpoint.util.ImageCache;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.melvovio.kaigaidpoint.util.StartActivityUtil;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class TopTopBanner {
    /**
     * Passed as the delay argument to SmoothPagingAnimation.applyInfinitely in startPaging.
     */
    private static final long SCROLL_DELAY = 5000;

    /**
     * Held weakly so this helper does not keep the Activity alive; every use must cope with get()
     * returning null.
     */
    private final WeakReference<Activity> weakActivity;
    private final LayoutInflater layoutInflater;
    private final View view;
    private final TopViewModel model;
    private final ConstraintLayout mainConstraintLayout;
    /**
     * Timer returned by startPaging; it is null whenever no paging is running.
     */
    private Timer timer;
    /**
     * Snapshot of the model's banner list, replaced on every init and never null after setData.
     */
    private List<TopApp> dataList;

    public TopTopBanner(
            final LayoutInflater layoutInflater,
            final View view,
            final TopViewModel model,
            final Activity activity) {
        this.layoutInflater = layoutInflater;
        this.view = view;
        this.model = model;
        this.weakActivity = new WeakReference<>(activity);

        // Every banner layout is inflated into this container, so it must exist in the supplied
        // view.
        mainConstraintLayout = view.findViewById(R.id.constraintlayout_top_topbanner);
    }

    /**
     * Can be called again after the model's data changes; each call discards the previous banner
     * layout before building a new one.
     */
    public void execute() {
        init();
    }

    public void startPaging() {
        ViewPager2 viewPager2 = view.findViewById(R.id.viewpager_top_topbanner);
        // The pager exists only after the multiple-item layout is inflated, so with zero or one
        // banner this returns without starting a timer.
        if (viewPager2 == null) {
            return;
        }

        TabLayout tabLayout = view.findViewById(R.id.tablayout_top_topbanner);
        if (tabLayout == null) {
            return;
        }

        // The returned timer is kept so that stopPaging can cancel it later.
        timer = SmoothPagingAnimation.applyInfinitely(400, 5000,
                SCROLL_DELAY, SmoothPagingAnimationDirection.forward(), viewPager2, tabLayout);
    }

    public void stopPaging() {
        if (timer == null) {
            return;
        }

        timer.cancel();
        // Clearing the field makes a second stopPaging call a no-op.
        timer = null;
    }

    private void init() {
        // Clearing first stops repeated execute calls from stacking layouts, and it removes old
        // pager views that findViewById would otherwise still find.
        mainConstraintLayout.removeAllViews();

        setData();

        // For example, an empty list gets the default banner, one entry gets the single layout,
        // and three entries get the pager.
        if (dataList.size() == 0) {
            setTopBannerDefault();
        } else if (dataList.size() == 1) {
            setTopBannerSingle(dataList.get(0));
        } else {
            setTopBannerMultiple(dataList);
        }
    }

    private void setData() {
        // getValue is null until the LiveData receives a value; that case is treated as an empty
        // list and produces the default banner.
        List<TopApp> topApps = model.getTop().getValue();
        if (topApps == null) {
            topApps = new ArrayList<>();
        }
        dataList = topApps;
    }

    /**
     * setTopBannerDefault
     */
    private void setTopBannerDefault() {
        // Inflated and attached to the container, so the lookup through view below finds the new
        // image.
        layoutInflater.inflate(R.layout.layout_top_topbanner_single, mainConstraintLayout);

        ImageView imageView = view.findViewById(R.id.imageview_top_topbanner_item);

        // The language is read once at setup, so a tap uses this value even if the preference
        // changes later.
        final Constants.LANGUAGE lang = PreferencesUtil.getLanguage(weakActivity.get());

        final WeakReference<TopTopBanner> weakTopTopBanner = new WeakReference<>(this);

        imageView.setOnClickListener(v -> {

            TopTopBanner topTopBanner = weakTopTopBanner.get();
            if (topTopBanner == null) {
                return;
            }

            Activity activity = topTopBanner.weakActivity.get();
            if (activity == null) {
                return;
            }

            // Disabling the view for 1000 ms keeps rapid repeated taps from opening several
            // screens.
            v.setEnabled(false);
            new Handler().postDelayed(() -> v.setEnabled(true), 1000);

            String url = Constants.getCouponListUrl(lang);
            String title = activity.getResources().getString(R.string.web_title_premium_coupons);
            Constants.VIEW_NAME viewName = Constants.VIEW_NAME.WEB_D_POINT_COUPONS;
            StartActivityUtil startActivityUtil = new StartActivityUtil(activity);
            startActivityUtil.webViewCommon(url, title, viewName);
        });
    }
    /**
     * setTopBannerSingle
     * @param topApp TopApp
     */
    private void setTopBannerSingle(TopApp topApp) {
        layoutInflater.inflate(R.layout.layout_top_topbanner_single, mainConstraintLayout);

        ImageView imageView = view.findViewById(R.id.imageview_top_topbanner_item);
        String imageUrl = topApp.getThumbnailImageUrl();
        // Only the single and multiple layouts load a remote image; the default banner relies on
        // what the layout itself shows.
        ImageCache.getInstance().load(imageUrl, imageView);

        final WeakReference<TopTopBanner> weakTopTopBanner = new WeakReference<>(this);

        String link = topApp.getLink();
        // The destination code picks the tap action. Codes 4 and 2 attach a listener only when
        // link is non-null, code 3 uses the entry's id instead, and any other code leaves the
        // image without a listener.
        switch (topApp.getLinkDestination()) {
            case 4:// 内部(Webview)
                if (link != null) {
                    imageView.setOnClickListener(v -> {

                        TopTopBanner topTopBanner = weakTopTopBanner.get();
                        if (topTopBanner == null) {
                            return;
                        }

                        Activity activity = topTopBanner.weakActivity.get();
                        if (activity == null) {
                            return;
                        }

                        v.setEnabled(false);
                        new Handler().postDelayed(() -> v.setEnabled(true), 1000);

                        Constants.VIEW_NAME viewName = Constants.VIEW_NAME.WEB_TOP_BANNER_DETAIL;
                        StartActivityUtil startActivityUtil = new StartActivityUtil(activity);
                        startActivityUtil.webViewCommon(link, topApp.getCaptionTitle(), viewName);
                    });
                }
                break;
            case 2:// 外部(外部ブラウザ)
                if (link != null) {
                    imageView.setOnClickListener(v -> {

                        TopTopBanner topTopBanner = weakTopTopBanner.get();
                        if (topTopBanner == null) {
                            return;
                        }

                        Activity activity = topTopBanner.weakActivity.get();
                        if (activity == null) {
                            return;
                        }

                        v.setEnabled(false);
                        new Handler().postDelayed(() -> v.setEnabled(true), 1000);

                        // The link is parsed as a URI and handed to whichever activity handles
                        // ACTION_VIEW.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        activity.startActivity(intent);
                    });
                }
                break;
            case 3:// 内部(サービス)
                imageView.setOnClickListener(v -> {

                    TopTopBanner topTopBanner = weakTopTopBanner.get();
                    if (topTopBanner == null) {
                        return;
                    }

                    Activity activity = topTopBanner.weakActivity.get();
                    if (activity == null) {
                        return;
                    }

                    v.setEnabled(false);
                    new Handler().postDelayed(() -> v.setEnabled(true), 1000);

                    String id = topApp.getId();
                    StartActivityUtil startActivityUtil = new StartActivityUtil(activity);
                    startActivityUtil.serviceIntroductionTop(id);
                });
                break;
            default:
                break;
        }
    }

    /**
     * setTopBannerMultiple
     * @param topApps List<TopApp>
     */
    private void setTopBannerMultiple(final List<TopApp> topApps) {
        layoutInflater.inflate(R.layout.layout_top_topbanner_mutiple, mainConstraintLayout);

        // The adapter receives the Activity from the weak reference, which may already be null.
        final TopBannerAdapter topBannerViewHolderAdapter = new TopBannerAdapter(topApps, weakActivity.get());

        ViewPager2 topBannerViewPager = view.findViewById(R.id.viewpager_top_topbanner);
        topBannerViewPager.setAdapter(topBannerViewHolderAdapter);

        final TabLayout topBannerTabLayout = view.findViewById(R.id.tablayout_top_topbanner);

        // Page 1 is treated as the first real banner; the callback below treats page 0 and the
        // page after the last real one as edge pages.
        int secondPosition = 1;
        // Index of the last adapter page, used to hide the matching tab.
        int lastPosition = topBannerViewHolderAdapter.getItemCount() - 1;

        new TabLayoutMediator(topBannerTabLayout, topBannerViewPager, (tab, position) -> {
            if (position == secondPosition) {
                tab.setCustomView(R.layout.view_top_topbanner_tab_selected);
            } else {
                tab.setCustomView(R.layout.view_top_topbanner_tab_default);
            }
        }).attach();

        // The TabLayout's first child holds one view per tab; hiding the first and last keeps the
        // edge pages from showing a dot.
        ViewGroup tabLayout = (ViewGroup) topBannerTabLayout.getChildAt(0);
        tabLayout.getChildAt(0).setVisibility(View.INVISIBLE);
        tabLayout.getChildAt(lastPosition).setVisibility(View.INVISIBLE);

        // The pager starts on the first real banner without animation, which matches the tab
        // marked selected above.
        topBannerViewPager.setCurrentItem(secondPosition, false);

        topBannerViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            // A value of -1 means no jump is pending.
            private int realPosition = -1;

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                int adapterItemCount = topBannerViewHolderAdapter.getRealItemCount();
                // With 3 real banners, selecting page 0 queues a jump to page 3, and selecting
                // page 4 queues a jump to page 1. The jump waits for the idle state so the swipe
                // animation finishes first.
                if (position == 0) {
                    realPosition = adapterItemCount;
                } else if (position == adapterItemCount + 1) {
                    realPosition = 1;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    if (realPosition >= 0) {
                        topBannerViewPager.setCurrentItem(realPosition, false);
                        realPosition = -1;
                    }
                }

                // Tab views are refreshed on every scroll-state change, not only when the pager
                // goes idle.
                updateTopBannerTab(topBannerTabLayout);
            }
        });
    }

    /**
     * updateTopBannerTab
     * @param tabLayout TabLayout
     */
    private void updateTopBannerTab(final TabLayout tabLayout) {
        // Every tab is redrawn, including the hidden edge tabs.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            TabLayout.Tab tab = tabLayout.getTabAt(i);

            // The custom view is cleared before a new one is set, so each tab gets the layout that
            // matches its current selection state.
            tab.setCustomView(null);

            if(tab.isSelected()) {
                tab.setCustomView(R.layout.view_top_topbanner_tab_selected);
            } else {
                tab.setCustomView(R.layout.view_top_topbanner_tab_default);
            }
        }
    }
}
