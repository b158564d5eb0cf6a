/*
 * Keeps the iBeacon points of the requested genres in step with the SDK server, page by page, on
 * top of GeoPointDatabase's page storage. prepare runs store on a new thread and turns its outcome
 * into one PrepareCallback call. store fetches the page list and keeps each stored page whose md5
 * still matches. It downloads the rest and deletes stored pages the list no longer names. Each
 * request runs synchronously through request, which turns a missing answer into a
 * PrepareException.
 */
package com.zalrotix.api.internal.genre;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalrotix.api.IBeaconPoint;
import com.zalrotix.api.group.Genre;
import com.zalrotix.api.group.PointType;
import com.zalrotix.api.internal.client.DeviceInfo;
import com.zalrotix.api.internal.error.ErrorCode;
import com.zalrotix.api.internal.http.ApiErrorHolder;
import com.zalrotix.api.internal.http.Holder;
import com.zalrotix.api.internal.http.ResponseCallback;
import com.zalrotix.api.internal.model.PageInfo;
import com.zalrotix.api.net.request.CommandRequest;
import com.zalrotix.api.net.request.Response2;
import com.zalrotix.api.storage.sqlite.BeaconTable;
import com.zalrotix.api.storage.sqlite.GeoPointDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The iBeacon points of the prepared genres. prepare asks the SDK server for the point pages of
 * the genres (genre_list_gz: {"entry": [{"id", "size", "md5"}]}), downloads each page it does not
 * hold with that checksum (genre_point_gz with {"id"}: {"points": [{"id", "name", "uuid", "major",
 * "minor", "latitude", "longitude", "location_code", "tags", "tracked"}]}) and drops the pages no
 * longer listed.
 */
public class GenreDatabase extends GeoPointDatabase {

    private static final int VERSION = 1;

    private final BeaconTable beaconTable = new BeaconTable();

    public GenreDatabase(Context context, String name) {
        super(context, name, null, VERSION);
    }

    /**
     * Empty, so a version change leaves the stored tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The genre database has no tables beside GeoPointDatabase's.
     */
    @Override
    protected void onCleared(SQLiteDatabase db) {
    }

    public void clear() {
        clearAll();
    }

    /**
     * Prepares the genres on a worker thread and reports there.
     */
    public void prepare(final List<Genre> genres, final PrepareCallback callback) {
        // A plain thread per call, because request blocks until each answer is in; two overlapping
        // prepare calls run concurrently on the same database.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    store(genres);
                } catch (PrepareException e) {
                    callback.onFailure(e.error);
                    return;
                } catch (JSONException | RuntimeException e) {
                    callback.onFailure(ErrorCode.INTERNAL_ERROR);
                    return;
                }
                // Reached only when store returned normally, so one callback method runs per
                // prepare.
                callback.onSuccess();
            }
        }).start();
    }

    private void store(List<Genre> genres) throws JSONException, PrepareException {
        // One key and session is read up front and reused for the list request and every page
        // request of this run.
        DeviceInfo.KeyAndSession keyAndSession = new DeviceInfo().getKeyAndSession();
        JSONArray ids = new JSONArray();
        for (Genre genre : genres) {
            ids.put(genre.getId());
        }
        // An empty genre list still sends the request, with an empty genre_ids array.
        JSONArray entries = request(CommandRequest.Command.GENRE_LIST, new JSONObject().put("genre_ids", ids),
                keyAndSession).getJSONArray("entry");
        List<PageInfo> listed = new ArrayList<>();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            listed.add(new PageInfo(entry.getString("id"), entry.getInt("size"), entry.getString("md5"), PointType.IBEACON));
        }

        // Listed pages are removed from this map as they are matched, so whatever remains after
        // the loop is no longer listed.
        Map<String, PageInfo> stored = new HashMap<>();
        for (PageInfo page : getPages()) {
            stored.put(page.getId(), page);
        }
        List<PageInfo> kept = new ArrayList<>();
        for (PageInfo page : listed) {
            PageInfo old = stored.remove(page.getId());
            // For example, a stored {id a, md5 x} with a listed {id a, md5 x} is kept untouched,
            // while a listed {id a, md5 y} deletes the old page and fetches a again.
            if (old != null && old.getChecksum().equals(page.getChecksum())) {
                kept.add(page);
                continue;
            }
            // The changed page is deleted before its replacement is downloaded, so a failed
            // download leaves that page absent until the next prepare.
            if (old != null) {
                deletePage(old);
            }
            JSONObject body = request(CommandRequest.Command.GENRE_POINT, new JSONObject().put("id", page.getId()),
                    keyAndSession);
            // A false insert aborts the run with INTERNAL_ERROR; pages handled earlier in the loop
            // stay as stored.
            if (!insertPageWithPoints(page, beaconTable, readPoints(body.getJSONArray("points")))) {
                throw new PrepareException(ErrorCode.INTERNAL_ERROR);
            }
        }
        // Unlisted pages are removed only after every listed page succeeded; any earlier failure
        // skips this.
        for (PageInfo page : stored.values()) {
            deletePage(page);
        }
        // Only pages whose checksum matched are in kept; freshly downloaded pages are not passed
        // here.
        updateLastAccess(kept);
    }

    /**
     * Converts the point objects in array order. id, name, latitude, longitude, uuid, major and
     * minor are required and throw JSONException when absent; a missing location_code gives null
     * and a missing tracked gives false.
     */
    private static List<IBeaconPoint> readPoints(JSONArray array) throws JSONException {
        List<IBeaconPoint> points = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject point = array.getJSONObject(i);
            // Without a tags array the point gets null tags, not an empty array.
            JSONArray tagArray = point.optJSONArray("tags");
            String[] tags = null;
            if (tagArray != null) {
                tags = new String[tagArray.length()];
                for (int j = 0; j < tags.length; j++) {
                    tags[j] = tagArray.getString(j);
                }
            }
            points.add(new IBeaconPoint.Builder()
                    .setId(point.getLong("id"))
                    .setName(point.getString("name"))
                    .setLatitude(point.getDouble("latitude"))
                    .setLongitude(point.getDouble("longitude"))
                    .setLocationCode(point.optString("location_code", null))
                    .setTags(tags)
                    .setTracked(point.optBoolean("tracked"))
                    .setUuid(point.getString("uuid"))
                    .setMajor(point.getInt("major"))
                    .setMinor(point.getInt("minor"))
                    .build());
        }
        return points;
    }

    /**
     * Sends the command on this thread; any request error is a network error.
     */
    private static JSONObject request(CommandRequest.Command command, JSONObject params,
                                      DeviceInfo.KeyAndSession keyAndSession) throws PrepareException {
        CommandRequest.CommandRequestBuilder builder = new CommandRequest.CommandRequestBuilder();
        builder.setCommand(command);
        builder.setKeyAndSession(keyAndSession);
        builder.setParams(params);
        // Filled only by onResponse; the check below reads it after execute returns, so it relies
        // on the callback having run on this thread by then.
        final Holder<JSONObject> body = new Holder<>();
        builder.create().execute(new ResponseCallback<Response2<JSONObject>>() {
            @Override
            public void onResponse(Response2<JSONObject> response) {
                body.set(response.getBody());
            }

            @Override
            public void onError(ApiErrorHolder.ErrorKind error) {
            }
        });
        // Null covers both an onError call, which stores nothing, and a response whose body is
        // null.
        if (body.get() == null) {
            throw new PrepareException(ErrorCode.NETWORK_ERROR);
        }
        return body.get();
    }

    /**
     * Carries an ErrorCode out of store to prepare, which passes it unchanged to onFailure.
     */
    private static final class PrepareException extends Exception {
        final ErrorCode error;

        PrepareException(ErrorCode error) {
            this.error = error;
        }
    }
}
