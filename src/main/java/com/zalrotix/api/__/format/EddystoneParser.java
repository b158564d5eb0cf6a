/*
 * A BeaconParser meant to be added through addParser, so that BeaconParser.parse tries it when the
 * iBeacon read finds nothing. It checks the service data layout and turns the namespace and
 * instance bytes into lowercase hex text inside a UidEvent.
 */
package com.zalrotix.api.__.format;

import android.os.Parcel;

import com.zalrotix.api.__.beacon.BeaconParser;
import com.zalrotix.api.internal.beacon.BeaconEvent;

import java.util.Objects;

/**
 * Reads Eddystone-UID frames: service data of the Eddystone service (0xFEAA), frame type 0x00,
 * tx power, a 10-byte namespace and a 6-byte instance.
 */
public class EddystoneParser extends BeaconParser {

    private static final int AD_TYPE_SERVICE_DATA = 0x16;

    @Override
    protected BeaconEvent parseRecord(byte[] record) {
        byte[] data = findData(record, AD_TYPE_SERVICE_DATA);
        // Service data starts with the 16-bit service UUID in little-endian order, hence 0xAA
        // before 0xFE. Byte 2 is the frame type, byte 3 is the skipped tx power, and 20 bytes
        // reach the end of the instance.
        if (data == null || data.length < 20 || (data[0] & 0xFF) != 0xAA || (data[1] & 0xFF) != 0xFE
                || data[2] != 0x00) {
            return null;
        }
        // The namespace is bytes 4 to 13 and the instance bytes 14 to 19, so the texts are 20 and
        // 12 hex digits long.
        return new UidEvent(hex(data, 4, 10), hex(data, 14, 6));
    }

    private static String hex(byte[] data, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            // Formats each byte as two hex digits, negative bytes included: 0x0A and 0xFF give
            // "0aff".
            sb.append(String.format("%02x", data[i]));
        }
        return sb.toString();
    }

    /**
     * An Eddystone-UID beacon; events of one namespace and instance are equal.
     */
    public static class UidEvent extends BeaconEvent {
        private final String namespace;
        private final String instance;

        UidEvent(String namespace, String instance) {
            this.namespace = namespace;
            this.instance = instance;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof UidEvent && namespace.equals(((UidEvent) o).namespace)
                    && instance.equals(((UidEvent) o).instance);
        }

        @Override
        public int hashCode() {
            return Objects.hash(namespace, instance);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(namespace);
            dest.writeString(instance);
        }
    }
}
