/*
 * Posts a log JSON object, wrapped together with the API key, to the ClctDomains host and reports
 * the HTTP status code. execute builds the path api/clctlog/hash/session and sends through an
 * anonymous HttpRequest. That request records the status code in a Holder and installs
 * ClctEndpoint for HTTPS. The error callback then gives the caller either that code or the error
 * kind, and executeAsync repeats execute on a new thread.
 */
package com.zalrotix.api.net.request;

import android.net.Uri;

import com.zalrotix.api.internal.http.ResponseCallback;
import com.zalrotix.api.internal.http.ApiErrorHolder;
import com.zalrotix.api.internal.http.HttpResponse;
import com.zalrotix.api.internal.http.HttpRequest;
import com.zalrotix.api.internal.crypto.HashUtil;
import com.zalrotix.api.internal.http.Holder;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUploader implements ApiErrorHolder<Integer> {

    private static final String SECVER_HEADER = "X-SDK-SECVER";
    private static final String SDK_VERSION = "Android_1.1.0";

    private static final String API_KEY_FIELD = "api_key";
    private static final String LOG_FIELD = "log";

    private static final Uri CLCT_BASE_URI = new Uri.Builder()
            .scheme(ClctDomains.SCHEME_HTTPS)
            .encodedAuthority(ClctDomains.CLCT_HOST)
            .build();

    private JSONObject logData;

    public LogUploader(JSONObject logData) {
        this.logData = logData;
    }

    @Override
    public void execute(final ResponseCallback<Integer> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback must not be null.");
        }
        JSONObject postData = new JSONObject();
        // A JSONException from put is swallowed, so the request is still sent with whichever
        // fields were already added.
        try {
            postData.put(API_KEY_FIELD, SdkAccessor.getInstance().getApiKey());
            postData.put(LOG_FIELD, logData);
        } catch (JSONException ignore) {
        }

        SdkAccessor accessor = SdkAccessor.getInstance();
        // The hash covers appId then apiKey. For example, hash h1 and session s1 give
        // api/clctlog/h1/s1 under the HTTPS base.
        String encodeAppId = HashUtil.hash(
                accessor.getAppId() + accessor.getApiKey());

        String sessionId = accessor.getSessionId();
        final Uri url = Uri.withAppendedPath(CLCT_BASE_URI, "api/clctlog/" + encodeAppId + "/" + sessionId);

        // Shared by the onResponse hook and the callback below; it holds a status code only once a
        // response has arrived.
        final Holder<Integer> holder = new Holder<>();
        new HttpRequest<JSONObject>(url, postData) {

            /**
             * ログ収集WebAPIのレスポンスはパースしない。扱わない
             */
            @Override
            protected JSONObject parse(byte[] body, Map<String, List<String>> headers) {
                return null;
            }

            @Override
            protected void onResponse(HttpResponse response) {
                // super runs first, then the code is stored for the error path to read.
                super.onResponse(response);
                holder.set(response.getStatusCode());
            }

            @Override
            public void execute(ResponseCallback<JSONObject> listener) {
                // The verifier is set inside execute, just before sending, and only when the
                // scheme is HTTPS.
                if (ClctDomains.SCHEME_HTTPS.equals(url.getScheme())) {
                    setHostVerifier(ClctEndpoint.getInstance());
                }
                super.execute(listener);
            }
        }.addHeader(SECVER_HEADER, SDK_VERSION).execute(new ResponseCallback<JSONObject>() {
            @Override
            public void onError(ErrorKind error) {
                // A stored code means the server answered, so it goes to onResponse even on this
                // error path. For example, a 500 reply yields onResponse(500) if HttpRequest
                // reports it as an error.
                if (holder.get() != null) {
                    callback.onResponse(holder.get());
                } else {
                    callback.onError(error);
                }
            }

            // Nothing is passed on here; the caller's callback is invoked only from onError above.
            @Override
            public void onResponse(JSONObject response) {
                // success api call
            }
        });
    }

    @Override
    public void executeAsync(final ResponseCallback<Integer> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback must not be null.");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUploader.this.execute(callback);
            }
        }).start();
    }
}
