package com.zalrotix.api.storage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the SDK's event log: its time and its fields as JSON, which is also the form the
 * log is sent in.
 */
public class Entry {

    private long rowId;
    private long timestamp;
    private final JSONObject fields;

    public Entry() {
        this(0, System.currentTimeMillis(), new JSONObject());
    }

    /**
     * A stored row, as the store reads it back.
     */
    public Entry(long rowId, long timestamp, JSONObject fields) {
        this.rowId = rowId;
        this.timestamp = timestamp;
        this.fields = fields;
    }

    /**
     * @return the store's id of the row, or 0 when not stored yet
     */
    public long getRowId() {
        return rowId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * @return a copy of the fields plus "timestamp"
     */
    public JSONObject toJson() {
        try {
            return new JSONObject(fields.toString()).put("timestamp", timestamp);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets a field; null removes it.
     */
    protected void put(String key, Object value) {
        try {
            fields.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    protected Object get(String key) {
        return fields.opt(key);
    }
}
