package com.zalrotix.api.internal.state;

/**
 * A monitor's status plus the state of its current scan.
 */
public abstract class MonitorState extends PreferenceStoreBase {

    private static final String KEY_SCAN_STATE = "scan_state";
    private static final String KEY_SCAN_START_TIME = "scan_start_time";

    /**
     * @return false after an error was stored, until the status is set again
     */
    public boolean isAvailable() {
        return !getPreferences().contains(KEY_ERROR_CODE);
    }

    public boolean isEnabled() {
        return isMonitoring() && isAvailable();
    }

    public void setScanState(ScanState state) {
        getPreferences().edit().putString(KEY_SCAN_STATE, state.name()).apply();
    }

    public boolean isScanning() {
        return ScanState.SCANNING.name().equals(getPreferences().getString(KEY_SCAN_STATE, null));
    }

    /**
     * @param time elapsed-realtime millis of the scan start, or -1 for none
     */
    public void setScanStartTime(long time) {
        getPreferences().edit().putLong(KEY_SCAN_START_TIME, time).apply();
    }

    public long getScanStartTime() {
        return getPreferences().getLong(KEY_SCAN_START_TIME, -1L);
    }
}
