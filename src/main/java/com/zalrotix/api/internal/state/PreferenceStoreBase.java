package com.zalrotix.api.internal.state;

import android.content.SharedPreferences;

import com.zalrotix.api.internal.error.ErrorCode;

/**
 * Status of one SDK component, kept in the SharedPreferences file the subclass names. An error
 * is stored beside the status and does not change it.
 */
public abstract class PreferenceStoreBase {

    private static final String KEY_STATUS = "status";
    static final String KEY_ERROR_CODE = "error_code";
    private static final String KEY_ERROR_MESSAGE = "error_message";

    /**
     * Receives the status and errors of a store, for example in the remote status service.
     */
    public interface StatusListener {
        void onStatusChanged(MonitorStatus status);

        void onError(String errorCode, String errorMessage);
    }

    protected abstract SharedPreferences getPreferences();

    public boolean isMonitoring() {
        return MonitorStatus.RUNNING.name().equals(getPreferences().getString(KEY_STATUS, null));
    }

    /**
     * Stores the status and clears a stored error.
     */
    public void setStatus(MonitorStatus status) {
        getPreferences().edit()
                .putString(KEY_STATUS, status.name())
                .remove(KEY_ERROR_CODE)
                .remove(KEY_ERROR_MESSAGE)
                .apply();
    }

    public void setError(ErrorCode errorCode) {
        setError(errorCode, null);
    }

    public void setError(ErrorCode errorCode, String message) {
        getPreferences().edit()
                .putString(KEY_ERROR_CODE, errorCode.name())
                .putString(KEY_ERROR_MESSAGE, message)
                .apply();
    }
}
