package com.zalrotix.api.internal.log;

import com.zalrotix.api.storage.Entry;

/**
 * A log record of an SDK component. The level is the number of the component that writes it
 * (for example 1 BLE genre, 3 GPS mesh, 4 Wi-Fi nearby, 5 continuous detection, 8 BLE mesh); the
 * tag names the action.
 */
public class LogEntry extends Entry {

    public void setTitle(String title) {
        put("title", title);
    }

    public void setMessage(String message) {
        put("message", message);
    }

    /**
     * Appends a line to the message.
     */
    public void addLine(String line) {
        Object message = get("message");
        put("message", message == null ? line : message + "\n" + line);
    }

    public void setDetail(String detail) {
        put("detail", detail);
    }

    public void setTag(String tag) {
        put("tag", tag);
    }

    public void setLevel(int level) {
        put("level", level);
    }

    public void setRequestId(int requestId) {
        put("request_id", requestId);
    }

    public void setId(String id) {
        put("id", id);
    }

    public void setValue(long value) {
        put("value", value);
    }
}
