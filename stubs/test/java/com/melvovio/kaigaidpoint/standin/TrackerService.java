// Test-side stand-in for the analytics tracker's hosts (DcmAnalyticsApplication: the tracking URL on
// dev.tracker.example and the sync URL on sync.tracker.example; an analytics service: a plain stand-in).
// It keeps each hit (method, host, path, query, body) under the kind "tracker" (StandInServer.received)
// and answers 200 with no body.
package com.melvovio.kaigaidpoint.standin;

import com.melvovio.kaigaidpoint.standin.StandInServer.Call;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

final class TrackerService implements StandInServer.Service {

    @Override
    public boolean handle(Call call) throws IOException, JSONException {
        if (!call.host.endsWith(".tracker.example")) {
            return false;
        }
        StandInServer.record("tracker", new JSONObject()
                .put("method", call.method)
                .put("host", call.host)
                .put("path", call.path)
                .put("query", new JSONObject(call.query))
                .put("body", new String(call.body, StandardCharsets.UTF_8)));
        call.send(200, "text/plain; charset=UTF-8", new byte[0], false);
        return true;
    }
}
