/*
 * Tracks how many satellites are used in the current fix and the highest such count since the last
 * start. It relies on whichever SatelliteSource the factory supplies. start resets both counters,
 * logs, and hands the source an anonymous callback that updates the counters and logs through
 * EventLogger. stop logs and stops the source but leaves the counters as they are, so they can
 * still be read afterwards. init and getInstance share one lock and create the shared instance at
 * most once, although the constructor itself is public.
 */
package com.zalrotix.api.satellite;

import android.content.Context;

import com.zalrotix.api.internal.log.EventLogger;
import com.zalrotix.api.internal.log.LogEntry;

/**
 * 測位に使われている衛星数の状況を管理します.
 *
 */
public class SatelliteStatusManager {

    private static final Object LOCK = new Object();
    /**
     * volatile lets getInstance's first unlocked check see a fully constructed instance.
     */
    private static volatile SatelliteStatusManager instance;

    public SatelliteStatusManager(Context context) {
        this.context = context.getApplicationContext();
        // The source is null when the factory fails. start then only resets the counters, and stop
        // only logs.
        this.strategy = SatelliteSourceFactory.create(this.context);
    }
    /**
     * Once an instance exists, later contexts are ignored; the constructor keeps only the
     * application context.
     */
    public static void init(Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new SatelliteStatusManager(context);
            }
        }
    }
    public static SatelliteStatusManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new SatelliteStatusManager(context);
                }
            }
        }
        return instance;
    }

    private Context context;
    private int maxSatellites;
    private int fixedSatellites;

    private SatelliteSource strategy;

    public void start() {
        // The counters reset even without a source, so both getters then return 0.
        maxSatellites = 0;
        fixedSatellites = 0;
        if (strategy == null) return;

        LogEntry le = new LogEntry();
        le.setLevel(5);
        le.setMessage("衛星監視開始");
        EventLogger.log(context, le);
        // Both shown sources ignore start while already registered, so a repeated start keeps the
        // first callback but still resets the counters.
        strategy.start(new SatelliteCallback() {
            @Override
            public void onStarted() {
                //開始
                LogEntry le = new LogEntry();
                le.setLevel(5);
                le.setTag("SatellitesManger");
                le.setMessage("callback");
                le.setDetail("onStarted()");
                EventLogger.log(context, le);
            }

            @Override
            public void onSatelliteStatusChanged(int satellites, int maxSatellites) {
                //更新
                SatelliteStatusManager.this.fixedSatellites = satellites;
                if (SatelliteStatusManager.this.maxSatellites < satellites) {
                    SatelliteStatusManager.this.maxSatellites = satellites;
                }
                // Reports with nothing in fix are not logged but still set fixedSatellites to 0.
                if (satellites > 0) {
                    LogEntry le = new LogEntry();
                    le.setLevel(5);
                    le.setTag("SatellitesManger");
                    le.setMessage("callback");
                    // Here maxSatellites is the parameter holding the total satellite count, not
                    // the field. Example detail: "onSatelliteStatusChanged() 7/12".
                    le.setDetail("onSatelliteStatusChanged() " + satellites + "/" + maxSatellites);
                    EventLogger.log(context, le);
                }
            }

            @Override
            public void onStopped() {
                //停止
                LogEntry le = new LogEntry();
                le.setLevel(5);
                le.setTag("SatellitesManger");
                le.setMessage("callback");
                // No parameter shadows it here, so maxSatellites is the manager's field, the
                // highest in-fix count.
                le.setDetail("onStopped() max:" + maxSatellites);
                EventLogger.log(context, le);
            }
        });
    }

    public void stop() {
        LogEntry le = new LogEntry();
        le.setLevel(5);
        le.setMessage("衛星監視停止");
        EventLogger.log(context, le);
        if (strategy != null) {
            strategy.stop();
        }
    }

    /**
     * Returns the highest in-fix count since the last start, or 0 before any report.
     */
    public int getMaxSatellites() {
        return maxSatellites;
    }

    /**
     * Returns the most recent in-fix count, which keeps its value after stop.
     */
    public int getFixedSatellites() {
        return fixedSatellites;
    }
}
