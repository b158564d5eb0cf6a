/*
 * Wraps android.util.Log behind static helpers that route through outLog to one of five levels,
 * each gated by the compile-time ENABLE_LOG_DEBUG flag. trace, enter, exit, debug and checkIf all
 * write at debug level, and enter and exit append a marker so entry lines can be told from exit
 * lines. The Throwable overloads log the message first and then the stack trace.
 */
package com.melvovio.kaigaidpoint.log;

import android.util.Log;

public class DcmLog {
    /**
     * While true, every method below writes. Set to false, each returns before writing anything,
     * the Throwable overloads included.
     */
    private static final boolean ENABLE_LOG_DEBUG = true;
    private static final String ENTER_TAG = " <";
    private static final String EXIT_TAG = " >";

    enum LogLevel {
        DOCOMO_LOG_LEVEL_ERROR, DOCOMO_LOG_LEVEL_WARNING, DOCOMO_LOG_LEVEL_INFO, DOCOMO_LOG_LEVEL_DEBUG, DOCOMO_LOG_LEVEL_VERBOSE
    }

    /**
     * Every LogLevel constant has a case, so each call reaches exactly one android.util.Log
     * method. A null level would throw from the switch.
     */
    private static void outLog(LogLevel level, String tag, String messageText) {
        switch (level) {
            case DOCOMO_LOG_LEVEL_ERROR:
                Log.e(tag, messageText);
                break;
            case DOCOMO_LOG_LEVEL_WARNING:
                Log.w(tag, messageText);
                break;
            case DOCOMO_LOG_LEVEL_INFO:
                Log.i(tag, messageText);
                break;
            case DOCOMO_LOG_LEVEL_DEBUG:
                Log.d(tag, messageText);
                break;
            case DOCOMO_LOG_LEVEL_VERBOSE:
                Log.v(tag, messageText);
                break;
        }
    }

    public static void trace(String tag, String messageText) {
        if (!ENABLE_LOG_DEBUG) {
            return;
        }
        outLog(LogLevel.DOCOMO_LOG_LEVEL_DEBUG, tag, messageText);
    }

    public static void enter(String tag, String messageText) {
        if (!ENABLE_LOG_DEBUG) {
            return;
        }
        // With messageText "load" the line reads "load <", and exit produces "load >".
        outLog(LogLevel.DOCOMO_LOG_LEVEL_DEBUG, tag, messageText + ENTER_TAG);
    }

    public static void exit(String tag, String messageText) {
        if (!ENABLE_LOG_DEBUG) {
            return;
        }
        outLog(LogLevel.DOCOMO_LOG_LEVEL_DEBUG, tag, messageText + EXIT_TAG);
    }

    public static void debug(String tag, String messageText) {
        if (!ENABLE_LOG_DEBUG) {
            return;
        }
        outLog(LogLevel.DOCOMO_LOG_LEVEL_DEBUG, tag, messageText);
    }

    public static void checkIf(String tag, String messageText) {
        if (!ENABLE_LOG_DEBUG) {
            return;
        }
        outLog(LogLevel.DOCOMO_LOG_LEVEL_DEBUG, tag, messageText);
    }

    public static void info(String tag, String messageText) {
        if (!ENABLE_LOG_DEBUG) {
            return;
        }
        outLog(LogLevel.DOCOMO_LOG_LEVEL_INFO, tag, messageText);
    }

    public static void warning(String tag, String messageText) {
        if (!ENABLE_LOG_DEBUG) {
            return;
        }
        outLog(LogLevel.DOCOMO_LOG_LEVEL_WARNING, tag, messageText);
    }

    public static void warning(String tag, String messageText, Throwable tr) {
        warning(tag, messageText);
        if (!ENABLE_LOG_DEBUG) {
            return;
        }
        // The stack trace goes out at error level under the fixed tag "DcmLog", not the caller's
        // tag, so a filter on the caller's tag shows the message without its trace.
        Log.e("DcmLog", "exception", tr);
    }

    public static void error(String tag, String messageText) {
        if (!ENABLE_LOG_DEBUG) {
            return;
        }
        outLog(LogLevel.DOCOMO_LOG_LEVEL_ERROR, tag, messageText);
    }

    public static void error(String tag, String messageText, Throwable tr) {
        error(tag, messageText);
        if (!ENABLE_LOG_DEBUG) {
            return;
        }
        Log.e("DcmLog", "exception", tr);
    }
}
