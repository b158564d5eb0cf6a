package com.zalrotix.api.internal.util;

import java.util.concurrent.TimeUnit;

public final class IntUtil {

    private IntUtil() {
    }

    /**
     * The monitors pass their scan interval (ms) and use the result as the number of scans a
     * point may be missed before it is left: the interval in whole minutes, clamped to the int
     * range.
     */
    public static int toInt(long value) {
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, TimeUnit.MILLISECONDS.toMinutes(value)));
    }
}
