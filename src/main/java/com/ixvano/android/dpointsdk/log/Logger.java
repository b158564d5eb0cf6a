/*
 * Passes log calls through one static minimum priority and sends the ones that pass to
 * android.util.Log, with each tag prefixed by a fixed string. The level starts at WARN, and
 * setLogLevel changes it for every caller. trace, notice and debugEnd only forward to verbose,
 * info and debug.
 */
package com.ixvano.android.dpointsdk.log;

import android.util.Log;

/**
 * The SDK's log: android.util.Log from the level the app set
 * (SdkContextBuilderInterface.setLogLevel) up.
 */
public final class Logger {
    private static final String PREFIX = "DPointSdk.";
    /**
     * With the default WARN, verbose, debug and info calls are dropped until setLogLevel lowers
     * the level.
     */
    private static int level = Log.WARN;

    private Logger() {
    }

    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }

    private static boolean on(int priority) {
        // Log priorities rise from VERBOSE (2) to ERROR (6); with the level at DEBUG (3), debug,
        // info, warn and error pass, but verbose does not.
        return priority >= level;
    }

    public static void verbose(String tag, String msg) {
        if (on(Log.VERBOSE)) {
            Log.v(PREFIX + tag, msg);
        }
    }

    /** method tracing */
    public static void trace(String tag, String msg) {
        verbose(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (on(Log.DEBUG)) {
            Log.d(PREFIX + tag, msg);
        }
    }

    public static void debug(String tag, String msg, Throwable t) {
        if (on(Log.DEBUG)) {
            Log.d(PREFIX + tag, msg, t);
        }
    }

    /** end of a method that logged its start with debug */
    public static void debugEnd(String tag, String msg) {
        // For example, debugEnd("Card", "load") logs "load end" at debug priority.
        debug(tag, msg + " end");
    }

    public static void info(String tag, String msg) {
        if (on(Log.INFO)) {
            Log.i(PREFIX + tag, msg);
        }
    }

    /** a notable, expected condition */
    public static void notice(String tag, String msg) {
        info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (on(Log.WARN)) {
            Log.w(PREFIX + tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable t) {
        if (on(Log.ERROR)) {
            Log.e(PREFIX + tag, msg, t);
        }
    }
}
