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
        // All five getters share this single serviceIntroduction LiveData. Calling a second getter
        // replaces the value that observers of the first one see.
        if (serviceIntroduction == null) {
            serviceIntroduction = new MutableLiveData<>();
        }

        loadTop(appCategory);

        return serviceIntroduction;
    }

    /**
     * トップのサービス紹介をセット
     * @param appCategory アプリケーションカテゴリ
     */
    private void loadTop(String appCategory) {
        // The repository is read synchronously, and setValue requires the main thread.
        serviceIntroduction.setValue(serviceIntroductionRepository.getTop(appCategory));
    }

    /**
     * サービスのサービス紹介を返却
     * @return サービスのサービス紹介
     */
    public LiveData<ServiceIntroduction> getService(String appCategory) {
        // This overwrites the same LiveData used by getTop, getVideo, getNews and getBanner.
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
        // The shared LiveData means that only the last category loaded is visible to every
        // observer.
        if (serviceIntroduction == null) {
            serviceIntroduction = new MutableLiveData<>();
        }

        loadVideo(appCategory);

        return serviceIntroduction;
    }

    /**
     * ビデオのサービス紹介をセット
     * @param appCategory アプリケーションカテゴリ
     */
    private void loadVideo(String appCategory) {
        serviceIntroduction.setValue(serviceIntroductionRepository.getVideo(appCategory));
    }

    /**
     * ニュースのサービス紹介を返却
     * @return ニュースのサービス紹介
     */
    public LiveData<ServiceIntroduction> getNews(String appCategory) {
        // This reloads into the shared LiveData, replacing any introduction set by another getter.
        if (serviceIntroduction == null) {
            serviceIntroduction = new MutableLiveData<>();
        }

        loadNews(appCategory);

        return serviceIntroduction;
    }

    /**
     * ニュースのサービス紹介をセット
     * @param appCategory アプリケーションカテゴリ
     */
    private void loadNews(String appCategory) {
        serviceIntroduction.setValue(serviceIntroductionRepository.getNews(appCategory));
    }

    /**
     * バナーのサービス紹介を返却
     * @return バナーのサービス紹介
     */
    public LiveData<ServiceIntroduction> getBanner(String appCategory) {
        // The last getter called decides what all observers of this ViewModel receive.
        if (serviceIntroduction == null) {
            serviceIntroduction = new MutableLiveData<>();
        }

        loadBanner(appCategory);

        return serviceIntroduction;
    }

    /**
     * バナーのサービス紹介をセット
     * @param appCategory アプリケーションカテゴリ
     */
    private void loadBanner(String appCategory) {
        serviceIntroduction.setValue(serviceIntroductionRepository.getBanner(appCategory));
    }
}
