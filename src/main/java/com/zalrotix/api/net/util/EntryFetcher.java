package com.zalrotix.api.net.util;

import com.zalrotix.api.internal.client.DeviceInfo;
import com.zalrotix.api.internal.http.ApiErrorHolder;
import com.zalrotix.api.internal.http.ResponseCallback;
import com.zalrotix.api.net.request.RawFetcher;
import com.zalrotix.api.pushlib.core.request2.CdnRequest;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the CDN files that the entries of a push data answer name ({"url", "md5"}).
 */
public final class EntryFetcher {

    public interface EntryListener {

        void onEntry(RawFetcher.RawBody body, JSONObject entry);

        void onError(ApiErrorHolder.ErrorKind error);
    }

    private EntryFetcher() {
    }

    /**
     * Fetches every entry's url at once, each on its own thread; the listener hears exactly one
     * call per entry.
     */
    public static void fetchEach(JSONArray entries, final EntryListener listener) {
        for (int i = 0; i < entries.length(); i++) {
            final JSONObject entry;
            final String url;
            try {
                entry = entries.getJSONObject(i);
                url = entry.getString("url");
            } catch (JSONException e) {
                listener.onError(ApiErrorHolder.ErrorKind.UNKNOWN_ERROR);
                continue;
            }
            CdnRequest.Builder builder = new CdnRequest.Builder();
            builder.setUrl(url);
            builder.build().executeAsync(new ResponseCallback<RawFetcher.RawBody>() {
                @Override
                public void onResponse(RawFetcher.RawBody body) {
                    listener.onEntry(body, entry);
                }

                @Override
                public void onError(ApiErrorHolder.ErrorKind error) {
                    listener.onError(error);
                }
            });
        }
    }

    /**
     * @return the text of a fetched CDN file; the files are served as UTF-8 text
     */
    public static String decode(byte[] body, DeviceInfo.KeyAndSession session) {
        return new String(body, StandardCharsets.UTF_8);
    }
}
