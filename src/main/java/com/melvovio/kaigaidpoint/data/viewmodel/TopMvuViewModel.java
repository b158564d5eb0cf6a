package com.melvovio.kaigaidpoint.data.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * トップMVU ViewModel
 */
public class TopMvuViewModel extends AndroidViewModel {
    /** D Wi-Fiからのディープリンクかどうか */
    private final MutableLiveData<Boolean> isDWifiDeepLink = new MutableLiveData<>();

    /**
     * コンストラクタ
     * @param application アプリケーション
     */
    public TopMvuViewModel(Application application) {
        // isDWifiDeepLink holds null until the setter is first called.
        super(application);
    }

    /**
     * D Wi-Fiからのディープリンクかをセット
     * @param isDWifiDeepLink D Wi-Fiからのディープリンクかどうか
     */
    public void setIsDWifiDeepLink(Boolean isDWifiDeepLink) {
        // setValue must run on the main thread. Passing null is accepted and reaches observers as
        // null.
        this.isDWifiDeepLink.setValue(isDWifiDeepLink);
    }

    /**
     * D Wi-Fiからのディープリンクかを返却
     * @return D Wi-Fiからのディープリンクかどうか
     */
    public LiveData<Boolean> getIsDWifiDeepLink() {
        return isDWifiDeepLink;
    }
}
