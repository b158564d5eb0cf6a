/*
 * Fragment that shows the game page for the saved language in a WebView with JavaScript and DOM
 * storage turned on. Once its view is created, it asks the host activity through TopEventListener
 * to check the network, then builds the URL and loads it. The host must implement
 * TopEventListener, because onAttach keeps the listener only when it does and checkNetwork then
 * calls it.
 */
package com.melvovio.kaigaidpoint.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.viewmodel.TopViewModel;
import com.melvovio.kaigaidpoint.extension.TopEventListener;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.melvovio.kaigaidpoint.util.WebViewUtil;

/**
 * 表示項目
 * - WebView（ゲーム詳細画面）
 */
public class GameDetailFragment extends Fragment {
    private Activity activity;

    // UI
    private View view;

    // ViewModel
    private TopViewModel model;

    private String gameUrl;

    private TopEventListener topEventListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof TopEventListener) {
            // インターフェース クラス を継承しているか 確認
            topEventListener = (TopEventListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_gamedetail, container, false);

        // Scoping the provider to the activity gives this fragment the same TopViewModel instance
        // as other fragments of that activity.
        model = new ViewModelProvider(requireActivity()).get(TopViewModel.class);

        // The activity is kept here because getUrl later reads the saved language through it.
        activity = getActivity();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The check runs before the load but returns nothing, so the page is loaded whatever the
        // network state is.
        checkNetwork();
        setWebView();
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseManager.getInstance().screenView(Constants.VIEW_NAME.GAME);
    }

    // ネットワークチェック
    private void checkNetwork(){
        topEventListener.checkNetwork(null);
    }

    // ゲーム詳細画面WebView
    private void setWebView(){
        WebView webView = view.findViewById(R.id.webview_gamedetail);

        // JavaScriptを許可（ゲーム用）
        webView.getSettings().setJavaScriptEnabled(true);
        // DOM storage is turned on alongside JavaScript because the game page runs in this
        // WebView.
        webView.getSettings().setDomStorageEnabled(true);

        // User-Agent
        WebViewUtil.setUserAgent(webView);

        // url取得
        getUrl();

        // Webviewの表示
        // サイトにアクセスする時はパーミッションが必要(androidmanifest.xml)
        webView.loadUrl(gameUrl);
    }

    /**
     * ゲーム詳細画面のURL取得
     */
    private void getUrl(){
        gameUrl = Constants.getGameUrl(PreferencesUtil.getLanguage(activity));
    }

}
