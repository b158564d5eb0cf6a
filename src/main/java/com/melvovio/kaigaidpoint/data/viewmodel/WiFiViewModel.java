/*
 * Keeps one Boolean flag, false by default, as a plain field of a ViewModel. The flag outlives
 * configuration changes but is not observable.
 */
package com.melvovio.kaigaidpoint.data.viewmodel;

import androidx.lifecycle.ViewModel;

/**
 * wi-fiViewModel
 */
public class WiFiViewModel extends ViewModel {
    /** ネットワーク接続なしでページがロードされたかどうか */
    private Boolean isLoadedWithoutNetworkConnection = false;

    /**
     * ネットワーク接続なしでページがロードされたかどうかを返却
     * @return ネットワーク接続なしでページがロードされたかどうか
     */
    public Boolean getIsLoadedWithoutNetworkConnection() {
        return isLoadedWithoutNetworkConnection;
    }

    /**
     * ネットワーク接続なしでページがロードされたかどうかをセット
     * @param isLoadedWithoutNetworkConnection ネットワーク接続なしでページがロードされたかどうか
     */
    public void setIsLoadedWithoutNetworkConnection(Boolean isLoadedWithoutNetworkConnection) {
        // Accepts null, after which the getter returns null rather than false.
        this.isLoadedWithoutNetworkConnection = isLoadedWithoutNetworkConnection;
    }
}
