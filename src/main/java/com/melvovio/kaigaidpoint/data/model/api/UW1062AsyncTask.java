/*
 * Posts a password to a remote JSON endpoint on a background thread, reusing cookies the caller
 * supplies, then on the UI thread turns the returned member Wi-Fi password into a PEAP enterprise
 * Wi-Fi profile. doInBackground builds the request and hands it to callApi, which retries once on
 * a non-200 status. onPostExecute parses the reply and calls createProfile, which calls
 * setCaCertificate to pick a CA from the device store. State passes through fields: userName and
 * isHttpError are set in the background step, and caCertificate, success and alreadyExists are set
 * during createProfile and read right after it.
 */
package com.melvovio.kaigaidpoint.data.model.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.ui.BaseAppCompatActivity;
import com.melvovio.kaigaidpoint.ui.CreatedProfileActivity;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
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
 * Takes three String parameters in order (password, cookie string, user name); its result is the
 * response body, an HTTP status code as text, or an empty string.
 */
public class UW1062AsyncTask extends AsyncTask<Object, Void, Object> {
    /**
     * Counts retries already made by callApi; it starts at 0, and since callApi retries only while
     * it is below 1, each task gets one extra attempt.
     */
    private int retryCnt;
    /**
     * Held weakly so a closed activity can be collected while the request runs; each step re-reads
     * it and stops if it is gone or closing.
     */
    private final WeakReference<BaseAppCompatActivity> weakReference;

    private String userAgent;
    /**
     * Set only when both attempts return a non-200 status; onPostExecute then passes the status
     * code text to the error display instead of parsing JSON.
     */
    private boolean isHttpError = false;

    private WifiManager mWifiManager;
    /**
     * Filled by setCaCertificate as a side effect and read right after it returns true.
     */
    private X509Certificate caCertificate;
    private String userName;
    /**
     * Outcome flags written by createProfile and read in onPostExecute just after it;
     * alreadyExists is set only on the suggestion path when the platform reports a duplicate.
     */
    private boolean success = false;
    private boolean alreadyExists = false;

    public UW1062AsyncTask(BaseAppCompatActivity activity) {
        this.weakReference = new WeakReference<>(activity);
        // Creates a WebView only to read its default user agent string, which later goes in the
        // User-Agent header.
        this.userAgent = new WebView(activity).getSettings().getUserAgentString();
        this.retryCnt = 0;
        // Taken from the application context so the manager does not keep a reference to the
        // activity.
        this.mWifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Parameters are read by position and cast, so callers must pass password, cookie string
        // and user name in that order; a missing element throws ArrayIndexOutOfBoundsException and
        // a non-String throws ClassCastException.
        String password = (String) objects[0];
        String cookiesString = (String) objects[1];
        userName = (String) objects[2];
        // JSONObject.quote wraps and escapes the password, so a quote or backslash in it cannot
        // break the body; for password abc the body is { "routeauthpswd": "abc"}, 25 characters.
        String requestJson = "{ \"routeauthpswd\": " + JSONObject.quote(password) + "}";

        MediaType MEDIA_TYPE_JSON
                = MediaType.parse("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, requestJson);

        OkHttp3CookieHelper cookieHelper = new OkHttp3CookieHelper();
        // Cookies arrive as name=value pairs joined by ':'. For example, "a=1:b=2" sets a=1 and
        // b=2. A pair without '=' throws ArrayIndexOutOfBoundsException, and a value containing
        // '=' is kept whole, since only the first '=' separates name and value.
        String[] cookieList = cookiesString.split(":");
        for (String s : cookieList) {
            String[] cookie = s.split("=", 2);
            // Every cookie is bound to the endpoint URL so the cookie jar sends it with the
            // request below.
            cookieHelper.setCookie("https://global.id.example/cgi7m/getmemberpwd", cookie[0], cookie[1]);
        }

        // Each attempt is limited to Constants.API_TIMEOUT seconds for the whole call; a timeout
        // surfaces as an IOException in callApi.
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(cookieHelper.cookieJar())
                .callTimeout(Constants.API_TIMEOUT, TimeUnit.SECONDS)
                .build();

        Request.Builder builder = new Request.Builder();
        builder.url("https://global.id.example/cgi7m/getmemberpwd");
        builder.post(body);
        builder.addHeader("Host", Objects.requireNonNull(Uri.parse("https://global.id.example/cgi7m/getmemberpwd").getHost()));
        // The length is the byte count of the JSON text, so for password abc it is 25.
        builder.addHeader("Content-Length", String.valueOf(requestJson.getBytes().length));
        builder.addHeader("User-Agent", userAgent);
        builder.addHeader("Content-Type", "application/json");
        Request request = builder.build();
        return callApi(client, request);
    }

    /**
     * Executes the call synchronously on the background thread. It returns the body on a 200, the
     * status code as text after a second non-200, or an empty string if the activity is gone or an
     * IOException occurs.
     */
    private String callApi(OkHttpClient client, Request request) {
        Call call = client.newCall(request);
        BaseAppCompatActivity activity = weakReference.get();
        String responseBody = "";

        // Checked before each attempt, including the retry, so no request is sent once the
        // activity is finishing or destroyed; the empty result then reaches onPostExecute, which
        // also skips an activity in that state.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return responseBody;
        }

        try {
            Response response = call.execute();
            if (response.code() == 200) {
                ResponseBody body = response.body();
                if (body != null) {
                    // string() reads the whole body; a 200 with no body leaves the empty string,
                    // which onPostExecute reports as an error with a null code.
                    responseBody = body.string();
                }
            } else {
                // The failed response is closed before retrying so its connection is released.
                response.close();
                if (retryCnt < 1) {
                    retryCnt++;
                    // The recursive call reuses the same client and request; retryCnt is 1 on the
                    // second pass, so a second failure takes the else branch instead of recursing
                    // again, and 503 followed by 503 returns the text 503 with isHttpError set.
                    responseBody = callApi(client, request);
                } else {
                    isHttpError = true;
                    responseBody = response.code() + "";
                }
            }
        } catch (IOException e) {
            // An IOException, including a timeout, is only logged, and the result stays the empty
            // string.
            Log.e("UW1062", "exception", e);

        }
        return responseBody;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        BaseAppCompatActivity activity = weakReference.get();

        // Runs on the UI thread; nothing is shown if the activity is gone or closing.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            String response = (String) result;

            //Failure
            if (isHttpError) {
                // Here the response is the status code text from callApi, such as 500.
                activity.showApiErrorUW1062(response);
                return;
            }

            // An empty result covers a closed activity, an IOException or a 200 with no body, and
            // all of them show the error with a null code.
            if (TextUtils.isEmpty(response)) {
                activity.showApiErrorUW1062(null);
            } else {
                try {
                    JSONObject responseJson = new JSONObject(response);

                    // The reply must hold a common object with a result_code; a missing key or
                    // non-JSON text throws JSONException, which is caught below and shown as an
                    // error with a null code.
                    JSONObject commonJson = responseJson.getJSONObject("common");
                    String resultCode = commonJson.getString("result_code");
                    // Only result codes 200 and 1000 lead to profile creation; any other code,
                    // such as 500, is passed on to showApiErrorUW1062 unchanged.
                    if (resultCode.equals("200") || resultCode.equals("1000")) {
                        JSONObject dataJson;
                        dataJson = responseJson.getJSONObject("data");

                        String memberWifiPwd = dataJson.getString("member_wifi_pwd");
                        // createProfile runs synchronously and sets success and alreadyExists, so
                        // they are read only after it returns.
                        createProfile(memberWifiPwd);
                        if (success) {
                            activity.startActivity(new Intent(activity, CreatedProfileActivity.class));
                            activity.finish();
                        } else {
                            // A failure is reported as a duplicate only when the suggestion API
                            // said so; every other failure, including no matching CA, shows the
                            // generic creation error.
                            if (alreadyExists) {
                                activity.showWifiProfileAlreadyExists();
                            } else {
                                activity.showWifiProfileCreatingFailure();
                            }
                        }
                    } else {
                        activity.showApiErrorUW1062(resultCode);
                    }
                } catch (JSONException e) {
                    activity.showApiErrorUW1062(null);
                }
            }
        }
    }

    /**
     * Builds a PEAP enterprise profile for a fixed SSID from the user name and the returned
     * password, through WifiConfiguration before Android Q and through network suggestions from Q
     * on.
     */
    private void createProfile(String memberWifiPwd) {
        BaseAppCompatActivity activity = weakReference.get();

        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            // For user name abc the identity is abc-dwifi@carrier.
            String identity = userName + "-dwifi@carrier";
            // Q
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

                WifiConfiguration config = new WifiConfiguration();
                // WifiConfiguration expects the SSID inside double quotes, while the suggestion
                // builder below takes it bare.
                config.SSID = "\"0001carrier\"";
                config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);

                config.enterpriseConfig.setIdentity(identity);

                config.enterpriseConfig.setPassword(memberWifiPwd);
                // The server certificate's domain must end with this suffix, in addition to
                // chaining to the CA chosen below.
                config.enterpriseConfig.setDomainSuffixMatch("wrfs.example");
                config.enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.PEAP);

                // If no matching CA is found, the profile is not added.
                if (setCaCertificate()) {
                    config.enterpriseConfig.setCaCertificate(caCertificate);
                } else {
                    // Returns before any WifiManager call, leaving alreadyExists false so the
                    // generic failure is shown.
                    success = false;
                    return;
                }

                // addNetwork returns -1 when the platform rejects the configuration.
                int networkId = mWifiManager.addNetwork(config);
                if (networkId == -1) {
                    success = false;
                    Log.d("create profile", "not success");
                } else {
                    mWifiManager.saveConfiguration();
                    mWifiManager.updateNetwork(config);
                    // Passing true asks the platform to connect to the network it has just
                    // enabled.
                    mWifiManager.enableNetwork(networkId, true);
                    success = true;
                    Log.d("create profile", "success");
                }

            } else {
                WifiEnterpriseConfig enterpriseConfig = new WifiEnterpriseConfig();
                enterpriseConfig.setIdentity(identity);
                enterpriseConfig.setPassword(memberWifiPwd);
                enterpriseConfig.setDomainSuffixMatch("wrfs.example");
                enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.PEAP);

                // The same CA lookup as on the older path; without a match no suggestion is added.
                if (setCaCertificate()) {
                    enterpriseConfig.setCaCertificate(caCertificate);
                } else {
                    success = false;
                    return;
                }

                WifiNetworkSuggestion suggestion = new WifiNetworkSuggestion.Builder()
                        .setSsid("0001carrier")
                        .setWpa2EnterpriseConfig(enterpriseConfig)
                        .setIsAppInteractionRequired(true)
                        .setPriority(1)
                        .build();
                List<WifiNetworkSuggestion> suggestions = new ArrayList<>();
                suggestions.add(suggestion);
                // The returned value is a suggestion status code, not a network id, and only
                // STATUS_NETWORK_SUGGESTIONS_SUCCESS counts as success.
                int networkId = mWifiManager.addNetworkSuggestions(suggestions);

                mWifiManager.getConnectionInfo();
                if (networkId == WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS) {
                    // The preference flag is set only on this path, not after addNetwork on older
                    // versions.
                    PreferencesUtil.setIsWifiSettings(activity, true);
                    success = true;
                    Log.d("create profile", "success");
                } else {
                    success = false;
                    Log.d("create profile", "not success");
                    // The duplicate status means this app has already suggested the same network,
                    // and onPostExecute reports that case with its own message.
                    if (networkId == WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_DUPLICATE) {
                        alreadyExists = true;
                        Log.d("create profile", "already create");
                    }
                }
                Log.d("debug", "status: " + networkId);
            }
        }
    }

    /**
     * Searches the device CA store for a certificate whose issuer CN equals an entry of
     * Constants.WIFI_PROFILE_CERTIFICATE_08X, stores it in caCertificate and returns true. It
     * returns false if nothing matches, if the first match is outside its validity period, or if
     * loading the store throws.
     */
    private boolean setCaCertificate() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidCAStore");
            if (keyStore != null) {
                // AndroidCAStore is loaded without a stream or password, so both are null.
                keyStore.load(null, null);
                Enumeration<String> aliases = keyStore.aliases();

                String[] cds = Constants.WIFI_PROFILE_CERTIFICATE_08X;

                while (aliases.hasMoreElements()) {
                    // The comparison uses the issuer, not the subject, and only its first CN
                    // value; an issuer without a CN makes the index 0 lookup throw and that alias
                    // is skipped.
                    X509Certificate certificate = (X509Certificate) keyStore.getCertificate(aliases.nextElement());
                    try {
                        String CN = IETFUtils.valueToString(
                                new X500Name(String.valueOf(certificate.getIssuerX500Principal()))
                                        .getRDNs(BCStyle.CN)[0]
                                        .getFirst()
                                        .getValue()
                        );
                        // Aliases are visited in the store's enumeration order, so the first
                        // matching certificate wins.
                        for (String CD : cds) {
                            if (CN.equals(CD)) {
                                try {
                                    certificate.checkValidity();
                                } catch (CertificateExpiredException | CertificateNotYetValidException e) {
                                    // An expired or not-yet-valid match ends the search at once
                                    // with false, and later aliases are not checked.
                                    return false;
                                }
                                caCertificate = certificate;
                                return true;
                            }
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        // issuer has no CN
                    }
                }
            }
        } catch (IOException e) {
            Log.e("UW1062", "exception", e);
        } catch (KeyStoreException e) {
            Log.e("UW1062", "exception", e);
        } catch (NoSuchAlgorithmException e) {
            Log.e("UW1062", "exception", e);
        } catch (CertificateException e) {
            Log.e("UW1062", "exception", e);
        }
        // Reached when no alias matches or an exception was logged; caCertificate keeps whatever
        // value it had before.
        return false;
    }
}
