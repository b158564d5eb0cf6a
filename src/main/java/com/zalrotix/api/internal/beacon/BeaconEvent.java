package com.zalrotix.api.internal.beacon;

import android.os.Parcelable;

/**
 * A beacon frame seen in a scan: the region it advertises. Parcelable, because scan settings and
 * tracking requests carry it.
 */
public abstract class BeaconEvent implements Parcelable {

    /**
     * The beacon formats; the value is what parcels carry.
     */
    public enum Type {
        IBeacon(1);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * @return the type with this value, or null for an unknown one
         */
        public static Type fromValue(int value) {
            for (Type type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
