/*
 * Persists tracking state in one private SharedPreferences file. The stored state covers the scan
 * status of the single provider being tracked; Wi-Fi, BLE and device scan statuses and results
 * with their times; a device scan bitmask; a previous location and its time; cell IDs; the
 * activity result; and the cycle's state and mode. Every setter writes through apply() and every
 * getter re-reads the file, so a value set here is visible to the next read in the same process.
 * ScanState values are stored by enum name and read back with valueOf, falling back to IDLE when
 * unset. The file is supplied to MonitorState by overriding its getPreferences hook.
 */
package com.zalrotix.core.geofencing.tracking;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Base64;

import com.zalrotix.api.internal.state.MonitorState;
import com.zalrotix.api.__.monitor.ScanStatusProvider;
import com.zalrotix.api.internal.state.ScanState;
import com.zalrotix.api.__.tracker.ActivityResultStore;
import com.zalrotix.api.__.tracker.CellStore;
import com.zalrotix.api.internal.util.ParcelUtil;

import java.util.HashSet;
import java.util.Set;

public class TrackingStatusStore extends MonitorState implements ScanStatusProvider, ActivityResultStore, CellStore {

    private static final String PREFS_NAME = "com.zalrotix.tracking.status";

    private Context context;

    public TrackingStatusStore(Context context) {
        this.context = context;
    }

    @Override
    protected SharedPreferences getPreferences() {
        return this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only one provider's status is kept at a time. The result is null when provider is null or
     * differs from the name last saved by saveProviderScanStatus; otherwise it is that provider's
     * status. For example, after saveProviderScanStatus("gps", SCANNING), getScanStatus("network")
     * returns null and isScanningFor("network") is false.
     */
    public ScanState getScanStatus(final String provider) {
        final SharedPreferences prefs = getPreferences();
        boolean found = provider != null && provider.equals(prefs.getString("provider", null));
        if (found) {
            return ScanState.valueOf(getPreferences().getString("scan_status", ScanState.IDLE.name()));
        }
        return null;
    }

    /**
     * Read-modify-write on a bitmask. With stored flags 0b0101, addDeviceScanFlag(0b0010) stores
     * 0b0111, and clearDeviceScanFlag(0b0100) then stores 0b0011. Flags that are already set or
     * already clear are left as they are.
     */
    public void addDeviceScanFlag(int flag) {
        final int flags = getDeviceScanFlag();
        getPreferences().edit().putInt("device_scan_flag", flags | flag).apply();
    }

    /**
     * The location is stored as the Base64 text of its parcel bytes. A null location puts a null
     * string, which SharedPreferences treats as removing the key, so getPreLocation then returns
     * null.
     */
    public void savePreLocation(Location location) {
        String base64Str;
        if (location != null) {
            base64Str = Base64.encodeToString(ParcelUtil.marshall(location), Base64.DEFAULT);
        } else {
            base64Str = null;
        }
        getPreferences().edit()
                .putString("pre_location", base64Str)
                .apply();
    }

    /**
     * Provider and status go in one edit, so they are always replaced together. scanStatus must
     * not be null, because name() is called on it.
     */
    public void saveProviderScanStatus(final String provider, final ScanState scanStatus) {
        getPreferences().edit()
                .putString("provider", provider)
                .putString("scan_status", scanStatus.name())
                .apply();
    }

    /**
     * Replaces the whole stored set; no merging with earlier cells is done.
     */
    @Override
    public void setCells(Set<String> cells) {
        getPreferences().edit()
                .putStringSet("cells", cells)
                .apply();
    }

    public void clearDeviceScanFlag(int flag) {
        final int flags = getDeviceScanFlag();
        getPreferences().edit().putInt("device_scan_flag", flags & ~flag).apply();
    }

    public void setWifiResultTime(final long wifiResultTime) {
        getPreferences().edit()
                .putLong("wifi_result_time", wifiResultTime)
                .apply();
    }

    public void setDeviceScanStatus(final ScanState status) {
        getPreferences().edit()
                .putString("device_scan_status", status.name())
                .apply();
    }

    /**
     * Also requires MonitorState's isEnabled(), so a SCANNING status stored while disabled reads
     * as not scanning.
     */
    @Override
    public boolean isWifiScanning() {
        return isEnabled() && getWifiScanStatus() == ScanState.SCANNING;
    }

    public boolean isScanningFor(final String providerName) {
        return getScanStatus(providerName) == ScanState.SCANNING;
    }

    /**
     * Starts no scan itself: it broadcasts the "wifi_scan" action to TrackHandler_Receiver and
     * returns at once.
     */
    @Override
    public void requestWifiScan() {
        Intent intent = new Intent(context, TrackHandler_Receiver.class);
        intent.setAction("wifi_scan");
        context.sendBroadcast(intent);
    }

    @Override
    public void setActivityResult(int result) {
        getPreferences().edit()
                .putInt("activity_result", result)
                .apply();
    }

    public void setBleResultTime(final long bleResultTime) {
        getPreferences().edit()
                .putLong("ble_result_time", bleResultTime)
                .apply();
    }

    public void setWifiScanStatus(final ScanState status) {
        getPreferences().edit()
                .putString("wifi_scan_status", status.name())
                .apply();
    }

    public void setWifiResult(final String wifiResult) {
        getPreferences().edit()
                .putString("wifi_result", wifiResult)
                .apply();
    }

    public void setPreLocationTime(long preLocationTime) {
        getPreferences().edit().putLong("pre_location_time", preLocationTime).apply();
    }

    public void setBleScanStatus(final ScanState status) {
        getPreferences().edit()
                .putString("ble_scan_status", status.name())
                .apply();
    }

    public void setWifiInfo(final String wifiInfo) {
        getPreferences().edit()
                .putString("wifi_info", wifiInfo)
                .apply();
    }

    public void setBleResult(final String bleResult) {
        getPreferences().edit()
                .putString("ble_result", bleResult)
                .apply();
    }

    /**
     * valueOf throws IllegalArgumentException if the stored text is not a ScanState constant name;
     * getWifiScanStatus and getBleScanStatus behave the same way.
     */
    public ScanState getDeviceScanStatus() {
        return ScanState.valueOf(getPreferences().getString("device_scan_status", ScanState.IDLE.name()));
    }

    public int getDeviceScanFlag() {
        return getPreferences().getInt("device_scan_flag", 0);
    }

    public String getWifiResult() {
        return getPreferences().getString("wifi_result", null);
    }

    public long getWifiResultTime() {
        return getPreferences().getLong("wifi_result_time", 0);
    }

    public String getWifiInfo() {
        return getPreferences().getString("wifi_info", null);
    }

    public String getBleResult() {
        return getPreferences().getString("ble_result", null);
    }

    public long getBleResultTime() {
        return getPreferences().getLong("ble_result_time", 0);
    }

    @Override
    public Set<String> getCells() {
        // The default is a fresh empty set. A set returned from SharedPreferences should not be
        // modified in place; pass a new set to setCells instead.
        return getPreferences().getStringSet("cells", new HashSet<String>());
    }

    /**
     * Reverses savePreLocation: the text is Base64-decoded, then unmarshalled with Location's
     * class loader.
     */
    public Location getPreLocation() {
        String base64Src = getPreferences().getString("pre_location", null);
        if (base64Src != null) {
            byte[] src = Base64.decode(base64Src, Base64.DEFAULT);
            return (Location) ParcelUtil.unmarshall(src, Location.class.getClassLoader());
        }
        return null;
    }

    public long getPreLocationTime() {
        return getPreferences().getLong("pre_location_time", 0);
    }

    public ScanState getWifiScanStatus() {
        return ScanState.valueOf(getPreferences().getString("wifi_scan_status", ScanState.IDLE.name()));
    }

    public ScanState getBleScanStatus() {
        return ScanState.valueOf(getPreferences().getString("ble_scan_status", ScanState.IDLE.name()));
    }

    /**
     * Removes every key, including state, mode, cells and the tracked provider, so every getter
     * falls back to its default afterwards.
     */
    public void clearStatus() {
        getPreferences().edit().clear().apply();
    }

    @Override
    public int getActivityResult() {
        // Defaults to 4 when no result has been stored.
        return getPreferences().getInt("activity_result", 4);
    }

    /**
     * The step the tracking cycle last reached (TrackingHandler's STATE_* values), 0 before any.
     */
    public void saveState(int state) {
        getPreferences().edit().putInt("state", state).apply();
    }

    public int getState() {
        return getPreferences().getInt("state", 0);
    }

    public void saveMode(int mode) {
        getPreferences().edit().putInt("mode", mode).apply();
    }
}
