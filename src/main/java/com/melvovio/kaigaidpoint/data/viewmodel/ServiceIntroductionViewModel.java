package com.melvovio.kaigaidpoint.data.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.melvovio.kaigaidpoint.data.model.firestoreapp.ServiceIntroduction;
import com.melvovio.kaigaidpoint.data.repository.ServiceIntroductionRepository;

/**
 * ServiceIntroductionViewModel
 */
public class ServiceIntroductionViewModel extends AndroidViewModel {
    /** サービス紹介リポジトリ */
    private ServiceIntroductionRepository serviceIntroductionRepository;

    /** サービス紹介 */
    private MutableLiveData<ServiceIntroduction> serviceIntroduction;

    /** トップのサービス紹介 */
    private MutableLiveData<ServiceIntroduction> topIntroduction;

    /** ビデオのサービス紹介 */
    private MutableLiveData<ServiceIntroduction> videoIntroduction;

    /** ニュースのサービス紹介 */
    private MutableLiveData<ServiceIntroduction> newsIntroduction;

    /** バナーのサービス紹介 */
    private MutableLiveData<ServiceIntroduction> bannerIntroduction;

    /** アプリケーション */
    private final Application application;

    /**
     * コンストラクタ
     * @param application アプリケーション
     */
    public ServiceIntroductionViewModel(Application application) {
        super(application);

        this.application = application;

        serviceIntroductionRepository = new ServiceIntroductionRepository(application);
    }

    /**
     * トップのサービス紹介を返却
     * @return トップのサービス紹介
     */
    public LiveData<ServiceIntroduction> getTop(String appCategory) {
        // Each getter keeps its own LiveData, so observers of one are not affected by another.
        if (topIntroduction == null) {
            topIntroduction = new MutableLiveData<>();
        }

        loadTop(appCategory);

        return topIntroduction;
    }

    /**
     * トップのサービス紹介をセット
     * @param appCategory アプリケーションカテゴリ
     */
    private void loadTop(String appCategory) {
        // The repository is read synchronously, and setValue requires the main thread.
        topIntroduction.setValue(serviceIntroductionRepository.getTop(appCategory));
    }

    /**
     * サービスのサービス紹介を返却
     * @return サービスのサービス紹介
     */
    public LiveData<ServiceIntroduction> getService(String appCategory) {
        // This LiveData is used only by getService.
        if (serviceIntroduction == null) {
            serviceIntroduction = new MutableLiveData<>();
        }

        loadService(appCategory);

        return serviceIntroduction;
    }

    /**
     * サービスのサービス紹介をセット
     * @param appCategory アプリケーションカテゴリ
     */
    private void loadService(String appCategory) {
        serviceIntroduction.setValue(serviceIntroductionRepository.getService(appCategory));
    }

    /**
     * ビデオのサービス紹介を返却
     * @return ビデオのサービス紹介
     */
    public LiveData<ServiceIntroduction> getVideo(String appCategory) {
        // This LiveData is used only by getVideo.
        if (videoIntroduction == null) {
            videoIntroduction = new MutableLiveData<>();
        }

        loadVideo(appCategory);

        return videoIntroduction;
    }

    /**
     * ビデオのサービス紹介をセット
     * @param appCategory アプリケーションカテゴリ
     */
    private void loadVideo(String appCategory) {
        videoIntroduction.setValue(serviceIntroductionRepository.getVideo(appCategory));
    }

    /**
     * ニュースのサービス紹介を返却
     * @return ニュースのサービス紹介
     */
    public LiveData<ServiceIntroduction> getNews(String appCategory) {
        // This LiveData is used only by getNews.
        if (newsIntroduction == null) {
            newsIntroduction = new MutableLiveData<>();
        }

        loadNews(appCategory);

        return newsIntroduction;
    }

    /**
     * ニュースのサービス紹介をセット
     * @param appCategory アプリケーションカテゴリ
     */
    private void loadNews(String appCategory) {
        newsIntroduction.setValue(serviceIntroductionRepository.getNews(appCategory));
    }

    /**
     * バナーのサービス紹介を返却
     * @return バナーのサービス紹介
     */
    public LiveData<ServiceIntroduction> getBanner(String appCategory) {
        // This LiveData is used only by getBanner.
        if (bannerIntroduction == null) {
            bannerIntroduction = new MutableLiveData<>();
        }

        loadBanner(appCategory);

        return bannerIntroduction;
    }

    /**
     * バナーのサービス紹介をセット
     * @param appCategory アプリケーションカテゴリ
     */
    private void loadBanner(String appCategory) {
        bannerIntroduction.setValue(serviceIntroductionRepository.getBanner(appCategory));
    }
}
