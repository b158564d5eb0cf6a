/*
 * Fetches a route-auth password in the background and uses it to start the next request in a
 * chain. The caller passes a cookie string and a user name, and doInBackground posts an empty JSON
 * object carrying those cookies. On status 200, callApi also stores the route-auth cookie from the
 * response through setRouteAuthCookie. onPostExecute, on the UI thread, reads that stored cookie
 * back and starts UW1062AsyncTask with the password, cookie and user name, so the store must
 * happen first. Failures are shown through the activity's showApiError.
 */
package com.melvovio.kaigaidpoint.data.model.api;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.ui.BaseAppCompatActivity;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.riversun.okhttp3.OkHttp3CookieHelper;

public class UW1019AsyncTask extends AsyncTask<Object, Void, Object> {
    private final WeakReference<BaseAppCompatActivity> weakReference;
    private String userAgent;
    private int retryCnt;
    private boolean isHttpError = false;
    /**
     * Saved from the execute parameters so onPostExecute can forward it to the next task.
     */
    private String userName;

    @Override
    protected Object doInBackground(Object[] params) {

        // Expects at least two parameters: the ':'-separated cookie pairs first, then the user
        // name.
        String cookie = (String) params[0];
        userName = (String) params[1];
        String url = "https://global.id.smt.docomo.ne.jp/cgi7m/id/getrtpass";
        String postParameters = "{}";
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                postParameters);

        OkHttp3CookieHelper cookieHelper = new OkHttp3CookieHelper();
        String[] cookies = cookie.split(":");
        for (String c : cookies) {
            String[] s = c.split("=", 2);
            if (s.length == 2) {
                cookieHelper.setCookie(url, s[0], s[1]);
            }
        }

        OkHttpClient client =
                new OkHttpClient.Builder()
                        .cookieJar(cookieHelper.cookieJar())
                        .callTimeout(Constants.API_TIMEOUT, TimeUnit.SECONDS)
                        .build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(requestBody);
        requestBuilder.addHeader("Host", Objects.requireNonNull(Uri.parse(url).getHost()));
        requestBuilder.addHeader("Content-Length", String.valueOf(postParameters.getBytes().length));
        requestBuilder.addHeader("User-Agent", userAgent);
        requestBuilder.addHeader("Content-Type", "application/json");

        return callApi(client, requestBuilder.build());
    }

    private String callApi(OkHttpClient client, Request request) {
        Call call = client.newCall(request);
        BaseAppCompatActivity activity = weakReference.get();
        String result = "";

        // The activity is checked before each attempt, including the retry; if it is gone, nothing
        // is sent and an empty string is returned.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return result;
        }

        try {
            Response response = call.execute();
            if (response.code() == 200) {
                ResponseBody responseBody = response.body();
                Headers responseHeaders = response.headers();
                if (responseBody != null) {
                    result = responseBody.string();
                }

                // Only one Set-Cookie value is read, since Headers.get returns a single value even
                // when several are present.
                if (responseHeaders.get("Set-Cookie") != null) {
                    setRouteAuthCookie(responseHeaders.get("Set-Cookie"));
                }
            } else {
                // Closed before the one retry. After a second non-200 status, the code text, e.g.
                // "500", becomes the result and isHttpError is set.
                response.close();
                if (retryCnt < 1) {
                    retryCnt++;
                    result = callApi(client, request);
                } else {
                    isHttpError = true;
                    result = response.code() + "";
                }
            }
        } catch (IOException e) {
            Log.e("UW1019", "exception", e);
        }
        return result;
    }

    public UW1019AsyncTask(BaseAppCompatActivity activity) {
        this.weakReference = new WeakReference<>(activity);
        userAgent = new WebView(activity).getSettings().getUserAgentString();
        retryCnt = 0;
    }

    @Override
    protected void onPostExecute(Object response) {
        super.onPostExecute(response);
        BaseAppCompatActivity activity = weakReference.get();

        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        String result = (String) response;
        // Here result holds the status code text, and that text is shown as the error.
        if (isHttpError) {
            activity.showApiError(result);
            return;
        }

        if (TextUtils.isEmpty(result)) {
            activity.showApiError(null);
        } else {
            try {
                JSONObject responseJson = new JSONObject(result);
                String resultCode = responseJson.getJSONObject("common").getString("result_code");

                if (resultCode.equals("200") || resultCode.equals("1000")) {
                    // The cookie was saved by setRouteAuthCookie during doInBackground, which
                    // finishes before onPostExecute runs; without a Set-Cookie header, the value
                    // stored earlier is read instead.
                    String password = responseJson.getJSONObject("data").getString("routeauthpswd");
                    String cookie = PreferencesUtil.getRouteAuthCookie(activity);
                    // Passed positionally as password, cookie, user name.
                    Object[] remoteScreenParams = new Object[] { password, cookie, userName };
                    UW1062AsyncTask uw1062AsyncTask = new UW1062AsyncTask(activity);
                    uw1062AsyncTask.execute(remoteScreenParams);
                } else {
                    activity.showApiError(resultCode);
                }
            } catch (JSONException e) {
                activity.showApiError(null);
            }
        }
    }

    /**
     * Splits the header on ';' into the cookie pair and its attributes and keeps the trimmed
     * segment named g_smt_ssk_routeauthinf, the last one if it repeats. Example:
     * "g_smt_ssk_routeauthinf=abc; Path=/" yields "g_smt_ssk_routeauthinf=abc". The stored value
     * becomes the auth cookie, then ':', then that segment, matching the ':'-joined format the
     * request builders parse.
     */
    private void setRouteAuthCookie(String setCookieStr) {
        Log.d("debug", "setCookie");
        String[] cookies = setCookieStr.split(";", 0);
        BaseAppCompatActivity activity = weakReference.get();
        String routeAuthCookieStr = "";

        // With the activity gone, nothing is stored and the previous route-auth cookie stays in
        // preferences.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        for (String cookie : cookies) {
            // Only the name before the first '=' is compared; the whole segment is kept, so values
            // containing '=' survive.
            String[] cookieData = cookie.trim().split("=");
            if (cookieData[0].equals("g_smt_ssk_routeauthinf")) {
                routeAuthCookieStr = cookie.trim();
            }
        }

        // With no matching segment, the stored value is the auth cookie followed by a bare ':',
        // which splitting on ':' discards as a trailing empty piece.
        String resultCookieStr = PreferencesUtil.getAuthCookie(activity) + ":" + routeAuthCookieStr;
        PreferencesUtil.setRouteAuthCookie(activity, resultCookieStr);
    }
}
