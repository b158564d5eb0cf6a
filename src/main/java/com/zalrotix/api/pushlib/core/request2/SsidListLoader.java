/*
 * Loads the device session and, when the cached SSID list has expired, refreshes it before
 * reporting that session. The flow is: loadSsidList asks DeviceInfo for a session, checks the
 * expiry stored under "ssidlistttl", and either reports the session at once or fetches a new list.
 * A fresh list replaces every stored SsidRecord inside one database transaction, and a new expiry
 * is saved. The listener receives the session on success or an error kind on failure.
 */
package com.zalrotix.api.pushlib.core.request2;

import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.internal.db.SsidRecord;
import com.zalrotix.api.internal.db.TaskRunner;
import com.zalrotix.api.internal.http.ApiErrorHolder;
import com.zalrotix.api.internal.util.SharedPreferencesHelper;
import com.zalrotix.api.internal.client.DeviceInfo;
import com.zalrotix.api.request.SSIDListRequest;
import com.zalrotix.api.request.Callback;
import com.zalrotix.api.request.RequestError;

import java.util.ArrayList;
import java.util.List;

public class SsidListLoader {
    private final DeviceInfo deviceInfo = new DeviceInfo();
    private final Object lock = new Object();
    /**
     * Read from the SdkContext singleton when the loader is constructed, so SdkContext must be
     * ready before any instance is created.
     */
    private final SharedPreferencesHelper settings = SdkContext.getInstance().getPreferences();

    public interface Listener {
        void onError(ApiErrorHolder.ErrorKind errorKind);

        void onSuccess(String session);
    }

    public void loadSsidList(final Listener listener, final TaskRunner<DbSession, ?> taskRunner) {
        this.deviceInfo.load(new DeviceInfo.Listener() {
            @Override
            public void onLoaded(final String session) {
                // While the stored expiry is still in the future, no network request is made.
                if (!SsidListLoader.this.isSsidListExpired()) {
                    listener.onSuccess(session);
                } else {
                    // Refresh the stored SSID list before reporting the session.
                    new SSIDListRequest().execute(new Callback() {
                        // Wraps each SSID string in a record, so an empty list clears the table
                        // and stores nothing.
                        public void storeSsids(List<String> ssids) {
                            List<SsidRecord> records = new ArrayList<>();
                            for (String ssid : ssids) {
                                records.add(new SsidRecord(ssid));
                            }
                            taskRunner.withSession(new TaskRunner.DbTransaction<Void, DbSession>() {
                                @Override
                                public Void execute(DbSession source) {
                                    // The table is cleared and refilled inside one transaction; it
                                    // is marked successful only after both steps finish, and
                                    // finally always ends it.
                                    source.beginTransaction();
                                    try {
                                        source.ssidDao().clear();
                                        source.ssidDao().insertAll(records);
                                        source.setTransactionSuccessful();
                                    } finally {
                                        source.endTransaction();
                                    }
                                    return null;
                                }
                            });
                            // The expiry comes from getAppListExpireTime and is stored as a
                            // decimal string, which isSsidListExpired compares with
                            // currentTimeMillis.
                            long ttl = deviceInfo.getAppListExpireTime();
                            settings.edit().putString("ssidlistttl", Long.toString(ttl)).apply();
                            listener.onSuccess(session);
                        }

                        @Override
                        public void onComplete(Object results) {
                            // The result is cast to a raw List, so its elements must be strings or
                            // the loop in storeSsids throws.
                            storeSsids((List) results);
                        }

                        @Override
                        public void onError(RequestError cause) {
                            // The RequestError detail is dropped; every fetch failure is reported
                            // as REQUEST_FAILED.
                            listener.onError(ApiErrorHolder.ErrorKind.REQUEST_FAILED);
                        }
                    });
                }
            }

            @Override
            public void onError(ApiErrorHolder.ErrorKind errorKind) {
                listener.onError(errorKind);
            }
        });
    }

    /**
     * A missing or non-numeric value makes parseLong throw, leaving ttl at 0, so the list counts
     * as expired. For example, a stored "5000" checked at time 6000 also returns true.
     */
    private boolean isSsidListExpired() {
        long ttl;
        synchronized (this.lock) {
            try {
                ttl = Long.parseLong(this.settings.getString("ssidlistttl"));
            } catch (NumberFormatException e) {
                ttl = 0;
            }
        }
        return System.currentTimeMillis() > ttl;
    }
}
