/*
 * Connects TopRepository to the top screen. Each getter lazily creates its own MutableLiveData,
 * synchronously asks the repository for fresh data, and sets it with setValue before returning the
 * holder. The holders are independent, so refreshing one section never touches another. Repeated
 * calls return the same instance and push a new value to its existing observers. Because setValue
 * is used, every getter must be called on the main thread.
 */
package com.melvovio.kaigaidpoint.data.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.melvovio.kaigaidpoint.data.model.firestoreapp.AppInBannerApp;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.BannerApp;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.GameApp;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.ServiceApp;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.TopApp;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.VideoApp;
import com.melvovio.kaigaidpoint.data.model.wowcontentsapp.Item;
import com.melvovio.kaigaidpoint.data.repository.TopRepository;

import java.util.List;

/**
 * トップViewModel
 */
public class TopViewModel extends AndroidViewModel {
    /** トップリポジトリ */
    private TopRepository topRepository;

    /** トップリスト */
    private MutableLiveData<List<TopApp>> topList;

    /** サービスリスト */
    private MutableLiveData<List<ServiceApp>> serviceList;

    /** ゲーム */
    private MutableLiveData<GameApp> game;

    /** ビデオ */
    private MutableLiveData<List<VideoApp>> videoList;

    /** アプリ内バナー */
    private MutableLiveData<List<AppInBannerApp>> appInBannerList;

    /** バナーリスト */
    private MutableLiveData<List<BannerApp>> bannerList;

    /** Wowコンテンツ */
    private MutableLiveData<List<Item>> wowContentsItemList;

    /** テーマ */
    private MutableLiveData<Integer> theme;

    /** アプリケーション */
    private Application application;

    /**
     * コンストラクタ
     * @param application アプリケーション
     */
    public TopViewModel(Application application) {
        super(application);

        this.application = application;

        // One repository per ViewModel; it lives as long as the ViewModel and is shared by all the
        // load methods.
        topRepository = new TopRepository(application);
    }

    /**
     * トップのリストを返却
     * @return トップのリスト
     */
    public LiveData<List<TopApp>> getTop() {
        if (topList == null) {
            topList = new MutableLiveData<>();
        }

        // Loading happens on every call, not just the first, so calling getTop again re-reads
        // preferences and re-applies the publish-window filter.
        loadTop();

        return topList;
    }

    /**
     * トップのリストをセット
     */
    private void loadTop() {
        // Delivers at most four items, because TopRepository.getTop caps its result.
        topList.setValue(topRepository.getTop());
    }

    /**
     * サービスのリストを返却
     * @return サービスのリスト
     */
    public LiveData<List<ServiceApp>> getService() {
        if (serviceList == null) {
            serviceList = new MutableLiveData<>();
        }

        loadService();

        return serviceList;
    }

    /**
     * サービスのリストをセット
     */
    private void loadService() {
        serviceList.setValue(topRepository.getService());
    }

    /**
     * Wowコンテンツのリストを返却
     * @return Wowコンテンツのリスト
     */
    public LiveData<List<Item>> getWowContents() {
        if (wowContentsItemList == null) {
            wowContentsItemList = new MutableLiveData<>();
        }

        loadWowContents();

        return wowContentsItemList;
    }

    /**
     * Wowコンテンツのリストをセット
     */
    private void loadWowContents() {
        // Delivers at most four items in parsed order, since TopRepository.getWowContents neither
        // sorts nor date-filters them.
        wowContentsItemList.setValue(topRepository.getWowContents());
    }

    /**
     * ゲームを返却
     * @return ゲーム
     */
    public LiveData<GameApp> getGame() {
        if (game == null) {
            game = new MutableLiveData<>();
        }

        loadGame();

        return game;
    }

    /**
     * ゲームをセット
     */
    private void loadGame() {
        // The repository never returns null here, so observers receive an empty GameApp when no
        // game is inside its window.
        game.setValue(topRepository.getGame());
    }

    /**
     * ビデオのリストを返却
     * @return ビデオ
     */
    public LiveData<List<VideoApp>> getVideo() {
        if (videoList == null) {
            videoList = new MutableLiveData<>();
        }

        loadVideo();

        return videoList;
    }

    /**
     * ビデオのリストをセット
     */
    private void loadVideo() {
        videoList.setValue(topRepository.getVideo());
    }

    /**
     * アプリ内バナーのリストを返却
     * @return アプリ内バナー
     */
    public LiveData<List<AppInBannerApp>> getAppInBanner() {
        if (appInBannerList == null) {
            appInBannerList = new MutableLiveData<>();
        }

        loadAppInBanner();

        return appInBannerList;
    }

    /**
     * アプリ内バナーのリストをセット
     */
    private void loadAppInBanner() {
        appInBannerList.setValue(topRepository.getAppInBanner());
    }

    /**
     * バナーのリストを返却
     * @return バナー
     */
    public LiveData<List<BannerApp>> getBanner() {
        if (bannerList == null) {
            bannerList = new MutableLiveData<>();
        }

        loadBanner();

        return bannerList;
    }

    /**
     * バナーのリストをセット
     */
    private void loadBanner() {
        bannerList.setValue(topRepository.getBanner());
    }

    /**
     * テーマのリソースを返却
     * @return テーマ
     */
    public LiveData<Integer> getTheme() {
        if (theme == null) {
            theme = new MutableLiveData<>();
        }

        loadTheme();

        return theme;
    }

    /**
     * テーマのリソースをセット
     */
    private void loadTheme() {
        // The value is a style resource id chosen by TopRepository.getTheme, which falls back to
        // the spring style.
        theme.setValue(topRepository.getTheme());
    }
}
