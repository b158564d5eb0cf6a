/*
 * Fetches mesh cells for one geohash from the push-data service, as a PUSH_GPS_MESH_POINT command.
 * execute first obtains a session through SessionFetcher, then sends the request inside onSession
 * and blocks that thread on a latch for up to ten seconds. It then turns the JSON "entry" array
 * into MeshCell objects and delivers them to the caller's Callback. The delivered flag ensures
 * that the error callback and the timeout path together report at most one failure.
 */
package com.zalrotix.api.pushlib.core.request;

import android.text.TextUtils;

import com.zalrotix.api.internal.http.Callbacks;
import com.zalrotix.api.internal.http.Holder;
import com.zalrotix.api.internal.model.MeshCell;
import com.zalrotix.api.internal.http.HttpClient;
import com.zalrotix.api.internal.http.ApiErrorHolder;
import com.zalrotix.api.internal.http.ResponseCallback;
import com.zalrotix.api.internal.http.ApiResponse;
import com.zalrotix.api.internal.client.DeviceInfo;
import com.zalrotix.api.net.request.SessionFetcher;
import com.zalrotix.api.pushlib.core.request2.PushDataRequest;
import com.zalrotix.api.request.Callback;
import com.zalrotix.api.request.Request;
import com.zalrotix.api.request.RequestError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GpsMeshPointRequest implements Request<ApiResponse<List<MeshCell>>> {

  private final String geohash;
  /**
   * This is the builder's own list, assigned without a copy, so it changes if the same builder
   * receives further addApplicationIds calls.
   */
  private final List<Integer> applicationIds;

  private GpsMeshPointRequest(Builder builder) {
    geohash = builder.geohash;
    applicationIds = builder.applicationIds;
  }

  @Override
  public void execute(final Callback<ApiResponse<List<MeshCell>>> callback) {

    // Thrown synchronously, before any session or network work starts, so a null callback never
    // reaches the async paths.
    if (callback == null) {
      throw new IllegalArgumentException("callback must not be null.");
    }

    // All request work runs in the listener; nothing is sent until a session is delivered, and a
    // session error ends the call in onError below.
    final SessionFetcher fetcher = new SessionFetcher();
    fetcher.setListener(new SessionFetcher.SessionListener() {
      @Override
      public void onSession(String session) {
        JSONObject params = new JSONObject();
        try {
          // Any JSONException while building params is swallowed, and the request goes out with
          // whatever was put.
          params.put("application_ids", new JSONArray(applicationIds));
          params.put("geohash", geohash);
        } catch (JSONException ignored) {
        }

        // Key and session are read back from the fetcher rather than taken from the session string
        // argument.
        DeviceInfo.KeyAndSession info = fetcher.getSession();

        final PushDataRequest request = new PushDataRequest.Builder()
            .setKeyAndSession(info)
            .setParams(params)
            .setCommand(PushDataRequest.PushDataType.PUSH_GPS_MESH_POINT).create();

        // The holder and the latch turn the async send into a blocking wait; either callback
        // releases the latch's single count.
        final Holder<ApiResponse<JSONObject>> responseHolder = new Holder<ApiResponse<JSONObject>>();
        final CountDownLatch latch = new CountDownLatch(1);
        // Shared by onError and the timeout branch; the first one to flip it to true reports the
        // failure and the other stays silent.
        final AtomicBoolean delivered = new AtomicBoolean(false);
        HttpClient.getInstance().send(request, new ResponseCallback<ApiResponse<JSONObject>>() {
          @Override
          public void onResponse(ApiResponse<JSONObject> response) {
            responseHolder.set(response);
            latch.countDown();
          }

          @Override
          public void onError(ApiErrorHolder.ErrorKind error) {
            if (delivered.compareAndSet(false, true)) {
              Callbacks.fail(callback, Callbacks.toRequestError(error));
            }
            latch.countDown();
          }
        });
        boolean arrived = false;
        try {
          // Returns false after ten seconds without a callback; an interrupt also leaves arrived
          // false and is handled as a timeout.
          arrived = latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
          // ignore interruptedException.
        }
        // On timeout, a late onResponse still fills the holder, but nothing reads it afterwards.
        if (!arrived) {
          if (delivered.compareAndSet(false, true)) {
            Callbacks.fail(callback, RequestError.UNKNOWN);
          }
          return;
        }

        ApiResponse<JSONObject> response = responseHolder.get();
        // This is reached after onError.
        if (response == null) {
          // nop
          return;
        }
        // A FAIL status is mapped through toRequestError, just as transport errors are.
        if (response.getStatus() == ApiResponse.Status.FAIL) {
          // 失敗
          Callbacks.fail(callback, Callbacks.toRequestError(response.getError()));
          return;
        }
        List<MeshCell> cells;
        try {
          JSONObject body = response.getBody();
          // A missing "entry", or a missing result_geohash, request_geohash or application_id in
          // any element, discards the whole list and reports UNKNOWN.
          JSONArray entries = body.getJSONArray("entry");
          cells = new ArrayList<MeshCell>();
          for (int i = 0, len = entries.length(); i < len; i++) {
            JSONObject entry = entries.getJSONObject(i);

            String resultGeohash = entry.getString("result_geohash");
            String requestGeohash = entry.getString("request_geohash");
            int appId = entry.getInt("application_id");

            String md5;
            String url = null;
            // Meta is optional per entry: if meta or md5 is absent, md5 falls back to the fixed
            // literal and url stays null. If md5 is present but url is missing, md5 is kept and
            // url is null.
            try {
              JSONObject metaJson = entry.getJSONObject("meta");
              md5 = metaJson.getString("md5");
              url = metaJson.getString("url");
            } catch (JSONException e) {
              md5 = "a";
            }

            cells.add(new MeshCell(resultGeohash, requestGeohash, url, md5, appId));
          }
        } catch (JSONException e) {
          Callbacks.fail(callback, RequestError.UNKNOWN);
          return;
        }

        @SuppressWarnings("unchecked")
        ApiResponse<List<MeshCell>> ret = new ApiResponse<List<MeshCell>>(
            ApiResponse.Status.SUCCESS, cells, ApiResponse.Reason.NONE);
        Callbacks.complete(callback, ret);
      }

      // Session acquisition failed, so no HTTP request is sent.
      @Override
      public void onError(ApiErrorHolder.ErrorKind error) {
        Callbacks.fail(callback, Callbacks.toRequestError(error));
      }
    });
  }

  public static final class Builder {
    private String geohash = null;
    private List<Integer> applicationIds = new ArrayList<Integer>();

    public Builder setGeohash(String geohash) {
      // Rejects null and "" at once, so a bad value fails at the call site.
      if (TextUtils.isEmpty(geohash)) {
        throw new IllegalArgumentException("geohash must not be null or empty.");
      }
      this.geohash = geohash;
      return this;
    }

    /**
     * Appends to the ids already collected; an empty list is accepted, and a null list makes
     * addAll throw NullPointerException.
     */
    public Builder addApplicationIds(List<Integer> applicationIds) {
      this.applicationIds.addAll(applicationIds);
      return this;
    }

    public GpsMeshPointRequest build() {
      // Checked again because setGeohash may never have been called, which leaves the default
      // null.
      if (TextUtils.isEmpty(geohash)) {
        throw new IllegalArgumentException("geohash requires at least one.");
      }
      return new GpsMeshPointRequest(this);
    }

  }
}
