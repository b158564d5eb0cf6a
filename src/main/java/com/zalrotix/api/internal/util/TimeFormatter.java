package com.zalrotix.api.internal.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The SDK's date formats. Each call returns a new instance, since SimpleDateFormat is not
 * thread-safe.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * Local date and time, as in the push messages' send_time and in log texts.
     */
    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    /**
     * Timestamps in the JSON sent to the servers, with milliseconds and time-zone offset.
     */
    public static SimpleDateFormat timestampFormat() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
    }
}
