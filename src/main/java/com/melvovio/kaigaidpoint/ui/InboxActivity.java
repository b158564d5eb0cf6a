/*
 * Lists the stored news items. setData parses the news JSON kept in preferences, sorts it newest
 * first, drops items outside their publishing window, and hands the rest to InboxAdapter. When
 * nothing remains, it swaps in InboxNoContentAdapter with the color_F7F7F7 background and changed
 * toolbar scroll flags. The activity is also the adapter's click listener: onNewsClicked
 * dispatches on each item's link destination to an external browser, the service introduction
 * screen or the shared WebView screen.
 */
package com.melvovio.kaigaidpoint.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.NewsApp;
import com.melvovio.kaigaidpoint.data.repository.TopRepository;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.ui.adapter.inbox.InboxAdapter;
import com.melvovio.kaigaidpoint.ui.adapter.inbox.InboxNoContentAdapter;
import com.melvovio.kaigaidpoint.util.CanPublishUtil;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.melvovio.kaigaidpoint.util.SpJsonConverterUtil;
import com.melvovio.kaigaidpoint.util.StartActivityUtil;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * お知らせ一覧画面のActivity。
 */
public class InboxActivity extends BaseAppCompatActivity
        implements InboxAdapter.EventListener {

    private RecyclerView recyclerView;

    /**
     * ViewName for Analytics.
     */
    private final Constants.VIEW_NAME viewName = Constants.VIEW_NAME.INBOX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be applied before setContentView so that the inflated views take its
        // attributes.
        setupTheme();
        setContentView(R.layout.activity_inbox);

        // The toolbar must be installed as the support action bar before getSupportActionBar can
        // return it.
        setSupportActionBar(findViewById(R.id.toolbar));

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
        collapsingToolbarLayout.setTitle(getString(R.string.KDP_041_A_1));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // アクションバーにアイコンを追加する
            actionBar.setHomeAsUpIndicator(R.drawable.arrow_left_bk);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        recyclerView = findViewById(R.id.recyclerview);
        // recyclerviewのセットアップ
        setupRecyclerView(recyclerView);
        // データの準備
        setData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseManager.getInstance().screenView(viewName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow set on the action bar above, so tapping it closes the
        // list.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // テーマの設定
    private void setupTheme() {
        int themeId = new TopRepository(this.getApplication()).getTheme();
        setTheme(themeId);
    }

    private void setupRecyclerView(RecyclerView rv) {
        Context context = rv.getContext();
        // With a fixed size, changes to the adapter's contents do not make the RecyclerView
        // remeasure itself.
        rv.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rv.setLayoutManager(layoutManager);
        // 二本指スクロールで1アイテムずつスクロールされないため、NestedScrollingEnabledはtrueにしておくこと
        rv.setNestedScrollingEnabled(true);
        // 最後のnewsRowの下に線を引かないようにDIVIDER_DRAWABLEを使わずカスタムDrawableを使う
        // for never draw line below final news row.We use the custom Drawable, not use DIVIDER_DRAWABLE.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, layoutManager.getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.recyclerview_divider));
        rv.addItemDecoration(dividerItemDecoration);
    }

    /**
     * データをSharedPreferencesから呼んで並び替え、recyclerviewにデータを流す。
     * データが１つもない場合、アダプタを変えて背景色を変える。
     */
    private void setData() {

        List<NewsApp> newsAppList = SpJsonConverterUtil.getNewsAppList(PreferencesUtil.getNews(this.getApplicationContext()));
        // sort by publishedAt
        Collections.sort(newsAppList, (o1, o2) -> {
            Date publishedAt1 = o1.getPublishedAt();
            Date publishedAt2 = o2.getPublishedAt();

            if (publishedAt1 == null && publishedAt2 == null) {
                return 0;
            }
            if (publishedAt1 == null) {
                return -1;
            }
            if (publishedAt2 == null) {
                return 1;
            }
            return publishedAt2.compareTo(publishedAt1);
        });

        // ベルアイコンの掲出期間外のものは除外する
        List<NewsApp> newsList = new ArrayList<>();
        // Filtering after the sort keeps the newest-first order in the list handed to the adapter.
        for (NewsApp newsApp : newsAppList) {
            if (CanPublishUtil.canPublish(newsApp.getStartDate(), newsApp.getEndDate())) {
                newsList.add(newsApp);
            }
        }

        if (newsList.isEmpty()) {
            CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
            // Changing the params object alone does not apply it; it is set back on the view below
            // so that the toolbar picks up the new flags.
            params.setScrollFlags(16);

            collapsingToolbarLayout.setLayoutParams(params);

            InboxNoContentAdapter adapter = new InboxNoContentAdapter();

            recyclerView.setAdapter(adapter);
            recyclerView.setBackgroundColor(ContextCompat.getColor(this, R.color.color_F7F7F7));
        } else {
            InboxAdapter adapter = new InboxAdapter(newsList, this);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * onclickイベントを処理する
     */
    @Override
    public void onNewsClicked(NewsApp newsApp) {
        // 2:外部ブラウザ 3:サービス紹介 4:WebView
        switch (newsApp.getLinkDestination()) {
            case 2:
                transitionToExternalBrowser(newsApp.getLink());
                break;
            case 3:
                transitionToServiceIntroduction(newsApp);
                break;
            case 4:
                transitionToWebView(newsApp.getLink(), newsApp.getCaptionTitle());
                break;
        }
    }

    // 外部ブラウザに遷移
    private void transitionToExternalBrowser(String link) {
        // A null link is ignored, so items without a link do nothing on tap.
        if (link == null) {
            return;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    // サービス紹介画面（お知らせ詳細）に遷移
    private void transitionToServiceIntroduction(NewsApp newsApp) {
        // Only the item's ID is passed on, so the detail screen has to find the item by that ID.
        new StartActivityUtil(this).serviceIntroductionNews(newsApp.getId());
    }

    // Web画面に遷移
    private void transitionToWebView(String link, String captionTitle) {
        if (link == null) {
            return;
        }
        // Passes the caption title with the link, and tags the page with the inbox-detail view
        // name for analytics.
        new StartActivityUtil(this).webViewCommon(link, captionTitle, Constants.VIEW_NAME.WEB_INBOX_DETAIL);
    }
}
