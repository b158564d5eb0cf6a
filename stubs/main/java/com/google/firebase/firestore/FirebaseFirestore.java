// Small working replacement for Cloud Firestore's Android client (firebase-firestore), whose server
// can't be had here. The database is held in memory, loaded from the JSON file that the system
// property "firestore.data" names (no property: an empty database). The file is an object of
// collections; a collection maps document ids to documents; a document maps field names to values,
// where {"timestampValue": "2024-05-01T00:00:00Z"} is a timestamp (read as java.util.Date) and the key
// "__collections__" holds the document's subcollections in the same form. Queries are evaluated
// against these documents (see Query). The file is read again when the property names another file.
package com.google.firebase.firestore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

public class FirebaseFirestore {
    public static final String DATA_PROPERTY = "firestore.data";
    private static final String SUBCOLLECTIONS = "__collections__";
    private static final FirebaseFirestore instance = new FirebaseFirestore();
    /** For tests: when set, run on the main thread with a query's collection path once it is answered. */
    public static Consumer<String> answered;

    private FirebaseFirestoreSettings settings;
    private String loadedFile;
    /** Documents by collection path ("news", "news/id/main_images"), each collection ordered by id. */
    private Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    /** Kept only: an in-memory database has no persistence to switch. */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        this.settings = settings;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /** The documents of one collection, by id; empty when it has none. */
    synchronized TreeMap<String, Map<String, Object>> documents(String collectionPath)
            throws IOException, JSONException {
        String file = System.getProperty(DATA_PROPERTY);
        if (file == null) {
            collections = new HashMap<>();
        } else if (!file.equals(loadedFile)) {
            Map<String, TreeMap<String, Map<String, Object>>> loaded = new HashMap<>();
            String json = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            load(new JSONObject(json), "", loaded);
            collections = loaded;
        }
        loadedFile = file;
        TreeMap<String, Map<String, Object>> documents = collections.get(collectionPath);
        return documents == null ? new TreeMap<>() : documents;
    }

    private static void load(JSONObject json, String prefix, Map<String, TreeMap<String, Map<String, Object>>> out)
            throws JSONException {
        for (Iterator<String> names = json.keys(); names.hasNext(); ) {
            String name = names.next();
            String path = prefix + name;
            JSONObject documents = json.getJSONObject(name);
            TreeMap<String, Map<String, Object>> collection = new TreeMap<>();
            for (Iterator<String> ids = documents.keys(); ids.hasNext(); ) {
                String id = ids.next();
                JSONObject document = documents.getJSONObject(id);
                Map<String, Object> fields = new LinkedHashMap<>();
                for (Iterator<String> keys = document.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (key.equals(SUBCOLLECTIONS)) {
                        load(document.getJSONObject(key), path + "/" + id + "/", out);
                    } else {
                        fields.put(key, value(document.get(key)));
                    }
                }
                collection.put(id, fields);
            }
            out.put(path, collection);
        }
    }

    /** A JSON value as Firestore holds it: whole numbers as Long, others as Double, timestamps as Date. */
    private static Object value(Object json) throws JSONException {
        if (json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            if (object.length() == 1 && object.has("timestampValue")) {
                return Date.from(OffsetDateTime.parse(object.getString("timestampValue")).toInstant());
            }
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, value(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(value(array.get(i)));
            }
            return Collections.unmodifiableList(list);
        }
        if (json instanceof Integer || json instanceof Long) {
            return ((Number) json).longValue();
        }
        if (json instanceof Number) {
            return ((Number) json).doubleValue();
        }
        return json;
    }
}
