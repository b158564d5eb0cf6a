package com.zalrotix.api.internal.state;

import android.content.SharedPreferences;

import com.zalrotix.api.internal.error.ErrorCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    /**
     * Listeners per store class name, told of every status and error set on a store of that
     * class in this process.
     */
    private static final Map<String, List<StatusListener>> LISTENERS = new HashMap<>();

    public static void addStatusListener(String storeClassName, StatusListener listener) {
        synchronized (LISTENERS) {
            LISTENERS.computeIfAbsent(storeClassName, key -> new ArrayList<>()).add(listener);
        }
    }

    public static void removeStatusListener(String storeClassName, StatusListener listener) {
        synchronized (LISTENERS) {
            List<StatusListener> listeners = LISTENERS.get(storeClassName);
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }

    private List<StatusListener> listeners() {
        synchronized (LISTENERS) {
            List<StatusListener> listeners = LISTENERS.get(getClass().getName());
            return listeners == null ? new ArrayList<StatusListener>() : new ArrayList<>(listeners);
        }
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
        for (StatusListener listener : listeners()) {
            listener.onStatusChanged(status);
        }
    }

    public void setError(ErrorCode errorCode) {
        setError(errorCode, null);
    }

    public void setError(ErrorCode errorCode, String message) {
        getPreferences().edit()
                .putString(KEY_ERROR_CODE, errorCode.name())
                .putString(KEY_ERROR_MESSAGE, message)
                .apply();
        for (StatusListener listener : listeners()) {
            listener.onError(errorCode.name(), message);
        }
    }
}
