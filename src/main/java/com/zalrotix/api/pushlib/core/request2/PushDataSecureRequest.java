/*
 * Uploads one of the push data sets named by PushDataKind, sending the device session along with
 * the SDK identification headers. It builds on PushApiRequest. The Builder must receive a
 * KeyAndSession and a command before create() returns an instance. send() hashes the app id and
 * secret from SdkContext and adds version, session, hash, client id and request id headers. It
 * checks HTTPS hosts with PushHostVerifier and reports a parsed reply as success or forwards the
 * error kind.
 */
package com.zalrotix.api.pushlib.core.request2;

import android.net.Uri;

import com.zalrotix.api.internal.http.ApiErrorHolder;
import com.zalrotix.api.internal.http.HttpRequest;
import com.zalrotix.api.internal.http.ResponseCallback;
import com.zalrotix.api.internal.http.ApiResponse;
import com.zalrotix.api.internal.client.DeviceInfo.KeyAndSession;
import com.zalrotix.api.internal.crypto.HashUtil;

import org.json.JSONObject;

public final class PushDataSecureRequest extends PushApiRequest<JSONObject> {
    private static final String AKBN_HASH_HEADER = "X-SDK-AKBNHASH";
    private static final String CID_HEADER = "X-SDK-CID";
    private static final String REQUEST_ID_HEADER = "X-SDK-REQUESTID";
    private static final String SDK_VERSION = "Android_1.1.0";
    private static final String SECVER_HEADER = "X-SDK-SECVER";
    private static final String UPDATE_SESSION_HEADER = "X-SDK-UPDATE-SESSION";
    /**
     * Set once from the builder; its session is sent in the update-session header of each request.
     */
    private final KeyAndSession keyAndSession;

    /**
     * Carries the same command strings as PushDataType; for example, PUSH_GPS_MESH_POINT is sent
     * as "push_gps_mesh_point_gz".
     */
    public enum PushDataKind {
        PUSH_SSID_LIST("push_ssid_list_gz"),
        PUSH_WIFI_POINT("push_wifi_point_gz"),
        PUSH_GPS_MESH_POINT("push_gps_mesh_point_gz"),
        PUSH_IBEACON_MESH_POINT("push_ibeacon_mesh_point_gz");
        
        private String commandName;

        PushDataKind(String command) {
            this.commandName = command;
        }

        @Override
        public String toString() {
            return this.commandName;
        }
    }

    private PushDataSecureRequest(Builder builder) {
        super(builder);
        this.keyAndSession = builder.keyAndSession;
    }

    public static final class Builder extends PushApiRequest.Builder<PushDataSecureRequest, PushDataSecureRequest.Builder> {
        private KeyAndSession keyAndSession;

        public PushApiRequest buildPushApiRequest() {
            return create();
        }

        /**
         * Stores the value as given, even null; create() enforces that it was set.
         */
        public Builder setKeyAndSession(KeyAndSession keyAndSession) {
            this.keyAndSession = keyAndSession;
            return this;
        }

        public Builder setCommand(PushDataKind command) {
            if (command == null) {
                throw new IllegalArgumentException("command must not be null.");
            }
            super.setCommand(command.toString());
            return this;
        }

        /**
         * Throws IllegalArgumentException when no KeyAndSession was supplied, which guarantees
         * send() a non-null session holder.
         */
        public PushDataSecureRequest create() {
            if (this.keyAndSession != null) {
                return new PushDataSecureRequest(this);
            }
            throw new IllegalArgumentException("KeyAndSession must set.");
        }
    }

    @Override
    void send(Uri endPoint, JSONObject params, final ResponseCallback<ApiResponse<JSONObject>> callback) {
        SdkContext ctx = SdkContext.getInstance();
        // The hash input is the app id concatenated directly with the secret, matching the other
        // request classes here.
        String akbnHash = HashUtil.hash(ctx.getAppId() + ctx.getAppSecret());
        HttpRequest httpReq = new HttpRequest(endPoint, params);
        httpReq.addHeader(SECVER_HEADER, SDK_VERSION).addHeader(UPDATE_SESSION_HEADER, this.keyAndSession.session).addHeader(AKBN_HASH_HEADER, akbnHash).addHeader(CID_HEADER, ctx.getClientId()).addHeader(REQUEST_ID_HEADER, this.requestId);
        // The endpoint must have a scheme, since a null scheme throws here; http endpoints skip
        // host verification.
        if (endPoint.getScheme().equals("https")) {
            httpReq.setHostVerifier(PushHostVerifier.getInstance());
        }
        httpReq.execute(new ResponseCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                callback.onResponse(new ApiResponse(ApiResponse.Status.SUCCESS, result, ApiResponse.Reason.NONE));
            }

            @Override
            public void onError(ApiErrorHolder.ErrorKind error) {
                // Errors pass through unchanged, with no status-based recovery.
                callback.onError(error);
            }
        });
    }
}
