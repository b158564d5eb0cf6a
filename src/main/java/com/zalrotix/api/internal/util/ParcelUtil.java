package com.zalrotix.api.internal.util;

import android.os.Parcel;

/**
 * Turns a Parcelable, or a list of them, into bytes for an intent extra or a preference, and
 * back.
 */
public final class ParcelUtil {

    private ParcelUtil() {
    }

    public static byte[] marshall(Object value) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeValue(value);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T unmarshall(byte[] bytes, ClassLoader classLoader) {
        if (bytes == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return (T) parcel.readValue(classLoader);
        } finally {
            parcel.recycle();
        }
    }
}
