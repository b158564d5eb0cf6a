/*
 * Holds the loading indicator view that subclasses bind, and shows or hides it, doing nothing
 * while the view is still null.
 */
package com.ixvano.android.dpointsdk.activity;

import com.ixvano.android.dpointsdk.view.LoadingView;

/**
 * ローディングを表示するActivity
 *
 */
abstract class LoadingActivity extends  BaseActivity {
    LoadingView loadingView;

    /**
     * ローディングを表示する
     */
    void showLoading() {
        if(loadingView!=null) {
            loadingView.show();
        }
    }

    /**
     * ローディングを非表示にする
     */
    void hideLoading() {
        if(loadingView!=null) {
            loadingView.hide();
        }
    }
}
