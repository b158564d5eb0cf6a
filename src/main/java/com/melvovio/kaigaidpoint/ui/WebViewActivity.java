/*
 * Shows the base class's web page under a title taken from the TITLE extra, with a back button
 * that acts like the back key and a close button that finishes at once.
 */
package com.melvovio.kaigaidpoint.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.melvovio.kaigaidpoint.R;

public class WebViewActivity extends WebViewBaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView titleView = findViewById(R.id.webview_title);
        titleView.setText(getIntent().getStringExtra(TITLE));

        // Steps back through the page history first and finishes only when there is nothing left
        // to go back to.
        findViewById(R.id.back).setOnClickListener(view -> {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        });
        findViewById(R.id.close).setOnClickListener(view -> finish());
    }
}
