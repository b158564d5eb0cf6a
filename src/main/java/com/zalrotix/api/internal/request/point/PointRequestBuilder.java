/*
 * Turns a list of mesh cells and a point type into a Request that downloads each cell's point file
 * in turn, parses it with parsePoint and pairs the points with their cell as a MeshResult.
 * fetchPoints runs one CdnRequest and collects the outcome from its callback into a local array,
 * which it returns. The request stops at the first cell whose download or parse fails and reports
 * only that error. On success it reports every cell's result in one SUCCESS response.
 */
package com.zalrotix.api.internal.request.point;

import com.zalrotix.api.GeoPoint;
import com.zalrotix.api.GpsPoint;
import com.zalrotix.api.IBeaconPoint;
import com.zalrotix.api.WifiPoint;
import com.zalrotix.api.group.PointType;
import com.zalrotix.api.internal.http.ApiErrorHolder;
import com.zalrotix.api.internal.http.ApiResponse;
import com.zalrotix.api.internal.http.Callbacks;
import com.zalrotix.api.internal.http.ResponseCallback;
import com.zalrotix.api.internal.model.MeshCell;
import com.zalrotix.api.internal.model.MeshResult;
import com.zalrotix.api.net.request.RawFetcher;
import com.zalrotix.api.pushlib.core.request2.CdnRequest;
import com.zalrotix.api.request.Callback;
import com.zalrotix.api.request.Request;
import com.zalrotix.api.request.RequestError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the request for the points of mesh cells: each cell's point file is fetched from the CDN
 * (its URL) and read as {"points": [{id, name, latitude, longitude, location_code, tracked, tags,
 * and radius (GPS), ssid/bssid/hidden (Wi-Fi) or uuid/major/minor (iBeacon)}]}.
 *
 * @param <P> the point class of the type asked for
 */
public class PointRequestBuilder<P extends GeoPoint> {

    /**
     * Each setCells call appends, so calling it twice requests both lists' cells.
     */
    private final List<MeshCell> cells = new ArrayList<>();
    private PointType pointType;

    public PointRequestBuilder<P> setCells(List<MeshCell> cells) {
        this.cells.addAll(cells);
        return this;
    }

    public PointRequestBuilder<P> setPointType(PointType pointType) {
        this.pointType = pointType;
        return this;
    }

    /**
     * The request fetches the cells one after another on the calling thread and reports all of
     * their points, or the first failure.
     */
    public Request<ApiResponse<List<MeshResult<P>>>> build() {
        // build copies the cells and the type, so later setter calls do not change a request that
        // has already been built.
        final List<MeshCell> targets = new ArrayList<>(cells);
        final PointType type = pointType;
        return new Request<ApiResponse<List<MeshResult<P>>>>() {
            @Override
            @SuppressWarnings("unchecked")
            public void execute(Callback<ApiResponse<List<MeshResult<P>>>> callback) {
                List<MeshResult<P>> results = new ArrayList<>();
                for (MeshCell cell : targets) {
                    List<GeoPoint> points = new ArrayList<>();
                    RequestError error = fetchPoints(cell.getUrl(), type, points);
                    // The first failing cell ends the request; results from earlier cells are
                    // discarded and complete is never called.
                    if (error != null) {
                        Callbacks.fail(callback, error);
                        return;
                    }
                    // This unchecked cast is right only when pointType matches P: parsePoint
                    // builds GPS, Wi-Fi or iBeacon points by type, whatever P is.
                    results.add(new MeshResult<>(cell, (List<P>) (List<?>) points));
                }
                Callbacks.complete(callback, new ApiResponse<>(ApiResponse.Status.SUCCESS, results, ApiResponse.Reason.NONE));
            }
        };
    }

    /**
     * Fetches a point file from the CDN and adds its points of the given type to points.
     *
     * @return null on success, else the error
     */
    public static RequestError fetchPoints(String url, final PointType type, final List<GeoPoint> points) {
        // A one-element array lets the anonymous callback hand back a value, since it can capture
        // only effectively final locals.
        final RequestError[] error = new RequestError[1];
        new CdnRequest.Builder().setUrl(url).build().execute(new ResponseCallback<RawFetcher.RawBody>() {
            @Override
            public void onResponse(RawFetcher.RawBody body) {
                try {
                    // The body is decoded as UTF-8; a body that is not an object, or one without a
                    // "points" array, throws JSONException.
                    JSONArray array = new JSONObject(new String(body.body, StandardCharsets.UTF_8)).getJSONArray("points");
                    for (int i = 0; i < array.length(); i++) {
                        // Points parsed before a failing element stay in points even though an
                        // error is returned.
                        points.add(parsePoint(array.getJSONObject(i), type));
                    }
                } catch (JSONException e) {
                    // Any parse failure, including a missing required field in one point, maps to
                    // UNKNOWN.
                    error[0] = RequestError.UNKNOWN;
                }
            }

            @Override
            public void onError(ApiErrorHolder.ErrorKind errorKind) {
                error[0] = Callbacks.toRequestError(errorKind);
            }
        });
        // error[0] is read as soon as execute returns; it holds null unless onResponse or onError
        // has set it.
        return error[0];
    }

    private static GeoPoint parsePoint(JSONObject json, PointType type) throws JSONException {
        GeoPoint.Builder<?, ?> builder;
        // GPS requires radius. Wi-Fi reads ssid and bssid as optional (null when absent) and
        // hidden with a false default. Any other type, iBeacon included, is parsed as iBeacon and
        // needs uuid, major and minor.
        switch (type) {
            case GPS:
                builder = new GpsPoint.Builder().setRadius(json.getInt("radius"));
                break;
            case WIFI:
                builder = new WifiPoint.Builder().setSsid(json.optString("ssid", null))
                        .setBssid(json.optString("bssid", null)).setHidden(json.optBoolean("hidden"));
                break;
            default:
                builder = new IBeaconPoint.Builder().setUuid(json.getString("uuid"))
                        .setMajor(json.getInt("major")).setMinor(json.getInt("minor"));
                break;
        }
        // Without "tags" the point gets null; an empty array gives an empty String[].
        JSONArray tags = json.optJSONArray("tags");
        String[] tagArray = null;
        if (tags != null) {
            tagArray = new String[tags.length()];
            for (int i = 0; i < tagArray.length; i++) {
                tagArray[i] = tags.getString(i);
            }
        }
        // id, latitude and longitude are required and throw when absent; name and location_code
        // default to null and tracked to false.
        builder.setId(json.getLong("id")).setName(json.optString("name", null))
                .setLatitude(json.getDouble("latitude")).setLongitude(json.getDouble("longitude"))
                .setLocationCode(json.optString("location_code", null))
                .setTracked(json.optBoolean("tracked")).setTags(tagArray);
        return builder.build();
    }
}
