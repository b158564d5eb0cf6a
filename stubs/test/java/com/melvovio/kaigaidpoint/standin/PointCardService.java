// Test-side stand-in for the point-card SDK's server (https://sdk-api.ixvano.example; a sign-in
// service: a plain stand-in). Stores come from {standin.data}/pointcard/stores.json (store id, its
// tokens with their language, maintenance flag, the settings it hands out), members from members.json
// (the ID stand-in's table: a member's club number and card design). Every request carries storeId and
// storeToken; every answer is HTTP 200 JSON with "resultCode" ("2001" unknown store or token, "9001"
// maintenance):
//   GET  /v1/store/settings  the store's settings, "language" of the token, "0000"
//   POST /v1/member/login    Cookie = the ID login cookies: a new sessionId and the clubNumber;
//                            "1003" when they name no member, "1001" for a member outside the club
//   POST /v1/point/info      sessionId: pointInfoUnit.dPointClubInfo {dPointClubNo, cardDesignId};
//                            "1003" for an unknown session; "0002" (with the info) when the
//                            member's contract doesn't cover its card design (members.json
//                            cardDesignContracted false) and no design change was made
//   POST /v1/card/design     sessionId, designId: keeps the member's card design
package com.melvovio.kaigaidpoint.standin;

import com.melvovio.kaigaidpoint.standin.StandInServer.Call;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PointCardService implements StandInServer.Service {
    private static final String HOST = "sdk-api.ixvano.example";
    /** sessionId -> member id */
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    /** member id -> the card design chosen last */
    private static final Map<String, String> DESIGNS = new ConcurrentHashMap<>();

    @Override
    public boolean handle(Call call) throws IOException, JSONException {
        if (!HOST.equals(call.host)) {
            return false;
        }
        Map<String, String> params = call.method.equals("GET") ? call.query : call.form();
        JSONObject store = store(params.get("storeId"));
        String language = store == null ? null : store.getJSONObject("tokens").optString(String.valueOf(params.get("storeToken")), null);
        JSONObject answer = new JSONObject();
        String code = "0000";
        if (language == null) {
            code = "2001";
        } else if (store.optBoolean("maintenance")) {
            code = "9001";
        } else if (call.path.equals("/v1/store/settings")) {
            JSONObject settings = store.getJSONObject("settings");
            for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
                String key = keys.next();
                answer.put(key, settings.get(key));
            }
            answer.put("language", language);
        } else if (call.path.equals("/v1/member/login")) {
            JSONObject member = IdService.member(call.cookies(), members());
            if (member == null) {
                code = "1003";
            } else if (!member.has("dPointClubNo")) {
                code = "1001";
            } else {
                String session = StandInServer.token();
                SESSIONS.put(session, member.getString("id"));
                answer.put("sessionId", session).put("clubNumber", member.getString("dPointClubNo"));
            }
        } else if (call.path.equals("/v1/point/info") || call.path.equals("/v1/card/design")) {
            JSONObject member = bySession(params.get("sessionId"), members());
            if (member == null) {
                code = "1003";
            } else if (call.path.equals("/v1/card/design")) {
                DESIGNS.put(member.getString("id"), String.valueOf(params.get("designId")));
            } else {
                JSONObject unit = new JSONObject();
                if (member.has("dPointClubNo")) {
                    unit.put("dPointClubInfo", new JSONObject()
                            .put("dPointClubNo", member.getString("dPointClubNo"))
                            .put("cardDesignId", DESIGNS.getOrDefault(member.getString("id"), member.optString("cardDesignId"))));
                }
                answer.put("pointInfoUnit", unit);
                if (!member.optBoolean("cardDesignContracted", true) && !DESIGNS.containsKey(member.getString("id"))) {
                    code = "0002";
                }
            }
        } else {
            return false;
        }
        call.json(200, answer.put("resultCode", code));
        return true;
    }

    private static JSONArray members() throws IOException, JSONException {
        return StandInServer.readJson("members.json").getJSONArray("members");
    }

    private static JSONObject store(String storeId) throws IOException, JSONException {
        JSONArray stores = StandInServer.readJson("pointcard/stores.json").getJSONArray("stores");
        for (int i = 0; i < stores.length(); i++) {
            if (stores.getJSONObject(i).getString("storeId").equals(storeId)) {
                return stores.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject bySession(String session, JSONArray members) throws JSONException {
        String id = session == null ? null : SESSIONS.get(session);
        for (int i = 0; id != null && i < members.length(); i++) {
            if (members.getJSONObject(i).getString("id").equals(id)) {
                return members.getJSONObject(i);
            }
        }
        return null;
    }
}
