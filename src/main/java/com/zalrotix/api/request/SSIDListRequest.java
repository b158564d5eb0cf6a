/*
 * Provides the set of SSID names for the device's applications, from a local database cache or a
 * fresh download. After SessionFetcher supplies a session, a session that matches the stored one
 * is served from the database. Otherwise the PUSH_SSID_LIST command returns entries, and their md5
 * values are compared with the md5 list cached in shared preferences. If they match, the database
 * is reused; if not, each entry's body is fetched with EntryFetcher, decoded and merged into the
 * set. The set then replaces the database contents, and the new md5 list and session are saved.
 */
package com.zalrotix.api.request;

import com.zalrotix.api.internal.http.Callbacks;
import com.zalrotix.api.net.util.EntryFetcher;
import com.zalrotix.api.internal.util.SharedPreferencesHelper;
import com.zalrotix.api.internal.http.Holder;
import com.zalrotix.api.internal.http.HttpClient;
import com.zalrotix.api.internal.http.ApiErrorHolder;
import com.zalrotix.api.internal.http.ResponseCallback;
import com.zalrotix.api.net.request.RawFetcher.RawBody;
import com.zalrotix.api.internal.http.ApiResponse;
import com.zalrotix.api.internal.client.DeviceInfo;
import com.zalrotix.api.net.request.SessionFetcher;
import com.zalrotix.api.pushlib.core.geofencing.wifi.SsidEntry;
import com.zalrotix.api.pushlib.core.geofencing.wifi.SsidListDao;
import com.zalrotix.api.pushlib.core.geofencing.wifi.SsidListDatabase;
import com.zalrotix.api.pushlib.core.geofencing.wifi.SsidListDatabaseFactory;
import com.zalrotix.api.pushlib.core.request2.PushDataRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SSIDListRequest implements Request<List<String>> {

  /**
   * Preference key for the session last used with a successful cache fill or reuse.
   */
  private static final String SESSION_KEY = "pushssidSession";
  /**
   * Preference key for a JSON array of the entry md5 strings from the last full download.
   */
  private static final String CACHE_KEY = "pushssidCache";

  @Override
  public void execute(final Callback<List<String>> callback) {
    if (callback == null) {
      throw new IllegalArgumentException("callback must not be null.");
    }

    final SessionFetcher fetcher = new SessionFetcher();
    fetcher.setListener(new SessionFetcher.SessionListener() {
      @Override
      public void onSession(final String session) {
        JSONObject params = new JSONObject();
        try {
          JSONArray ids = fetcher.getApplicationIds();
          int appsLength = ids.length();
          // With no application ids, the call completes with an empty list and sends no request,
          // reads no cache and writes no preferences.
          if (appsLength == 0) {
            callback.onComplete(Collections.<String>emptyList());
            return;
          }
          params.put("application_ids", ids);
        } catch (JSONException ignored) {
        }

        SharedPreferencesHelper prefs = fetcher.getPrefs();

        String storedSession = prefs.getString(SESSION_KEY);
        // Same session as before: the database is trusted as is. A null from collectNames falls
        // through to the network, while an empty list is returned as the result.
        if (session != null && session.equals(storedSession)) {
          SsidListDatabase db = new SsidListDatabaseFactory(fetcher.getContext(),
              "com.appfence.db.push.cache.db").create();
          List<String> ssids = collectNames(db);
          db.close();
          if (ssids != null) {
            Callbacks.complete(callback, ssids);
            return;
          }
        }


        // info is also used later to decode each entry body, so the same credentials serve both
        // steps.
        DeviceInfo.KeyAndSession info = fetcher.getSession();

        final PushDataRequest request = new PushDataRequest.Builder()
            .setKeyAndSession(info)
            .setCommand(PushDataRequest.PushDataType.PUSH_SSID_LIST)
            .setParams(params)
            .create();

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
            Callbacks.fail(callback, Callbacks.toRequestError(error));
            latch.countDown();
          }
        });
        boolean answered = false;
        try {
          answered = latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
          // ignore interruptedException.
        }

        ApiResponse<JSONObject> response = responseHolder.get();
        // Null after answered means onError has already reported the failure; null without
        // answered means a timeout or an interrupt.
        if (response == null) {
          if (!answered) {
            Callbacks.fail(callback, RequestError.UNKNOWN);
          }
          return;
        }
        if (response.getStatus() == ApiResponse.Status.FAIL) {
          // 失敗
          Callbacks.fail(callback, Callbacks.toRequestError(response.getError()));
          return;
        }

        JSONArray newEntries = null;
        try {
          JSONObject fetched = response.getBody();
          newEntries = fetched.getJSONArray("entry");

          // A missing or unparsable cache value throws here, the catch below swallows it, and the
          // full download runs.
          String cacheMd5s = prefs.getString(CACHE_KEY);
          JSONArray cacheArray = new JSONArray(cacheMd5s);
          // Matching md5s mean the SSID data is unchanged, so the database is reused and the
          // session is stored, which lets the next call with this session take the early path.
          if (haveSameMd5s(newEntries, cacheArray)) {
            SsidListDatabase db = new SsidListDatabaseFactory(fetcher.getContext(),
                "com.appfence.db.push.cache.db").create();
            List<String> ssids = collectNames(db);
            db.close();
            if (ssids != null) {
              prefs.edit().putString(SESSION_KEY, session).apply();
              Callbacks.complete(callback, ssids);
              return;
            }
          }
        } catch (Exception ignored) {
        }

        try {
          JSONObject body = response.getBody();
          JSONArray entries = body.getJSONArray("entry");
          int length = entries.length();
          final Set<String> ssids = new HashSet<String>();
          // One count per entry. With zero entries, await returns at once and the database is
          // cleared to empty.
          final CountDownLatch remaining = new CountDownLatch(length);
          final Holder<RequestError> failure = new Holder<RequestError>();
          EntryFetcher.fetchEach(entries, new EntryFetcher.EntryListener() {
            @Override
            public void onEntry(RawBody body, JSONObject entry) {
              // Each body must decode to a JSON array of SSID strings.
              String json = EntryFetcher.decode(body.body, info);
              try {
                // The set is shared by every entry callback, so access is serialised in case the
                // callbacks overlap.
                synchronized (ssids) {
                  JSONArray res = new JSONArray(json);
                  for (int i = 0; i < res.length(); i++) {
                    ssids.add(res.getString(i));
                  }
                }
              } catch (JSONException ignored) {
                // Only the last error is kept; any single failed entry fails the whole request.
                failure.set(RequestError.UNKNOWN);
              } finally {
                remaining.countDown();
              }
            }

            @Override
            public void onError(ApiErrorHolder.ErrorKind error) {
              failure.set(Callbacks.toRequestError(error));
              remaining.countDown();
            }
          });
          // Waits with no time limit, until every entry has called onEntry or onError.
          remaining.await();
          if (failure.get() != null) {
            Callbacks.fail(callback, failure.get());
            return;
          }


          List<SsidEntry> forDb = new ArrayList<SsidEntry>();
          for (String ssid : ssids) {
            forDb.add(new SsidEntry(ssid));
          }

          SsidListDatabase db = new SsidListDatabaseFactory(fetcher.getContext(),
              "com.appfence.db.push.cache.db").create();
          // Clear and insert happen in one transaction, so readers never see a half-replaced list.
          db.beginTransaction();
          try {
            SsidListDao dao = db.getSsidListDao();
            dao.clear();
            dao.insertAll(forDb);
            db.setTransactionSuccessful();
          } finally {
            db.endTransaction();
          }
          db.close();

          if (newEntries != null) {
            JSONArray md5Data = new JSONArray();
            int newEntriesSize = newEntries.length();
            for (int i = 0; i < newEntriesSize; i++) {
              JSONObject entry = newEntries.getJSONObject(i);
              // optString gives "" for an entry without md5, and entry order is kept, to match
              // what haveSameMd5s reads on the next call.
              md5Data.put(entry.optString("md5"));
            }
            prefs.edit()
                .putString(CACHE_KEY, md5Data.toString())
                .putString(SESSION_KEY, session)
                .apply();
          }

          // Returned as a list built from the HashSet, so its order is unspecified.
          Callbacks.complete(callback, new ArrayList<String>(ssids));
        } catch (Exception e) {
          Callbacks.fail(callback, RequestError.UNKNOWN);
        }
      }

      @Override
      public void onError(ApiErrorHolder.ErrorKind error) {
        Callbacks.fail(callback, Callbacks.toRequestError(error));
      }
    });
  }

  /**
   * Returns null only when the DAO returns null. Otherwise it returns a deduplicated list in no
   * set order, which can be empty.
   */
  private List<String> collectNames(SsidListDatabase db) {
    List<String> result = null;
    List<SsidEntry> all = db.getSsidListDao().getAll();
    if (all != null) {
      Set<String> set = new HashSet<String>();
      for (SsidEntry entry : all) {
        set.add(entry.ssid);
      }
      result = new ArrayList<String>(set);
    }
    return result;
  }

  /**
   * Order-insensitive after a length check: stored ["x","y"] and entries with md5 "y" then "x"
   * match, but entries "x" then "z" do not. Any JSON error counts as a mismatch.
   */
  private boolean haveSameMd5s(JSONArray entries, JSONArray storedEntries) {
    try {
      if (entries.length() != storedEntries.length()) {
        return false;
      }
      Set<String> entriesSet = new HashSet<String>();
      for (int i = 0, len = storedEntries.length(); i < len; i++) {
        entriesSet.add(storedEntries.getString(i));
      }

      for (int i = 0, len = entries.length(); i < len; i++) {
        JSONObject entry = entries.getJSONObject(i);
        String md5 = entry.optString("md5");
        if (!entriesSet.contains(md5)) {
          return false;
        }
      }
      return true;
    } catch (JSONException e) {
      return false;
    }
  }
}
