/*
 * Uploads one of the push data sets named by PushDataType, sending the device session along with
 * the usual SDK headers. It builds on ApiRequest rather than PushApiRequest. The Builder needs a
 * command and a KeyAndSession before create() succeeds. send() adds version, session, app hash,
 * client id and request id headers and verifies HTTPS hosts with SdkHostVerifier. It relays a
 * parsed reply as a successful ApiResponse and passes errors on unchanged.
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

public final class PushDataRequest extends ApiRequest<JSONObject> {
    private static final String AKBN_HASH_HEADER = "X-SDK-AKBNHASH";
    private static final String CID_HEADER = "X-SDK-CID";
    private static final String REQUEST_ID_HEADER = "X-SDK-REQUESTID";
    private static final String SDK_VERSION = "Android_1.1.0";
    private static final String SECVER_HEADER = "X-SDK-SECVER";
    private static final String UPDATE_SESSION_HEADER = "X-SDK-UPDATE-SESSION";
    /**
     * Copied from the builder at construction; its session value fills the update-session header
     * on every send.
     */
    private final KeyAndSession keyAndSession;

    /**
     * The strings sent as commands; for example, PUSH_WIFI_POINT is sent as "push_wifi_point_gz".
     */
    public enum PushDataType {
        PUSH_SSID_LIST("push_ssid_list_gz"),
        PUSH_WIFI_POINT("push_wifi_point_gz"),
        PUSH_GPS_MESH_POINT("push_gps_mesh_point_gz"),
        PUSH_IBEACON_MESH_POINT("push_ibeacon_mesh_point_gz");
        
        private String commandName;

        PushDataType(String command) {
            this.commandName = command;
        }

        @Override
        public String toString() {
            return this.commandName;
        }
    }

    private PushDataRequest(Builder builder) {
        super(builder);
        this.keyAndSession = builder.keyAndSession;
    }

    public static final class Builder extends ApiRequest.Builder<PushDataRequest, PushDataRequest.Builder> {
        private KeyAndSession keyAndSession;

        public ApiRequest buildApiRequest() {
            return create();
        }

        /**
         * Null is accepted here; the check is deferred to create().
         */
        public Builder setKeyAndSession(KeyAndSession keyAndSession) {
            this.keyAndSession = keyAndSession;
            return this;
        }

        public Builder setCommand(PushDataType command) {
            if (command == null) {
                throw new IllegalArgumentException("command must not be null.");
            }
            super.setCommand(command.toString());
            return this;
        }

        public PushDataRequest create() {
            // Because create() refuses to build without a KeyAndSession, send() can read
            // keyAndSession.session without a null check.
            if (this.keyAndSession != null) {
                return new PushDataRequest(this);
            }
            throw new IllegalArgumentException("KeyAndSession must set.");
        }
    }

    @Override
    void send(Uri endPoint, JSONObject params, final ResponseCallback<ApiResponse<JSONObject>> callback) {
        SdkContext ctx = SdkContext.getInstance();
        String akbnHash = HashUtil.hash(ctx.getAppId() + ctx.getAppSecret());
        HttpRequest httpReq = new HttpRequest(endPoint, params);
        httpReq.addHeader(SECVER_HEADER, SDK_VERSION).addHeader(UPDATE_SESSION_HEADER, this.keyAndSession.session).addHeader(AKBN_HASH_HEADER, akbnHash).addHeader(CID_HEADER, ctx.getClientId()).addHeader(REQUEST_ID_HEADER, this.requestId);
        if (endPoint.getScheme().equals("https")) {
            // This request uses SdkHostVerifier, unlike AppRequest and PushDataSecureRequest in
            // this document, which use PushHostVerifier.
            httpReq.setHostVerifier(SdkHostVerifier.getInstance());
        }
        httpReq.execute(new ResponseCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                callback.onResponse(new ApiResponse(ApiResponse.Status.SUCCESS, result, ApiResponse.Reason.NONE));
            }

            @Override
            public void onError(ApiErrorHolder.ErrorKind error) {
                // No HTTP status is captured here, so unlike AppRequest every error kind goes
                // straight to the caller.
                callback.onError(error);
            }
        });
    }
}
