/*
 * Posts a list of Wi-Fi access points (application id, SSID, BSSID) to the push server and gathers
 * the page entries sent back for them. The builder needs at least one entry. execute waits for
 * DeviceInfo to load, splits the entries into batches of at most 20, and sends one PushDataRequest
 * per batch using the device's key and session. Each response's "entry" array becomes PageInfo
 * objects, which go into a shared list under a lock. A CountDownLatch drops once per batch, on
 * success or error. onLoaded then blocks for up to 30 seconds and reports either the de-duplicated
 * pages or TIMED_OUT.
 */
package com.zalrotix.api.pushlib.core.request;

import android.text.TextUtils;

import com.zalrotix.api.group.PointType;
import com.zalrotix.api.internal.http.ApiResponse;
import com.zalrotix.api.internal.client.DeviceInfo;
import com.zalrotix.api.internal.model.PageInfo;
import com.zalrotix.api.internal.http.ApiErrorHolder;
import com.zalrotix.api.internal.http.HttpClient;
import com.zalrotix.api.internal.http.ResponseCallback;
import com.zalrotix.api.internal.http.Callbacks;
import com.zalrotix.api.pushlib.core.request2.PushDataRequest;
import com.zalrotix.api.request.Callback;
import com.zalrotix.api.request.Request;
import com.zalrotix.api.request.RequestError;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WifiPointRequest implements Request<List<PageInfo>> {

    /**
     * Immutable value for one access point; the constructor rejects a null or empty SSID or BSSID
     * but does not check the application id.
     */
    public static final class WifiEntry {

        private final int applicationId;

        private final String ssid;

        private final String bssid;

        public WifiEntry(final int applicationId, final String ssid, final String bssid) {
            if (TextUtils.isEmpty(ssid)) {
                throw new IllegalArgumentException("ssid must not be null or empty.");
            }
            if (TextUtils.isEmpty(bssid)) {
                throw new IllegalArgumentException("bssid must not be null or empty.");
            }

            this.applicationId = applicationId;
            this.ssid = ssid;
            this.bssid = bssid;
        }

        public int getApplicationId() {
            return this.applicationId;
        }

        public String getSsid() {
            return this.ssid;
        }

        public String getBssid() {
            return this.bssid;
        }
    }

    public static final class Builder {

        /**
         * Entries pile up across every add call in order; duplicates are kept and sent as they
         * are.
         */
        private List<WifiEntry> wifis = new ArrayList<>();

        public Builder addWifi(final int applicationId, final String ssid, final String bssid) {
            return this.addWifiEntry(new WifiEntry(applicationId, ssid, bssid));
        }

        public Builder addWifiEntry(final WifiEntry wifi) {
            if (wifi == null) {
                throw new IllegalArgumentException("wifi must not be null.");
            }
            this.wifis.add(wifi);
            return this;
        }

        /**
         * The given list's elements are appended as they are; only the list reference itself is
         * null-checked.
         */
        public Builder addWifis(final List<WifiEntry> wifis) {
            if (wifis == null) {
                throw new IllegalArgumentException("wifis must not be null.");
            }
            this.wifis.addAll(wifis);
            return this;
        }

        public WifiPointRequest build() {
            // An empty builder is rejected here, so execute always has at least one batch to send.
            if (this.wifis.isEmpty()) {
                throw new IllegalArgumentException("Target Wi-Fi must be set at least one.");
            }
            return new WifiPointRequest(this);
        }
    }

    private final List<WifiEntry> wifis;

    private WifiPointRequest(final Builder builder) {
        // Keeps the builder's own list object, so entries added to the builder after build also
        // belong to this request.
        this.wifis =  builder.wifis;
    }

    @Override
    public void execute(final Callback<List<PageInfo>> callback) {
        if (null == callback) {
            throw new IllegalArgumentException("callback must not be null.");
        }

        final DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.load(new DeviceInfo.Listener() {
            @Override
            public void onLoaded(final String loadedSession) {
                // divide wifi request.
                final List<WifiEntry> targetWifis = new ArrayList<>(wifis);
                // Example: 45 entries become batches of 20, 20 and 5, which is three HTTP requests
                // and a latch count of 3.
                final int divisionMax = 20;

                final ArrayList<JSONObject> wifiPostRequestParameters = new ArrayList<>();

                // The loop works on a copy made just above, so taking entries off the front leaves
                // the wifis field whole and keeps the original order across batches.
                while (!targetWifis.isEmpty()) {
                    final int divisionSize = Math.min(targetWifis.size(), divisionMax);

                    final JSONObject parameter = new JSONObject();
                    final JSONArray array = new JSONArray();
                    try {
                        for (int index = 0; index < divisionSize; index++) {
                            final WifiEntry wifi = targetWifis.remove(0);

                            final JSONObject entry = new JSONObject();
                            entry.put("application_id", wifi.getApplicationId());
                            entry.put("ssid", wifi.getSsid());
                            entry.put("bssid", wifi.getBssid());

                            array.put(entry);
                        }
                        parameter.put("wifi", array);
                        parameter.put("enable_ext", 1);
                    } catch (JSONException e) {
                    }
                    wifiPostRequestParameters.add(parameter);
                }

                // prepare to synchronize requests.
                // ここでキーとセッションをゲットし
                final DeviceInfo.KeyAndSession session = deviceInfo.getKeyAndSession();
                // The latch starts at the batch count. Each callback lowers it exactly once:
                // onResponse in its finally block, onError directly.
                final CountDownLatch latch = new CountDownLatch(wifiPostRequestParameters.size());
                // Counts only batches whose whole entry array was parsed; it is incremented after
                // the loop, so a batch with a bad element is not counted.
                final AtomicInteger counter = new AtomicInteger();

                // Written from the HTTP callbacks and read after the wait, so every access
                // synchronizes on the list itself.
                final List<PageInfo> pages = new ArrayList<PageInfo>();

                for (final JSONObject params : wifiPostRequestParameters) {
                    final PushDataRequest request = new PushDataRequest.Builder()
                            .setKeyAndSession(session)
                            .setParams(params)
                            .setCommand(PushDataRequest.PushDataType.PUSH_WIFI_POINT)
                            .create();

                    HttpClient.getInstance().send(request, new ResponseCallback<ApiResponse<JSONObject>>() {
                        @Override
                        public void onResponse(final ApiResponse<JSONObject> response) {
                            try {
                                final List<PageInfo> tempPages = new ArrayList<>();
                                // Each element must have application_id, url and md5. A missing or
                                // mistyped field throws, and the catch below reports UNKNOWN for
                                // that batch.
                                final JSONArray jsonArray = response.getBody().getJSONArray("entry");
                                final int num = jsonArray.length();
                                for (int i = 0; i < num; i++) {
                                    final JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    final int applicationId = jsonObject.getInt("application_id");
                                    final String uri = jsonObject.getString("url");
                                    final String md5 = jsonObject.getString("md5");
                                    tempPages.add(new PageInfo(uri, 0, md5, PointType.WIFI, applicationId));
                                }

                                counter.incrementAndGet();

                                synchronized (pages) {
                                    // A batch's pages are added all at once, only after every
                                    // element has parsed, so a failed batch adds nothing.
                                    pages.addAll(tempPages);
                                }
                            } catch (Exception e) {
                                // Failures are reported per batch, so the caller can get several
                                // fail calls for one execute.
                                Callbacks.fail(callback, RequestError.UNKNOWN);
                            } finally {
                                latch.countDown();
                            }
                        }

                        @Override
                        public void onError(final ApiErrorHolder.ErrorKind error) {
                            latch.countDown();
                            Callbacks.fail(callback, Callbacks.toRequestError(error));
                        }
                    });
                }

                boolean answered = false;
                try {
                    // await returns false when 30 seconds pass before every batch has answered. If
                    // interrupted, answered stays false and the code goes on as if the wait timed
                    // out.
                    answered = latch.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }

                // Completion is posted only if at least one batch succeeded. When some batches
                // fail, the caller can get error calls and a completion. If the wait ends before
                // every batch answered and none succeeded, TIMED_OUT is posted.
                if (counter.get() > 0) {
                    final List<PageInfo> uniquePages;
                    synchronized (pages) {
                        // Copying through a HashSet removes duplicates as PageInfo equality
                        // defines them, and the order from the responses is not kept.
                        uniquePages = new ArrayList<>(new HashSet<>(pages));
                    }
                    // Example: three batches, one success and two errors give two fail calls plus
                    // this completion with the one batch's pages. Batches that answer after this
                    // point are not included.
                    Callbacks.complete(callback, uniquePages);
                } else if (!answered) {
                    Callbacks.fail(callback, RequestError.TIMED_OUT);
                }

            }

            @Override
            public void onError(final ApiErrorHolder.ErrorKind error) {
                // Device info failed to load, so no batch is sent and the latch is never created.
                Callbacks.fail(callback, Callbacks.toRequestError(error));
            }
        });

    }
}
