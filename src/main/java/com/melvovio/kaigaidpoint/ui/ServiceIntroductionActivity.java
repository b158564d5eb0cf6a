/*
 * Shows one service introduction item picked by the DATA_TYPE and DATA_ID extras, read at once
 * from the current value of the matching ServiceIntroductionViewModel LiveData. If no item
 * resolves, only the toolbar is set up and onResume returns early. Otherwise four sections are
 * built in order: the main image (one image or a paged carousel with custom tabs and back/next
 * buttons), an optional video, caption and HTML body, and a bottom link button. The link button
 * stores a LinkType in its tag, and onResume recomputes it on every resume, so a push-notification
 * link can switch between the settings action and the web link.
 */
package com.melvovio.kaigaidpoint.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.MainImageApp;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.ServiceIntroduction;
import com.melvovio.kaigaidpoint.data.viewmodel.ServiceIntroductionViewModel;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.ui.adapter.serviceintroduction.MainImageAdapter;
import com.melvovio.kaigaidpoint.util.ImageCache;
import com.melvovio.kaigaidpoint.util.StartActivityUtil;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.lang.ref.WeakReference;
import java.util.List;

public class ServiceIntroductionActivity extends BaseAppCompatActivity {

  /**
   * Intent extra keys; DATA_TYPE must be one of Top, Service, Video, News or Banner for anything
   * to be shown.
   */
  public static final String DATA_TYPE = "dataType";
  public static final String DATA_ID = "dataId";

  private ServiceIntroductionViewModel model;

  private ServiceIntroduction serviceIntroduction;

  private ConstraintLayout mainImageConstraintLayout;

  private ConstraintLayout webSiteButton;

  private TextView webSiteButtonTitle;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_service_introduction);

    webSiteButton = findViewById(R.id.constraintLayout_serviceintroduction_visitthewebsite);
    webSiteButtonTitle = findViewById(R.id.webSiteButtonTitle);

    model = new ViewModelProvider(this).get(ServiceIntroductionViewModel.class);

    loadData();
    setToolBar();
    setLayout();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // serviceIntroduction is null when loadData found nothing; the link area and the screen-view
    // log are then skipped.
    if (serviceIntroduction == null) return;
    updateVisitTheWebsiteArea();
    FirebaseManager.getInstance().screenView(Constants.VIEW_NAME.SERVICE_DETAIL, serviceIntroduction.getId());
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * getValue returns only what each LiveData holds right now; a null or unknown type, or an empty
   * LiveData, leaves serviceIntroduction null. Example: type Video with id X reads
   * model.getVideo(X).getValue().
   */
  private void loadData() {
    String dataType = getIntent().getStringExtra(DATA_TYPE);
    String dataId = getIntent().getStringExtra(DATA_ID);

    if (dataType != null) {
      switch (dataType) {
        case "Top":
          serviceIntroduction = model.getTop(dataId).getValue();
          break;
        case "Service":
          serviceIntroduction = model.getService(dataId).getValue();
          break;
        case "Video":
          serviceIntroduction = model.getVideo(dataId).getValue();
          break;
        case "News":
          serviceIntroduction = model.getNews(dataId).getValue();
          break;
        case "Banner":
          serviceIntroduction = model.getBanner(dataId).getValue();
          break;
        default:

          break;
      }
    }
  }

  private void setToolBar() {
    // ツールバーを取得
    Toolbar toolbar = findViewById(R.id.toolbar_serviceintroduction);

    // The navigation icon plus home-as-up sends taps as android.R.id.home, which
    // onOptionsItemSelected turns into finish().
    toolbar.setNavigationIcon(R.drawable.arrow_left_bk);
    // ツールバーをActivityに設定
    setSupportActionBar(toolbar);
    // ActionBarを取得
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      // ActionBarの戻るボタンを有効化
      actionBar.setDisplayHomeAsUpEnabled(true);
      // ActionBarにホームボタンを有効化
      actionBar.setDisplayShowHomeEnabled(true);
    }
    // The empty title keeps the toolbar from showing the default activity label.
    setTitle("");
  }

  private void setLayout() {

    if (serviceIntroduction == null) return;

    // 1. メイン画像
    setMainImageArea();
    // 2. 動画
    setVideoArea();
    // 3. 本文
    setMainTextArea();
    // 4. Webサイト訪問ボタン
    setVisitTheWebsiteArea();
  }

  private void setMainImageArea() {
    mainImageConstraintLayout = findViewById(R.id.constraintlayout_serviceintroduction_mainimage);
    mainImageConstraintLayout.removeAllViews();

    List<MainImageApp> mainImageAppList = serviceIntroduction.getMainImageAppList();
    // A null list leaves the area empty; a list of exactly one image uses the single layout, and
    // any other size, including an empty list, goes to the carousel.
    if (mainImageAppList == null) return;

    if (mainImageAppList.size() == 1) setMainImageAreaSingle();  // 1つのみ
    else setMainImageAreaMultiple();    // 複数

  }

  private void setMainImageAreaSingle() {
    //レイアウト(_single)を追加
    getLayoutInflater().inflate(R.layout.layout_serviceintroduction_mainimage_single, mainImageConstraintLayout);

    // imageURL を取得
    String imageUrl = null;
    // Any failure while reading the first entry leaves imageUrl null, and that null is passed on
    // to ImageCache.
    try {
      imageUrl = serviceIntroduction.getMainImageAppList().get(0).getUrl();
    } catch (Exception e) {
      // nop
    }

    ImageView mainImageSingle = findViewById(R.id.imageview_serviceintroduction_mainimage_single);
    // imageViewにロード
    ImageCache.getInstance().load(imageUrl, mainImageSingle);
  }

  private void setMainImageAreaMultiple() {
    // レイアウト(_multiple)を追加
    getLayoutInflater().inflate(R.layout.layout_serviceintroduction_mainimage_multiple, mainImageConstraintLayout);

    MainImageAdapter adapter = new MainImageAdapter(serviceIntroduction.getMainImageAppList());
    ViewPager2 viewPager2 = findViewById(R.id.viewpager_serviceintroduction);
    viewPager2.setAdapter(adapter);

    // ボタンの更新
    updateMainImageButton(0);

    // タブレイアウト設定
    TabLayout tabLayout = findViewById(R.id.tablayout_serviceintroduction);
    // Only tab 0 starts with the selected style because the pager opens on page 0; later changes
    // are restyled in updateTabLayout.
    TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager2, (tab, position) -> {
      if(position==0) {
        tab.setCustomView(R.layout.view_serviceintroduction_tab_selected);
      } else {
        tab.setCustomView(R.layout.view_serviceintroduction_tab_default);
      }
    });

    mediator.attach();

    viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
      // Holds the index from the latest onPageSelected; it starts at -1.
      int pagePosition = -1;

      @Override
      public void onPageSelected(int position) {
        super.onPageSelected(position);
        pagePosition = position;
      }

      // Tabs and buttons are refreshed on every scroll-state change. Example: with three images,
      // landing on page 1 sets pagePosition to 1 and both buttons become visible.
      @Override
      public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
        updateTabLayout(tabLayout);
        updateMainImageButton(pagePosition);
      }
    });


    // バックボタン
    ConstraintLayout backButton = findViewById(R.id.constraintlayout_serviceintroduction_mainimage_backbutton);
    backButton.setOnClickListener(v -> {
      // 二度押し防止
      v.setEnabled(false);
      new Handler().postDelayed(() -> v.setEnabled(true), 1000);
      // Moves back or forward one page, with the button disabled for 1000 ms after each tap.
      viewPager2.setCurrentItem(viewPager2.getCurrentItem() - 1);
    });

    ConstraintLayout nextButton = findViewById(R.id.constraintlayout_serviceintroduction_mainimage_nextbutton);
    nextButton.setOnClickListener(v -> {
      // 二度押し防止
      v.setEnabled(false);
      new Handler().postDelayed(() -> v.setEnabled(true), 1000);
      viewPager2.setCurrentItem(viewPager2.getCurrentItem() + 1);
    });
  }

  private void updateTabLayout(TabLayout tabLayout) {
    for (int position = 0; position < tabLayout.getTabCount(); position++) {
      TabLayout.Tab tab = tabLayout.getTabAt(position);

      // Clears the old custom view before setting the new one, so each tab's view is rebuilt from
      // its current selection state.
      tab.setCustomView(null); // 設定したCustomViewを削除
      if(tab.isSelected()){
      //レイアウト(_selected)を読み込み
        tab.setCustomView(R.layout.view_serviceintroduction_tab_selected);
      }else {
        //レイアウト(_default)を読み込み
        tab.setCustomView(R.layout.view_serviceintroduction_tab_default);
      }
    }
  }

  /**
   * With three images: position 0 hides back and shows next, position 2 shows back and hides next,
   * position 1 shows both. INVISIBLE keeps the buttons' space in the layout.
   */
  private void updateMainImageButton(int pagePosition) {
    int mainImageSize = serviceIntroduction.getMainImageAppList().size();

    ConstraintLayout backButton = findViewById(R.id.constraintlayout_serviceintroduction_mainimage_backbutton);
    ConstraintLayout nextButton = findViewById(R.id.constraintlayout_serviceintroduction_mainimage_nextbutton);

    if(pagePosition == 0) {
      backButton.setVisibility(View.INVISIBLE);
      nextButton.setVisibility(View.VISIBLE);
    } else if (pagePosition == mainImageSize - 1) {
      backButton.setVisibility(View.VISIBLE);
      nextButton.setVisibility(View.INVISIBLE);
    } else {
      backButton.setVisibility(View.VISIBLE);
      nextButton.setVisibility(View.VISIBLE);
    }
  }

  private void setVideoArea() {
    String videoId = serviceIntroduction.getVideoId();

    // A null or empty video id leaves the video container as the layout defines it.
    if (TextUtils.isEmpty(videoId)) return;

    ConstraintLayout video = findViewById(R.id.constraintlayout_serviceintroduction_video);
    video.removeAllViews();

    // layout を追加
    getLayoutInflater().inflate(R.layout.layout_serviceintroduction_video, video);
    // videoTitle を取得
    String videoTitle = serviceIntroduction.getVideoTitle();
    // videoTitle Text を設定
    TextView videoTitleTextView = findViewById(R.id.textview_serviceintroduction_videotitle);
    videoTitleTextView.setText(videoTitle);
    // videoThumbnail を取得
    String videoThumbnail = serviceIntroduction.getVideoThumbnailUrl();
    // imageViewにロード
    ImageView imageView = findViewById(R.id.imageview_serviceintroduction_videothumbnail);
    ImageCache.getInstance().load(videoThumbnail, imageView);
    // WeakReference
    WeakReference<ServiceIntroductionActivity> weakReference = new WeakReference<>(this);
    // 動画再生ボタン
    ConstraintLayout playButton = findViewById(R.id.constraintlayout_serviceintroduction_video_play);
    // The click handler reaches the activity only through the weak reference and does nothing if
    // it has been collected.
    playButton.setOnClickListener(v -> {
      ServiceIntroductionActivity act = weakReference.get();
      if (act == null) {
        return;
      }

      FirebaseManager.getInstance().logEventWithId("service_tap_movie", act.serviceIntroduction.getId());

      // 二度押し防止
      v.setEnabled(false);
      // Disabled for 1000 ms, then the player is started with the videoId captured when this area
      // was built.
      new Handler().postDelayed(() -> v.setEnabled(true), 1000);
      StartActivityUtil startActivityUtil = new StartActivityUtil(act);
      startActivityUtil.videoPlayer(videoId);
    });
  }

  private void setMainTextArea() {
    ConstraintLayout maintext = findViewById(R.id.constraintlayout_serviceintroduction_maintext);
    maintext.removeAllViews();

    // layout を追加
    getLayoutInflater().inflate(R.layout.layout_serviceintroduction_maintext, maintext);

    // CaptionTitle を取得
    String captionTitle = serviceIntroduction.getCaptionTitle();
    // captionTitle Text を設定
    TextView captionTitleTextView = findViewById(R.id.textview_serviceintroduction_captiontitle_beta);
    captionTitleTextView.setText(captionTitle);

    // MainText を取得
    String mainText = serviceIntroduction.getMainText();
    // The body is parsed as HTML; an empty or null body leaves the text view as inflated.
    if (!TextUtils.isEmpty(mainText)) {
      TextView mainTextTextView = findViewById(R.id.textview_serviceintroduction_maintext);
      // HTML として設定
      mainTextTextView.setText(Html.fromHtml(mainText));
    }
  }

  /**
   * Stored as webSiteButton's tag and read back in its click handler to decide what a tap does.
   */
  private enum LinkType {
    WEB_SITE,
    PUSH_SETTING
  }

  private void setVisitTheWebsiteArea() {
    // These values are captured once at setup; onResume only changes the button's tag, label and
    // visibility.
    String id = serviceIntroduction.getId();
    String captionTitle = serviceIntroduction.getCaptionTitle();
    String link = serviceIntroduction.getLink();

    // WeakReference
    WeakReference<ServiceIntroductionActivity> weakReference = new WeakReference<>(this);

    webSiteButton.setOnClickListener(v -> {
      ServiceIntroductionActivity act = weakReference.get();
      if (act == null) {
        return;
      }

      LinkType linkType = (LinkType) v.getTag();

      if (linkType == LinkType.WEB_SITE) {
        // Firebase イベントログ
        FirebaseManager.getInstance().logEventWithId("service_tap_visit", id);

        StartActivityUtil startActivityUtil = new StartActivityUtil(act);
        startActivityUtil.webViewCommon(link, captionTitle, Constants.VIEW_NAME.WEB_DEFAULT);

      } else if (linkType == LinkType.PUSH_SETTING) {
        // Android 設定画面に遷移
        Intent settingIntent = new Intent();
        settingIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Opens the system app-details settings page for the package named in the URI, where
        // notifications can be turned on.
        settingIntent.setData(Uri.parse("package:com.melvovio.kaigaidpoint"));
        act.startActivity(settingIntent);
      }
    });

    updateVisitTheWebsiteArea();
  }

  private void updateVisitTheWebsiteArea() {
    // Hidden first and reset to the web-site action and label, so a stale PUSH_SETTING state never
    // survives; the button is shown again only when the link is non-empty.
    webSiteButton.setVisibility(View.GONE);

    webSiteButton.setTag(LinkType.WEB_SITE);
    webSiteButtonTitle.setText(R.string.KDP_050_A_2);

    if (TextUtils.isEmpty(serviceIntroduction.getLink())) {
      return;
    }

    boolean pushNotificationLink = serviceIntroduction.isPushNotificationLink();
    NotificationManagerCompat manager = NotificationManagerCompat.from(this);

    boolean hasPermission = true;

    // Example: a push-notification link with notifications off becomes PUSH_SETTING labelled
    // KDP_050_A_3; after notifications are enabled, the next resume restores WEB_SITE and
    // KDP_050_A_2.
    if (pushNotificationLink && !manager.areNotificationsEnabled()) {
      hasPermission = false;
    }

    if (!hasPermission) {
      webSiteButton.setTag(LinkType.PUSH_SETTING);
      webSiteButtonTitle.setText(R.string.KDP_050_A_3);
    }

    webSiteButton.setVisibility(View.VISIBLE);
  }
}
