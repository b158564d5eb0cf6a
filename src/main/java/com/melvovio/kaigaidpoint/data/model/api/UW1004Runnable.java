/*
 * Fetches the user's point total in the background and reports the outcome through a
 * TaskCompletionSource. run checks that the activity is still alive and the network reachable,
 * then builds a form POST carrying the stored auth cookie. callApi sends it and retries a non-200
 * status once. resultReceiver parses the JSON body, saves the total to preferences on success, and
 * finishes through exactly one of setCompleteResult or setCancelResult. Both finishers set a
 * normal result rather than an exception, so callers tell success from failure by the result
 * string or the stored success flag.
 */
package com.melvovio.kaigaidpoint.data.model.api;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.ui.BaseAppCompatActivity;
import com.melvovio.kaigaidpoint.util.NetworkCheckUtil;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.riversun.okhttp3.OkHttp3CookieHelper;

/**
 * Each instance serves a single run: the retry counter and error flag are never reset, and
 * completing the same TaskCompletionSource a second time throws IllegalStateException.
 */
public class UW1004Runnable implements Runnable {
    /**
     * Held weakly so a pending request does not keep a finished activity alive; each use re-reads
     * it.
     */
    private final WeakReference<BaseAppCompatActivity> weakReference;
    private TaskCompletionSource<String> taskCompletionSource;
    private int retryCnt;
    private boolean isHttpError;

    public UW1004Runnable(BaseAppCompatActivity activity, TaskCompletionSource<String> taskCompletionSource) {
        this.weakReference = new WeakReference<>(activity);
        this.taskCompletionSource = taskCompletionSource;
        this.retryCnt = 0;
        this.isHttpError = false;
    }

    @Override
    public void run() {
        BaseAppCompatActivity activity = weakReference.get();

        // A finished activity counts as a cancel rather than a silent return, so the task still
        // completes.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            setCancelResult();
            return;
        }

        boolean connectFlag = NetworkCheckUtil.isConnect(activity);
        String url = "https://dpoint.jp/cgi7m/v3_0/getdpointinf";

        // Needs both a connected network on the device and a successful reachability check of the
        // endpoint itself; either one failing cancels.
        if (!connectFlag || !NetworkCheckUtil.checkConnection(url)) {
            setCancelResult();
            return;
        }

        String cookie = PreferencesUtil.getAuthCookie(activity);
        String postParameters = "ptn_code=0028";
        RequestBody requestBody = RequestBody.create(postParameters, MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"));

        OkHttp3CookieHelper cookieHelper = new OkHttp3CookieHelper();
        // The stored cookie is "name=value" pairs joined by ':'. Only the first '=' separates
        // name and value, so "a=1:b=x=y" sets a=1 and b=x=y.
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
        requestBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded");

        // The request runs synchronously on the calling thread, so run must not be called on the
        // UI thread.
        String result = callApi(client, requestBuilder.build());

        resultReceiver(result);
    }

    /**
     * Returns the body text on status 200, the status code as text after a second non-200 status,
     * or an empty string when the body is missing or an IOException occurs. Example: 500 then 503
     * gives retryCnt 1, isHttpError true and result "503"; 500 then 200 returns the second body.
     */
    private String callApi(OkHttpClient client, Request request) {
        String result = "";
        Call call = client.newCall(request);
        try {
            Response response = call.execute();
            if (response.code() == 200) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    result = responseBody.string();
                }
            } else {
                // Closed before retrying so the failed connection is released; the status code
                // stays readable afterwards.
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
            Log.e("UW1004", "exception", e);
        }
        return result;
    }

    /**
     * Success needs a common.result_code of "200" or "1000" and a string at
     * data.d_pt_info.total_d_pt. A missing key throws JSONException and cancels, so the point
     * total is saved only when the whole path is present.
     */
    private void resultReceiver(String result) {
        BaseAppCompatActivity activity = weakReference.get();

        if (isHttpError) {
            setCancelResult();
            return;
        }

        if (TextUtils.isEmpty(result)) {
            setCancelResult();
        } else {
            try {
                JSONObject response = new JSONObject(result);
                String resultCode = response.getJSONObject("common").getString("result_code");

                if (resultCode.equals("200") || resultCode.equals("1000")) {
                    PreferencesUtil.setDPoint(activity,
                            response.getJSONObject("data").getJSONObject("d_pt_info").getString("total_d_pt"));
                    setCompleteResult();
                } else {
                    setCancelResult();
                }
            } catch (JSONException e) {
                setCancelResult();
            }
        }
    }

    private void setCompleteResult() {
        // The flag is written before the task completes, so listeners on the task already see it.
        PreferencesUtil.setUw1004IsSuccessful(weakReference.get(), true);
        String result = "UW1004 completed";
        Log.e("UW1004", result);
        taskCompletionSource.setResult(result);
    }

    private void setCancelResult() {
        PreferencesUtil.setUw1004IsSuccessful(weakReference.get(), false);
        String result = "UW1004 cancelled";
        Log.e("UW1004", result);
        taskCompletionSource.setResult(result);
    }
}
