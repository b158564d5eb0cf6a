/*
 * Reports to the server that a message was opened, with an OPEN_MESSAGE AppRequest carrying the
 * message id, a type code, os_type "2" and the time formatted by TimeFormatter.timestampFormat().
 * Values come from the Builder unchecked; a reply with any body completes the callback with null,
 * while HTTP errors go through Callbacks.toRequestError.
 */
package com.zalrotix.api.pushlib.core.request;

import com.zalrotix.api.internal.http.ResponseCallback;
import com.zalrotix.api.internal.http.HttpClient;
import com.zalrotix.api.internal.http.ApiErrorHolder.ErrorKind;
import com.zalrotix.api.internal.http.Callbacks;
import com.zalrotix.api.internal.http.ApiResponse;
import com.zalrotix.api.internal.util.TimeFormatter;
import com.zalrotix.api.pushlib.core.request2.AppRequest;
import com.zalrotix.api.request.Callback;
import com.zalrotix.api.request.Request;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class OpenMessageRequest implements Request<Void> {

    /**
     * Type codes a caller can pass to setType; the Builder does not enforce them, so any int is
     * sent as given.
     */
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;

    private final long messageId;
    private final int type;
    /**
     * Epoch milliseconds, since it is turned into a java.util.Date before formatting.
     */
    private final long timestamp;

    private OpenMessageRequest(Builder builder) {
        messageId = builder.messageId;
        type = builder.type;
        timestamp = builder.timestamp;
    }

    @Override
    public void execute(final Callback<Void> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback must not be null.");
        }

        JSONObject object = new JSONObject();
        try {
            // The timestamp is sent as formatted text rather than as a number; its pattern and
            // time zone come from TimeFormatter.
            SimpleDateFormat simpleDateFormat = TimeFormatter.timestampFormat();
            Date date = new Date(timestamp);
            object.put("message_id", messageId)
                    .put("type", type)
                    .put("os_type", "2")
                    .put("timestamp", simpleDateFormat.format(date));
        } catch (JSONException e) {
        }

        AppRequest request = new AppRequest.Builder()
                .setCommand(AppRequest.AppCommand.OPEN_MESSAGE)
                .setParams(object)
                .create();
        HttpClient.getInstance().send(request, new ResponseCallback<ApiResponse<JSONObject>>() {
            @Override
            public void onError(ErrorKind errorKind) {
                Callbacks.fail(callback, Callbacks.toRequestError(errorKind));
            }

            @Override
            public void onResponse(ApiResponse<JSONObject> response) {
                Callbacks.complete(callback, null);
            }
        });
    }

    public final static class Builder {

        /**
         * All three fields default to 0 when their setters are skipped, so such a request sends
         * message_id 0, type 0 and the epoch start, formatted.
         */
        private long messageId;
        private int type;
        private long timestamp;

        public Builder() {
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setMessageId(long messageId) {
            this.messageId = messageId;
            return this;
        }

        public OpenMessageRequest build() {
            return new OpenMessageRequest(this);
        }

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }
    }

}
