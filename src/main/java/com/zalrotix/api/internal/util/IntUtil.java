package com.zalrotix.api.internal.util;

public final class IntUtil {

    private IntUtil() {
    }

    /**
     * @return the value, clamped to the int range
     */
    public static int toInt(long value) {
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
    }
}
