package com.melvovio.kaigaidpoint.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.melvovio.kaigaidpoint.R;
import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * The in-app browser under a collapsing app bar, used for the Japan-info articles. The page, the
 * cookies and the Japan-info screen view are WebViewBaseActivity's.
 */
public class WebViewCollapsingAppBarActivity extends WebViewBaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview_collapsing_app_bar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSupportActionBar(findViewById(R.id.toolbar));
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
        collapsingToolbarLayout.setTitle(getIntent().getStringExtra(TITLE));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.arrow_left_bk);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen, as in WebViewActivity's close button.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
