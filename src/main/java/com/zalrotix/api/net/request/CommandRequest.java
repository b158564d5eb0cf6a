/*
 * Sends one of the Command API calls and reports the JSONObject result as a SUCCESS Response2.
 * BaseApiRequest builds the URL and calls the execute override here. That override hashes appId
 * plus apiKey, adds four headers including the builder's session, and sets SdkEndpoint as verifier
 * for HTTPS. CommandRequestBuilder needs both a command and a KeyAndSession before create
 * succeeds.
 */
package com.zalrotix.api.net.request;

import android.net.Uri;

import com.zalrotix.api.internal.client.DeviceInfo;
import com.zalrotix.api.internal.http.ResponseCallback;
import com.zalrotix.api.internal.http.ApiErrorHolder;
import com.zalrotix.api.internal.http.HostVerifier;
import com.zalrotix.api.internal.http.HttpRequest;
import com.zalrotix.api.internal.crypto.HashUtil;

import org.json.JSONObject;

public final class CommandRequest extends BaseApiRequest<JSONObject> {

    private static final String SECVER_HEADER = "X-SDK-SECVER";
    private static final String SDK_VERSION = "Android_1.1.0";

    private static final String UPDATE_SESSION_HEADER = "X-SDK-UPDATE-SESSION";
    private static final String AKBN_HASH_HEADER = "X-SDK-AKBNHASH";
    private static final String REQUEST_ID_HEADER = "X-SDK-REQUESTID";

    /**
     * Never null once built, since create() rejects a missing value; its session string goes into
     * the update-session header.
     */
    private final DeviceInfo.KeyAndSession keyAndSession;

    private CommandRequest(CommandRequestBuilder builder) {
        super(builder);
        this.keyAndSession = builder.keyAndSession;
    }

    @Override
    void execute(Uri uri, JSONObject params, final ResponseCallback<Response2<JSONObject>> callback) {

        SdkAccessor sdkAccessor = SdkAccessor.getInstance();

        // SdkAccessor must already hold an instance, as getInstance is dereferenced directly.
        String encodedAppId = HashUtil.hash(
                sdkAccessor.getAppId() + sdkAccessor.getApiKey());

        // No parse hook is overridden, so the JSONObject handed to onResponse is whatever
        // HttpRequest itself produces from the body.
        HttpRequest<JSONObject> request = new HttpRequest<>(uri, params);
        request.addHeader(SECVER_HEADER, SDK_VERSION)
                .addHeader(UPDATE_SESSION_HEADER, keyAndSession.session)
                .addHeader(AKBN_HASH_HEADER, encodedAppId)
                .addHeader(REQUEST_ID_HEADER, this.requestId);
        if (uri.getScheme().equals("https")) {
            HostVerifier endpoint = SdkEndpoint.getInstance();
            request.setHostVerifier(endpoint);
        }
        request.execute(new ResponseCallback<JSONObject>() {
            @Override
            public void onError(ApiErrorHolder.ErrorKind error) {
                callback.onError(error);
            }

            @Override
            public void onResponse(JSONObject response) {
                // Errors pass through unchanged; each result is wrapped with status SUCCESS and
                // reason NONE.
                callback.onResponse(
                        new Response2<>(Response2.Status.SUCCESS, response, Response2.Reason.NONE));
            }
        });
    }

    /**
     * toString returns the wire value used as the first path segment. For example, GENRE_LIST
     * becomes genre_list_gz in api/v1/genre_list_gz/session/sdkVersion/appVersion/2.
     */
    public enum Command {
        CHECK_TOS("check_tos"),
        WIFI_META("wifi_point_gz"),
        GENRE_LIST("genre_list_gz"),
        GENRE_POINT("genre_point_gz"),
        SSID_LIST("ssid_list_gz"),
        IBEACON_MESH("ibeacon_mesh_point_gz"),
        GPS_MESH("gps_mesh_point_gz"),
        STATIC_LOG("static_log"),
        DYNAMIC_LOG("dynamic_log");

        private String value;

        Command(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    /**
     * Extends the raw base builder, so inherited setRid and setParams return
     * BaseApiRequestBuilder. Call setCommand(Command) and setKeyAndSession before them when
     * chaining.
     */
    public final static class CommandRequestBuilder extends BaseApiRequestBuilder {
        private DeviceInfo.KeyAndSession keyAndSession;

        public CommandRequestBuilder() {
        }

        /**
         * Typed overload that forwards the enum's wire value to the package-private base setter; a
         * null command throws here.
         */
        public CommandRequestBuilder setCommand(Command command) {
            if (command == null) {
                throw new IllegalArgumentException("command must not be null.");
            }

            super.setCommand(command.toString());
            return this;
        }

        public CommandRequestBuilder setKeyAndSession(DeviceInfo.KeyAndSession keyAndSession) {
            this.keyAndSession = keyAndSession;
            return this;
        }

        /**
         * A null KeyAndSession throws here, and a missing command throws from the BaseApiRequest
         * constructor.
         */
        public CommandRequest create() {
            if (this.keyAndSession == null) {
                throw new IllegalArgumentException("KeyAndSession must set.");
            }
            return new CommandRequest(this);
        }

        @Override
        public BaseApiRequest build2() {
            return create();
        }
    }
}
