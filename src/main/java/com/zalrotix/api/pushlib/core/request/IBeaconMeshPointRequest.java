/*
 * Requests mesh cells for a geohash with the PUSH_IBEACON_MESH_POINT push-data command and returns
 * them as a MeshCell list. execute waits for a session from SessionFetcher and builds the request
 * inside onSession. It then blocks up to ten seconds on a latch that the HTTP callbacks release.
 * Finally it parses the JSON "entry" array or reports a RequestError. Builder requires a non-empty
 * geohash and collects application ids.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class IBeaconMeshPointRequest implements Request<ApiResponse<List<MeshCell>>> {

  private final String geohash;
  /**
   * Holds the builder's list itself, not a copy.
   */
  private final List<Integer> applicationIds;

  private IBeaconMeshPointRequest(Builder builder) {
    geohash = builder.geohash;
    applicationIds = builder.applicationIds;
  }

  @Override
  public void execute(final Callback<ApiResponse<List<MeshCell>>> callback) {

    if (callback == null) {
      throw new IllegalArgumentException("callback must not be null.");
    }

    // Every step after this happens in the listener; a session error goes straight to onError
    // below.
    final SessionFetcher fetcher = new SessionFetcher();
    fetcher.setListener(new SessionFetcher.SessionListener() {
      @Override
      public void onSession(String session) {
        JSONObject params = new JSONObject();
        try {
          params.put("application_ids", new JSONArray(applicationIds));
          params.put("geohash", geohash);
        } catch (JSONException ignored) {
        }

        // Credentials come from the fetcher; the session argument of onSession is not read.
        DeviceInfo.KeyAndSession info = fetcher.getSession();

        final PushDataRequest request = new PushDataRequest.Builder()
            .setKeyAndSession(info)
            .setParams(params)
            .setCommand(PushDataRequest.PushDataType.PUSH_IBEACON_MESH_POINT).create();

        final Holder<ApiResponse<JSONObject>> responseHolder = new Holder<ApiResponse<JSONObject>>();
        final CountDownLatch latch = new CountDownLatch(1);
        HttpClient.getInstance().send(request, new ResponseCallback<ApiResponse<JSONObject>>() {
          @Override
          public void onResponse(ApiResponse<JSONObject> response) {
            responseHolder.set(response);
            latch.countDown();
          }

          @Override
          public void onError(ApiErrorHolder.ErrorKind error) {
            // Reports the failure right away, then releases the latch so the waiting thread sees a
            // null response and returns.
            Callbacks.fail(callback, Callbacks.toRequestError(error));
            latch.countDown();
          }
        });
        boolean done = false;
        try {
          // Ten-second limit; false means no callback arrived in time.
          done = latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
          // Keep the interrupt status; the request is reported as failed below.
          Thread.currentThread().interrupt();
        }
        // Covers both timeout and interrupt; a response that arrives later is never read.
        if (!done) {
          Callbacks.fail(callback, RequestError.UNKNOWN);
          return;
        }

        ApiResponse<JSONObject> response = responseHolder.get();
        // A null response here means onError already reported the failure.
        if (response == null) {
          // nop
          return;
        }
        if (response.getStatus() == ApiResponse.Status.FAIL) {
          // 失敗
          Callbacks.fail(callback, Callbacks.toRequestError(response.getError()));
          return;
        }
        List<MeshCell> cells;
        try {
          JSONObject body = response.getBody();
          // A JSONException anywhere in the array, apart from the optional meta block, fails the
          // whole request with UNKNOWN.
          JSONArray entries = body.getJSONArray("entry");
          cells = new ArrayList<MeshCell>();
          for (int i = 0, len = entries.length(); i < len; i++) {
            JSONObject entry = entries.getJSONObject(i);

            String resultGeohash = entry.getString("result_geohash");
            String requestGeohash = entry.getString("request_geohash");
            int appId = entry.getInt("application_id");

            String md5;
            String url = null;
            // If meta or md5 is missing, md5 takes the fixed literal and url stays null; if only
            // url is missing, md5 keeps the server value.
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

        // The parsed cells are wrapped as a SUCCESS response with Reason.NONE.
        @SuppressWarnings("unchecked")
        ApiResponse<List<MeshCell>> ret = new ApiResponse<List<MeshCell>>(
            ApiResponse.Status.SUCCESS, cells, ApiResponse.Reason.NONE);
        Callbacks.complete(callback, ret);
      }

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
      if (TextUtils.isEmpty(geohash)) {
        throw new IllegalArgumentException("geohash must not be null or empty.");
      }
      this.geohash = geohash;
      return this;
    }

    public Builder addApplicationIds(List<Integer> applicationIds) {
      // Ids accumulate over repeated calls; a null argument throws NullPointerException from
      // addAll.
      this.applicationIds.addAll(applicationIds);
      return this;
    }

    public IBeaconMeshPointRequest build() {
      // build repeats the geohash check for a builder whose setGeohash was never called.
      if (TextUtils.isEmpty(geohash)) {
        throw new IllegalArgumentException("geohash requires at least one.");
      }
      return new IBeaconMeshPointRequest(this);
    }

  }
}
