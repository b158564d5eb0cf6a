/*
 * Fills a geofence enter/exit record on an Entry, putting each value under a fixed JSON key. Enums
 * are stored by constant name, and the timestamp is set as epoch milliseconds through Entry's own
 * setter.
 */
package com.zalrotix.api.internal.log;

import com.zalrotix.api.storage.Entry;

import org.json.JSONArray;

import java.util.Collection;
import java.util.Date;

/**
 * An enter or exit of a geofence point, as kept in the event log.
 */
public class GeofenceLogEvent extends Entry {

    public enum GeofenceEventKind {
        GEOFENCE_ENTER,
        GEOFENCE_EXIT
    }

    /**
     * Why an exit happened. The constants' names are stored; MONITRING_EXIT_FORCE keeps its
     * spelling.
     */
    public enum ExitReason {
        MONITOR,
        MONITORING_EXIT_NORMAL,
        MONITRING_EXIT_FORCE
    }

    public void setTimestamp(Date timestamp) {
        // Passes Date.getTime(), which is epoch milliseconds; a null date throws
        // NullPointerException.
        setTimestamp(timestamp.getTime());
    }

    public void setEventKind(GeofenceEventKind kind) {
        // Stored by name(), so renaming a constant changes the value written for new records.
        put("event_kind", kind.name());
    }

    public void setExitReason(ExitReason reason) {
        put("exit_reason", reason.name());
    }

    public void setPointId(long pointId) {
        put("point_id", pointId);
    }

    public void setClientId(String clientId) {
        put("client_id", clientId);
    }

    public void setRssi(int rssi) {
        put("rssi", rssi);
    }

    public void setDuration(long duration) {
        put("duration", duration);
    }

    public void setEnterTime(long enterTime) {
        put("enter_time", enterTime);
    }

    public void setExitTime(long exitTime) {
        put("exit_time", exitTime);
    }

    public void setScanIds(Collection<?> scanIds) {
        // JSONArray builds the array from the collection in its iteration order.
        put("scan_ids", new JSONArray(scanIds));
    }
}
