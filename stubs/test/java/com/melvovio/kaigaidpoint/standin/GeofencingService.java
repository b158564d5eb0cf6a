// Test-side stand-in for the geofencing/push SDK's servers (the push server commands other machines: a
// plain stand-in, not a rebuild). Wire format: the SDK's requests (com.zalrotix.api.net.request,
// api.pushlib.core.request2). Settings and data under
// {standin.data}/geofencing/: settings.json (appId, appSecret, apiKey the requests must be hashed with;
// the CDN base URL; the app list), profile_questions.json, messages.json, genres/<genre id>.json (the
// iBeacon points of a genre: one page, its id the genre id); the files the CDN serves are
// under www/<CDN host>/ (ssid/<app>.json, wifi/<app>/<page>.json, gps|ibeacon/<app>/<geohash>.json,
// articles/..).
//   push.sampleservice.example, sdk.sampleservice.example: POST api/v1/<command>/<project>/<service>/<app>/2,
//     X-SDK-AKBNHASH = sha256hex(appId + appSecret);
//   sdk.sdkvendor.example: POST api/v1/<command>/<session>/.../2, X-SDK-AKBNHASH = sha256hex(appId + apiKey)
//     (and the path's sha256hex(apiKey) where it has one);
//   clct.sdkvendor.example: POST api/clctlog/<sha256hex(appId + apiKey)>/<session>, body {"api_key","log"}.
// A wrong key hash or key gets 403. Each accepted POST is kept under its command ("clctlog" for the log
// collection) with the client id, session and body (StandInServer.received). Answers (gzip for the
// commands ending in _gz): app_list the app list; device_token, push_user_profile, line_user, push_event,
// open_message, profile_answer what was kept; profile_question_list the questions, md5 of their file and
// the client's answers marked (value 1); push_message_list a page (offset, limit) of the messages with
// the client's open logs (open_notification/open_article/open_url for types 1/2/3);
// [push_]ssid_list_gz the SSID files of the asked apps; [push_]wifi_point_gz the Wi-Fi pages of the
// asked apps holding a point with the asked bssid (or ssid when the point has no bssid);
// [push_]gps_mesh_point_gz / [push_]ibeacon_mesh_point_gz the cells of the asked apps whose geohash
// starts the asked one; genre_list_gz the pages {id, size, md5} of the asked genre_ids that have a file;
// genre_point_gz the points of the asked page id; static_log, dynamic_log, send_log the count received.
// The command named by the system property standin.hold is answered late: its headers after 20 s, its
// body 20 s later (so no read waits 30 s, yet the answer takes 40 s).
// Others: 404.
package com.melvovio.kaigaidpoint.standin;

import com.melvovio.kaigaidpoint.standin.StandInServer.Call;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GeofencingService implements StandInServer.Service {
    private static final String HASH_HEADER = "X-SDK-AKBNHASH";
    /** client id -> what it registered, per command (device_token, push_user_profile, line_user) */
    private static final Map<String, JSONObject> CLIENTS = new ConcurrentHashMap<>();
    /** client id -> profile answers {"<profile_id>": ["choice text", ..]} */
    private static final Map<String, JSONObject> ANSWERS = new ConcurrentHashMap<>();
    /** client id -> message id -> open log types */
    private static final Map<String, Map<Long, Set<Integer>>> OPENED = new ConcurrentHashMap<>();
    private static final AtomicInteger COUNT = new AtomicInteger();

    @Override
    public boolean handle(Call call) throws IOException, JSONException {
        boolean push = call.host.endsWith(".sampleservice.example");
        boolean vendor = call.host.endsWith(".sdkvendor.example");
        if (!(push || vendor) || !call.method.equals("POST")) {
            return false; // CDN files: StandInServer serves them
        }
        JSONObject settings = StandInServer.readJson("geofencing/settings.json");
        String appId = settings.getString("appId");
        String apiKey = settings.getString("apiKey");
        String[] parts = call.path.replaceFirst("^/+", "").split("/");
        JSONObject params = call.jsonBody();
        if (vendor && parts.length == 4 && parts[0].equals("api") && parts[1].equals("clctlog")) {
            if (!parts[2].equals(StandInServer.sha256(appId + apiKey)) || !apiKey.equals(params.optString("api_key"))) {
                call.json(403, new JSONObject().put("error", "api key"));
                return true;
            }
            StandInServer.record("clctlog", new JSONObject().put("session", parts[3]).put("log", params.opt("log")));
            call.json(200, new JSONObject().put("received", COUNT.incrementAndGet()));
            return true;
        }
        if (parts.length < 4 || !parts[0].equals("api") || !parts[1].equals("v1")) {
            return false;
        }
        String hash = StandInServer.sha256(appId + (push ? settings.getString("appSecret") : apiKey));
        if (!hash.equals(call.header(HASH_HEADER))
                || (vendor && parts.length == 6 && !parts[4].equals(StandInServer.sha256(apiKey)))) {
            call.json(403, new JSONObject().put("error", "key hash"));
            return true;
        }
        String command = parts[2];
        String client = String.valueOf(call.header("X-SDK-CID"));
        StandInServer.record(command, new JSONObject()
                .put("path", call.path)
                .put("client_id", client)
                .put("session", call.header("X-SDK-UPDATE-SESSION"))
                .put("params", params));
        Object answer = answer(command.replaceFirst("^push_(?=.*_gz$)", "").replaceFirst("_gz$", ""), client, params, settings);
        if (answer == null) {
            call.send(404, "text/plain; charset=UTF-8", ("stand-in: no command " + command).getBytes(StandardCharsets.UTF_8), false);
        } else {
            call.hold = command.equals(System.getProperty("standin.hold")) ? 20000 : 0;
            call.send(200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8), command.endsWith("_gz"));
        }
        return true;
    }

    private static Object answer(String command, String client, JSONObject params, JSONObject settings) throws IOException, JSONException {
        JSONObject kept = CLIENTS.computeIfAbsent(client, c -> new JSONObject());
        switch (command) {
            case "app_list":
                return new JSONObject().put("entry", settings.getJSONArray("apps"));
            case "device_token":
            case "push_user_profile":
            case "line_user":
                synchronized (kept) {
                    for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        kept.put(key, params.get(key));
                    }
                    return new JSONObject(kept.toString()).put("client_id", client);
                }
            case "push_event":
                return new JSONObject(params.toString()).put("event_id", COUNT.incrementAndGet());
            case "open_message":
                OPENED.computeIfAbsent(client, c -> new ConcurrentHashMap<>())
                        .computeIfAbsent(params.getLong("message_id"), m -> ConcurrentHashMap.newKeySet())
                        .add(params.getInt("type"));
                return params;
            case "profile_answer":
                ANSWERS.put(client, params.optJSONObject("answer") == null ? new JSONObject() : params.getJSONObject("answer"));
                return new JSONObject().put("md5", params.optString("md5")).put("answered", ANSWERS.get(client).length());
            case "profile_question_list":
                return questions(client);
            case "push_message_list":
                return messages(client, params.optInt("offset"), params.optInt("limit"));
            case "ssid_list":
                return ssidList(settings, params.optJSONArray("application_ids"));
            case "wifi_point":
                return wifiPages(settings, params.optJSONArray("wifi"));
            case "gps_mesh_point":
                return meshCells(settings, "gps", params);
            case "ibeacon_mesh_point":
                return meshCells(settings, "ibeacon", params);
            case "genre_list":
                return genreList(params.optJSONArray("genre_ids"));
            case "genre_point":
                return genrePage(params.getString("id"));
            case "static_log":
            case "dynamic_log":
            case "send_log":
                return new JSONObject().put("received", COUNT.incrementAndGet());
            default:
                return null;
        }
    }

    private static JSONObject questions(String client) throws IOException, JSONException {
        Path file = StandInServer.dataRoot().resolve("geofencing/profile_questions.json");
        JSONArray questions = StandInServer.readJson("geofencing/profile_questions.json").getJSONArray("entry");
        JSONObject answers = ANSWERS.getOrDefault(client, new JSONObject());
        JSONArray entry = new JSONArray();
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.getJSONObject(i);
            List<Object> answered = new ArrayList<>();
            JSONArray given = answers.optJSONArray(String.valueOf(question.getLong("profile_id")));
            for (int j = 0; given != null && j < given.length(); j++) {
                answered.add(given.get(j));
            }
            JSONArray choices = new JSONArray();
            JSONArray texts = question.getJSONArray("choices");
            for (int j = 0; j < texts.length(); j++) {
                choices.put(new JSONObject().put("text", texts.getString(j)).put("value", answered.contains(texts.getString(j)) ? 1 : 0));
            }
            entry.put(new JSONObject(question.toString()).put("choices", choices));
        }
        return new JSONObject().put("md5", StandInServer.hex("MD5", Files.readAllBytes(file))).put("entry", entry);
    }

    private static JSONObject messages(String client, int offset, int limit) throws IOException, JSONException {
        JSONArray messages = StandInServer.readJson("geofencing/messages.json").getJSONArray("entry");
        Map<Long, Set<Integer>> opened = OPENED.getOrDefault(client, new ConcurrentHashMap<>());
        JSONArray entry = new JSONArray();
        int end = limit > 0 ? Math.min(messages.length(), offset + limit) : messages.length();
        for (int i = Math.max(0, offset); i < end; i++) {
            JSONObject message = new JSONObject(messages.getJSONObject(i).toString());
            Set<Integer> types = opened.getOrDefault(message.getLong("message_id"), Set.of());
            message.put("open_notification", types.contains(1)).put("open_article", types.contains(2)).put("open_url", types.contains(3));
            entry.put(message);
        }
        return new JSONObject().put("total_results", messages.length()).put("entry", entry);
    }

    private static JSONObject ssidList(JSONObject settings, JSONArray apps) throws IOException, JSONException {
        JSONArray entry = new JSONArray();
        for (int i = 0; apps != null && i < apps.length(); i++) {
            Path file = cdnDir(settings).resolve("ssid/" + apps.getInt(i) + ".json");
            if (Files.isRegularFile(file)) {
                entry.put(cdnEntry(settings, file).put("application_id", apps.getInt(i)));
            }
        }
        return new JSONObject().put("entry", entry);
    }

    private static JSONObject wifiPages(JSONObject settings, JSONArray wifis) throws IOException, JSONException {
        Set<String> seen = new LinkedHashSet<>();
        JSONArray entry = new JSONArray();
        for (int i = 0; wifis != null && i < wifis.length(); i++) {
            JSONObject wifi = wifis.getJSONObject(i);
            int app = wifi.getInt("application_id");
            for (Path page : files(cdnDir(settings).resolve("wifi/" + app))) {
                JSONArray points = new JSONObject(Files.readString(page)).getJSONArray("points");
                for (int j = 0; j < points.length(); j++) {
                    JSONObject point = points.getJSONObject(j);
                    boolean match = point.has("bssid")
                            ? point.getString("bssid").equalsIgnoreCase(wifi.optString("bssid"))
                            : point.optString("ssid").equals(wifi.optString("ssid"));
                    if (match && seen.add(app + page.toString())) {
                        entry.put(cdnEntry(settings, page).put("application_id", app));
                    }
                }
            }
        }
        return new JSONObject().put("entry", entry);
    }

    private static JSONObject meshCells(JSONObject settings, String kind, JSONObject params) throws IOException, JSONException {
        String geohash = params.getString("geohash");
        JSONArray apps = params.optJSONArray("application_ids");
        JSONArray entry = new JSONArray();
        for (int i = 0; apps != null && i < apps.length(); i++) {
            for (Path cell : files(cdnDir(settings).resolve(kind + "/" + apps.getInt(i)))) {
                String cellHash = cell.getFileName().toString().replaceFirst("\\.json$", "");
                if (geohash.startsWith(cellHash)) {
                    entry.put(new JSONObject()
                            .put("result_geohash", cellHash)
                            .put("request_geohash", geohash)
                            .put("application_id", apps.getInt(i))
                            .put("meta", cdnEntry(settings, cell)));
                }
            }
        }
        return new JSONObject().put("entry", entry);
    }

    private static JSONObject genreList(JSONArray genres) throws IOException, JSONException {
        JSONArray entry = new JSONArray();
        for (int i = 0; genres != null && i < genres.length(); i++) {
            Path file = StandInServer.dataRoot().resolve("geofencing/genres/" + genres.getInt(i) + ".json");
            if (Files.isRegularFile(file)) {
                entry.put(new JSONObject()
                        .put("id", String.valueOf(genres.getInt(i)))
                        .put("size", new JSONObject(Files.readString(file)).getJSONArray("points").length())
                        .put("md5", StandInServer.hex("MD5", Files.readAllBytes(file))));
            }
        }
        return new JSONObject().put("entry", entry);
    }

    /** The points of a genre's page, null (404) for an unknown page. */
    private static JSONObject genrePage(String id) throws IOException, JSONException {
        Path file = StandInServer.dataRoot().resolve("geofencing/genres/" + id + ".json");
        if (!id.matches("\\d+") || !Files.isRegularFile(file)) {
            return null;
        }
        return new JSONObject().put("points", new JSONObject(Files.readString(file)).getJSONArray("points"));
    }

    /** The directory of the files the CDN (settings "cdn") serves. */
    private static Path cdnDir(JSONObject settings) throws JSONException {
        return StandInServer.dataRoot().resolve("www").resolve(URI.create(settings.getString("cdn")).getHost());
    }

    /** {"url": the file's CDN URL, "md5": md5 of its bytes} */
    private static JSONObject cdnEntry(JSONObject settings, Path file) throws IOException, JSONException {
        String relative = cdnDir(settings).relativize(file).toString().replace('\\', '/');
        return new JSONObject()
                .put("url", settings.getString("cdn").replaceFirst("/*$", "/") + relative)
                .put("md5", StandInServer.hex("MD5", Files.readAllBytes(file)));
    }

    private static List<Path> files(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return new ArrayList<>();
        }
        try (Stream<Path> list = Files.list(dir)) {
            return list.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }
}
