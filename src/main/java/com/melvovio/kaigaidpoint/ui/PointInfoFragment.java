/*
 * Builds the points screen: a two-tab pager over the service list taken from the activity-scoped
 * TopViewModel, a card button, and a points display that shows a logged-in or logged-out layout
 * depending on whether an auth cookie is stored. The card and reload taps call back into the host
 * through TopEventListener, so the host activity has to implement it. updateDPoint is the public
 * way back in: it re-renders the display from stored preferences and re-enables the reload button
 * that its own tap disables. Each resume reports a screen view to Firebase analytics.
 */
package com.melvovio.kaigaidpoint.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.AppTheme;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.viewmodel.TopViewModel;
import com.melvovio.kaigaidpoint.extension.TopEventListener;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.ui.adapter.point.PointAdapter;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

public class PointInfoFragment extends Fragment {

  /**
   * Root view inflated in onCreateView; every findViewById in the helpers goes through it, so they
   * can only run after onCreateView.
   */
  private View view;

  private TopViewModel model;

  private Activity activity;

  /**
   * Assigned only when the attaching context implements TopEventListener, otherwise it stays null;
   * the card and reload click handlers call it.
   */
  private TopEventListener topEventListener;

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    if (context instanceof TopEventListener) {
      topEventListener = (TopEventListener) context;
    }
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.fragment_main_point, container, false);
    // Scoped to the activity, so this fragment gets the same TopViewModel instance as anything
    // else scoped to that activity.
    model = new ViewModelProvider(requireActivity()).get(TopViewModel.class);
    activity = getActivity();
    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setLayout();
  }

  @Override
  public void onResume() {
    super.onResume();
    FirebaseManager.getInstance().screenView(Constants.VIEW_NAME.POINT_INFO);
  }

  /**
   * Redraws the points display, then re-enables the reload control that setReloadButton's handler
   * disabled; the null check lets this run with a layout that has no reload view.
   */
  public void updateDPoint() {
    // Dポイント更新
    setDPointDisplay();

    // リロードボタン有効化
    ConstraintLayout reload = view.findViewById(R.id.constraintlayout_point_dpoint_reload);
    if (reload != null) reload.setEnabled(true);
  }

  private void setLayout() {
    setMainArea();
    setDPointArea();
    setDPointDisplay();
  }

  private void setMainArea() {
    List serviceList;
    // A null LiveData value is replaced by an empty list, so the adapter never gets null and the
    // pager simply has no pages.
    if (model.getService().getValue() != null) {
      serviceList = model.getService().getValue();
    } else {
      serviceList = new ArrayList<>();
    }

    PointAdapter adapter = new PointAdapter(serviceList);
    ViewPager2 viewPager = view.findViewById(R.id.viewpager_point);
    viewPager.setAdapter(adapter);
    // Swiping is off, so the page changes only through tab selection.
    viewPager.setUserInputEnabled(false);

    TabLayout tabLayout = view.findViewById(R.id.tablayout_point);
    // The mediator creates one tab per adapter page; positions 0 and 1 get custom views, any later
    // position keeps a default tab.
    TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
      switch (position) {
        case 0:
          tab.setCustomView(R.layout.view_point_tab_earn);
          break;
        case 1:
          tab.setCustomView(R.layout.view_point_tab_exchange);
          break;
      }
    });
    mediator.attach();

    // Logs a distinct analytics event for tabs 0 and 1 only, then moves the pager to the selected
    // tab.
    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        switch (tab.getPosition()) {
          case 0:
            FirebaseManager.getInstance().logEvent("points_stores_tap_earn_use_tab", null);
            break;
          case 1:
            FirebaseManager.getInstance().logEvent("points_stores_tap_exchange_tab", null);
            break;
        }
        viewPager.setCurrentItem(tab.getPosition());
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {

      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {

      }
    });
  }

  private void setDPointArea() {
    ConstraintLayout dPointCard = view.findViewById(R.id.constraintlayout_point_dpoint_card);
    // Each tap disables the card and posts a re-enable 1000 ms later, so rapid taps give at most
    // one showDPointCard call per second.
    dPointCard.setOnClickListener(v -> {
      FirebaseManager.getInstance().logEvent("points_stores_tap_dpointcard", null);
      v.setEnabled(false);
      new Handler().postDelayed(() -> v.setEnabled(true), 1000);
      topEventListener.showDPointCard();
    });
  }

  /**
   * An empty or null stored auth cookie counts as logged out; any other value shows the logged-in
   * layout.
   */
  private void setDPointDisplay() {
    ConstraintLayout display = view.findViewById(R.id.constraintlayout_point_dpoint_pointdisplay);
    // Without clearing, each call from updateDPoint would stack another layout on top of the old
    // one.
    display.removeAllViews();
    if (TextUtils.isEmpty(PreferencesUtil.getAuthCookie(activity))) {
      setDPointDisplayLogout(display);
    } else {
      setDPointDisplayLogin(display);
    }
  }


  private void setDPointDisplayLogin(ConstraintLayout display) {
    getLayoutInflater().inflate(R.layout.layout_point_dpoint_pointdisplay_login, display);
    // Removes the handler a previous logged-out render may have set on this same container;
    // setClickable(false) is also needed because passing a null listener does not make the view
    // unclickable again.
    display.setOnClickListener(null);
    display.setClickable(false);

    setDPoint();

    setReloadButton();
    setRefreshPointImage();
  }

  /**
   * The stored value is shown as it is, with no formatting.
   */
  private void setDPoint() {
    String dPoint = PreferencesUtil.getDPoint(activity);
    TextView dPointText = view.findViewById(R.id.textview_point_dpoint);
    dPointText.setText(dPoint);
  }

  private void setReloadButton() {
    ConstraintLayout reload = view.findViewById(R.id.constraintlayout_point_dpoint_reload);
    // The button has no timed re-enable; it stays disabled until updateDPoint runs. POINT_INFO
    // tells the listener which screen asked for the refresh.
    reload.setOnClickListener(v -> {
      FirebaseManager.getInstance().logEvent("points_stores_tap_point_refresh", null);
      // 二度押し防止
      v.setEnabled(false);
      // 更新呼出し
      topEventListener.refreshDPoint(Constants.VIEW_NAME.POINT_INFO);
    });
  }

  private void setRefreshPointImage() {
    AppTheme theme = AppTheme.getTheme(requireContext());

    int   resId;
    // Each of the four seasonal themes gets its own loading image; any other value, null included,
    // falls back to point_reload.
    if      (theme == AppTheme.SPRING) resId = R.drawable.load_spring;
    else if (theme == AppTheme.SUMMER) resId = R.drawable.load_summer;
    else if (theme == AppTheme.AUTUMN) resId = R.drawable.load_autumn;
    else if (theme == AppTheme.WINTER) resId = R.drawable.load_winter;
    else resId = R.drawable.point_reload;

    ImageView refreshPointView = view.findViewById(R.id.refresh_point);
    Drawable image = ContextCompat.getDrawable(requireContext(), resId);
    refreshPointView.setImageDrawable(image);
  }

  private void setDPointDisplayLogout(ConstraintLayout display) {
    getLayoutInflater().inflate(R.layout.layout_point_dpoint_pointdisplay_logout, display);

    // Logged-out tap: disables the container for 1000 ms and opens CheckMemberActivity with
    // transitionTarget set to 6.
    display.setOnClickListener(v -> {
      FirebaseManager.getInstance().logEvent("points_stores_tap_show_points", null);
      // 二度押し防止
      v.setEnabled(false);
      new Handler().postDelayed(() -> v.setEnabled(true), 1000);
      Intent intent = new Intent(activity, CheckMemberActivity.class);
      intent.putExtra("transitionTarget", 6);
      activity.startActivity(intent);
    });
  }
}
