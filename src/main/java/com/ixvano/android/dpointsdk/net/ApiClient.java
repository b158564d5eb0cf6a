/*
 * Sends one synchronous HTTP request to the SDK server and turns the outcome into a Result. Both
 * get and post go through request, which puts the store credentials first and form-encodes all
 * parameters. For GET the parameters go in the query, and for POST they go in the body. Transport
 * failures, non-200 statuses and unparsable bodies all become error codes with a null body, so
 * callers branch on the code and read the body only after a real server answer.
 */
package com.ixvano.android.dpointsdk.net;

import com.ixvano.android.dpointsdk.core.AppContext;
import com.ixvano.android.dpointsdk.log.Logger;
import com.ixvano.android.dpointsdk.model.ApiResultCode;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Requests to the SDK server. Every request carries the store id and token; every answer is a
 * JSON object whose "resultCode" becomes an {@link ApiResultCode}. Runs on the caller's thread.
 */
public final class ApiClient {
    private static final String TAG = ApiClient.class.getSimpleName();
    /** The SDK server (a run setting points this host at a stand-in). */
    public static final String BASE_URL = "https://sdk-api.ixvano.example";
    /**
     * Used as both the connect and the read timeout, so a stalled read also ends as ERR_TIMEOUT
     * after 15 seconds.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private ApiClient() {
    }

    /** An answer: its result code and, when the server answered, its JSON body. */
    public static final class Result {
        private final ApiResultCode code;
        private final JSONObject body;

        Result(ApiResultCode code, JSONObject body) {
            this.code = code;
            this.body = body;
        }

        public ApiResultCode getCode() {
            return code;
        }

        public JSONObject getBody() {
            return body;
        }
    }

    /** GET with the parameters in the query. */
    public static Result get(String path, Map<String, String> params) {
        return request("GET", path, params, null);
    }

    /** POST with the parameters as a form body, and the cookie header when there is one. */
    public static Result post(String path, Map<String, String> params, String cookie) {
        return request("POST", path, params, cookie);
    }

    private static Result request(String method, String path, Map<String, String> params, String cookie) {
        // Insertion order puts storeId and storeToken first; a caller parameter with the same key
        // replaces their value but keeps that position.
        Map<String, String> all = new LinkedHashMap<>();
        all.put("storeId", AppContext.getInstance().getStoreId());
        all.put("storeToken", AppContext.getInstance().getStoreToken());
        if (params != null) {
            all.putAll(params);
        }
        HttpURLConnection con = null;
        try {
            String form = encode(all);
            boolean post = "POST".equals(method);
            con = (HttpURLConnection) new URL(BASE_URL + path + (post ? "" : "?" + form)).openConnection();
            con.setConnectTimeout(TIMEOUT_MILLIS);
            con.setReadTimeout(TIMEOUT_MILLIS);
            con.setRequestMethod(method);
            con.setRequestProperty("Accept", "application/json");
            if (cookie != null) {
                con.setRequestProperty("Cookie", cookie);
            }
            if (post) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = con.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            // getResponseCode sends the request and waits for the status; a timeout here or while
            // writing the body surfaces as SocketTimeoutException.
            int status = con.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                Logger.warn(TAG, method + " " + path + ": HTTP " + status);
                return new Result(ApiResultCode.ERR_SERVER, null);
            }
            JSONObject body = new JSONObject(read(con.getInputStream()));
            // A missing resultCode reaches fromCode as an empty string, because optString defaults
            // to "".
            return new Result(ApiResultCode.fromCode(body.optString("resultCode")), body);
        } catch (SocketTimeoutException e) {
            Logger.warn(TAG, method + " " + path + ": timeout");
            return new Result(ApiResultCode.ERR_TIMEOUT, null);
        } catch (IOException e) {
            Logger.warn(TAG, method + " " + path + ": " + e);
            return new Result(ApiResultCode.ERR_NETWORK, null);
        } catch (JSONException e) {
            Logger.warn(TAG, method + " " + path + ": not JSON");
            return new Result(ApiResultCode.ERR_SERVER, null);
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Entries with a null value are dropped rather than sent empty: {storeId=s1,
            // sessionId=null, q=a b} encodes to storeId=s1&q=a+b, because URLEncoder turns the
            // space into '+'.
            if (e.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * Reads to the end of the stream and decodes the whole body as UTF-8; try-with-resources
     * closes the input even when reading fails.
     */
    private static String read(InputStream in) throws IOException {
        try (InputStream is = in; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
