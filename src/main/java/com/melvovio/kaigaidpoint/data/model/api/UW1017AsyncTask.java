/*
 * Looks up the signed-in user's contract and account details on a background thread and hands the
 * result to a callback on the UI thread. The caller passes the cookie string as the first execute
 * parameter. doInBackground builds a JSON POST carrying those cookies and the WebView user agent,
 * and callApi sends it, retrying a non-200 status once. onPostExecute then either shows an API
 * error through the activity or passes a Wi-Fi contract flag and an account id to the registered
 * CallBackTask.
 */
package com.melvovio.kaigaidpoint.data.model.api;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.ui.BaseAppCompatActivity;
import com.melvovio.kaigaidpoint.util.NetworkCheckUtil;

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

public class UW1017AsyncTask extends AsyncTask<Object, Void, Object> {
    private final WeakReference<BaseAppCompatActivity> weakReference;
    private String userAgent;
    /**
     * Optional; when none is set, a successful lookup ends with no visible effect.
     */
    private CallBackTask callBackTask = null;
    private int retryCnt;
    private boolean isHttpError = false;

    @Override
    protected Object doInBackground(Object[] params) {

        String url = "https://global.id.smt.docomo.ne.jp/cgi7m/id/getusrinf";

        // A null return reaches onPostExecute, where TextUtils.isEmpty(null) is true, so an
        // unreachable endpoint shows a generic API error.
        if (!NetworkCheckUtil.checkConnection(url))
            return null;

        // Expected as ':'-separated name=value pairs, each split on its first '=' only; pairs
        // without '=' are skipped.
        String cookie = (String) params[0];
        String postParameters = "{ \"req_ptn\": \"0\", \"membercontractinfoobject\": \"1\", \"iraccountinfoobject\": \"1\"}";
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

    /**
     * The activity is checked before each attempt, including the retry; if it is gone, nothing is
     * sent and an empty string is returned.
     */
    private String callApi(OkHttpClient client, Request request) {
        Call call = client.newCall(request);
        BaseAppCompatActivity activity = weakReference.get();
        String result = "";

        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return result;
        }

        // try-with-resources closes the response on every path, including after a retry's
        // recursive call returns.
        try (Response response = call.execute()) {
            if (response.code() == 200) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    result = responseBody.string();
                }

            } else {
                // retryCnt lives on the instance, so at most two requests are sent per task. A
                // second failure puts the status code text, e.g. "404", into result and sets
                // isHttpError.
                if (retryCnt < 1) {
                    retryCnt++;
                    result = callApi(client, request);
                } else {
                    isHttpError = true;
                    result = response.code() + "";
                }
            }
        } catch (IOException e) {
            Log.e("UW1017", "exception", e);
        }
        return result;
    }

    public UW1017AsyncTask(BaseAppCompatActivity activity) {
        this.weakReference = new WeakReference<>(activity);
        // A WebView must be created on the UI thread, so the agent string is read here rather than
        // in doInBackground.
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
        // With isHttpError set, result holds the status code text, and that text is shown as the
        // error.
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

                // Both "200" and "1000" count as success, and any other result_code is shown as
                // the error. A missing data object or field throws JSONException and shows a
                // generic error.
                if (resultCode.equals("200") || resultCode.equals("1000")) {
                    JSONObject memberContractInfo = responseJson.getJSONObject("data").getJSONObject("membercontractinfoobject");
                    JSONObject irAccountInfo = responseJson.getJSONObject("data").getJSONObject("iraccountinfoobject");
                    int member_wifi_contract = memberContractInfo.getInt("member_wifi_contract");
                    String dcmId = irAccountInfo.getString("dcmid");

                    if (this.callBackTask != null) {
                        // A member_wifi_contract of 0 is passed as true, and any other number,
                        // e.g. 1, as false.
                        this.callBackTask.checkContract(member_wifi_contract == 0, dcmId);
                    }
                } else {
                    activity.showApiError(resultCode);
                }
            } catch (JSONException e) {
                activity.showApiError(null);
            }
        }
    }

    public void setCallBackTask(CallBackTask callBackTask) {
        this.callBackTask = callBackTask;
    }

    /**
     * Callers subclass this and override checkContract, since the base method does nothing.
     */
    public static class CallBackTask {
        public void checkContract(boolean wifiContract, String dcmId) {
        }
    }
}
