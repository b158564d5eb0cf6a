package com.melvovio.kaigaidpoint;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Test helper: what the WebView engine does for the app, as pages don't render under Robolectric.
 * It loads a page over HTTP from the stand-ins with the cookies of the app's CookieManager, keeps
 * the cookies the answers set, follows redirects, and then calls the WebView's client as the
 * engine does once the page is there: onPageStarted and onPageFinished with the page's URL. A tap
 * on a link and each redirect (then a GET) first ask the client's shouldOverrideUrlLoading.
 */
public final class WebHost {

    /** A page the WebView shows. */
    public static final class Page {
        public final String url;
        public final int code;
        public final String body;

        Page(String url, int code, String body) {
            this.url = url;
            this.code = code;
            this.body = body;
        }
    }

    private WebHost() {
    }

    /** Loads the URL the app last handed to the WebView's loadUrl. */
    public static Page load(WebView view) throws IOException {
        return navigate(view, shadowOf(view).getLastLoadedUrl(), null);
    }

    /** A tap on a link: the client may take the URL over (null then, as on a redirect), else the page loads. */
    public static Page click(WebView view, String url) throws IOException {
        if (view.getWebViewClient() != null && view.getWebViewClient().shouldOverrideUrlLoading(view, request(url, false))) {
            return null;
        }
        return navigate(view, url, null);
    }

    /** Submits a form (application/x-www-form-urlencoded) to the URL, as the page's form does. */
    public static Page submit(WebView view, String url, String form) throws IOException {
        return navigate(view, url, form);
    }

    private static Page navigate(WebView view, String url, String form) throws IOException {
        CookieManager cookies = CookieManager.getInstance();
        for (int hops = 0; hops < 10; hops++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            String cookie = cookies.getCookie(url);
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            if (form != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    for (String value : header.getValue()) {
                        cookies.setCookie(url, value);
                    }
                }
            }
            String location = connection.getHeaderField("Location");
            if (code / 100 == 3 && location != null) {
                connection.disconnect();
                url = new URL(new URL(url), location).toString();
                form = null;
                if (view.getWebViewClient() != null && view.getWebViewClient().shouldOverrideUrlLoading(view, request(url, true))) {
                    return null;
                }
                continue;
            }
            String body;
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                connection.disconnect();
            }
            WebViewClient client = view.getWebViewClient() != null ? view.getWebViewClient() : new WebViewClient();
            client.onPageStarted(view, url, null);
            client.onPageFinished(view, url);
            return new Page(url, code, body);
        }
        throw new IOException("too many redirects: " + url);
    }

    private static WebResourceRequest request(String url, boolean redirect) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return redirect;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
