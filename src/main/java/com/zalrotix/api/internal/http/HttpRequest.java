package com.zalrotix.api.internal.http;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One HTTP call over HttpURLConnection. execute runs it on the calling thread and reports to the
 * callback: a 2xx answer whose body parses is a response; any other answer, or a body that does not
 * parse, is an error. An answer sent with Content-Encoding gzip is unpacked before parsing.
 * The constructor with a JSONObject POSTs it as the JSON body and parses the answer as a JSONObject;
 * subclasses override getBody, getContentType and parse for other bodies.
 */
public class HttpRequest<T> {

    public enum Method {
        GET, POST
    }

    private static final int CONNECT_TIMEOUT_MILLIS = 10000;
    private static final int READ_TIMEOUT_MILLIS = 30000;

    private final Uri uri;
    private final Method method;
    private final JSONObject params;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private HostVerifier hostVerifier;

    public HttpRequest(Uri uri, Method method) {
        this(uri, method, null);
    }

    public HttpRequest(Uri uri, JSONObject params) {
        this(uri, Method.POST, params);
    }

    private HttpRequest(Uri uri, Method method, JSONObject params) {
        this.uri = uri;
        this.method = method;
        this.params = params;
    }

    public HttpRequest<T> addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public void setHostVerifier(HostVerifier hostVerifier) {
        this.hostVerifier = hostVerifier;
    }

    protected byte[] getBody() {
        return params == null ? null : params.toString().getBytes(StandardCharsets.UTF_8);
    }

    protected String getContentType() {
        return "application/json";
    }

    /**
     * Returns the result for a 2xx body, or null when the body cannot be used.
     */
    @SuppressWarnings("unchecked")
    protected T parse(byte[] body, Map<String, List<String>> headers) {
        try {
            return (T) new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Called for every answer the server gives, before the callback.
     */
    protected void onResponse(HttpResponse response) {
    }

    /**
     * Called for an answer that ends in an error, before the callback.
     */
    protected void onErrorResponse(ErrorResponse response) {
    }

    public void execute(ResponseCallback<T> callback) {
        boolean https = "https".equals(uri.getScheme());
        if (https && hostVerifier != null && !hostVerifier.isTrustedHost(uri.getHost())) {
            callback.onError(ApiErrorHolder.ErrorKind.NETWORK_ERROR);
            return;
        }

        int status;
        Map<String, List<String>> responseHeaders;
        byte[] body = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            if (hostVerifier != null && connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setHostnameVerifier(hostVerifier);
            }
            connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
            connection.setReadTimeout(READ_TIMEOUT_MILLIS);
            connection.setUseCaches(false);
            connection.setRequestMethod(method.name());
            connection.setRequestProperty("Accept-Encoding", "gzip");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] out = getBody();
            if (out != null) {
                String contentType = getContentType();
                if (contentType != null) {
                    connection.setRequestProperty("Content-Type", contentType);
                }
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(out.length);
                try (OutputStream stream = connection.getOutputStream()) {
                    stream.write(out);
                }
            }
            status = connection.getResponseCode();
            responseHeaders = connection.getHeaderFields();
            if (status / 100 == 2) {
                body = readBody(connection);
            }
        } catch (SocketTimeoutException e) {
            callback.onError(ApiErrorHolder.ErrorKind.TIMEOUT);
            return;
        } catch (IOException e) {
            callback.onError(ApiErrorHolder.ErrorKind.NETWORK_ERROR);
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        onResponse(new HttpResponse(status));
        if (status / 100 == 2) {
            T result = null;
            try {
                result = parse(body, responseHeaders);
            } catch (RuntimeException e) {
                // an unusable body is reported below like one that parses to null
            }
            if (result != null) {
                callback.onResponse(result);
                return;
            }
            onErrorResponse(new ErrorResponse(status));
            callback.onError(ApiErrorHolder.ErrorKind.UNKNOWN_ERROR);
        } else {
            onErrorResponse(new ErrorResponse(status));
            callback.onError(status == HttpURLConnection.HTTP_UNAVAILABLE
                    ? ApiErrorHolder.ErrorKind.SERVICE_UNAVAILABLE
                    : ApiErrorHolder.ErrorKind.REQUEST_FAILED);
        }
    }

    private static byte[] readBody(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        if (in == null) {
            return new byte[0];
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream stream = "gzip".equalsIgnoreCase(connection.getContentEncoding())
                ? new GZIPInputStream(in) : in) {
            byte[] chunk = new byte[8192];
            int n;
            while ((n = stream.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
        }
        return buffer.toByteArray();
    }
}
