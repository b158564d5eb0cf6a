package com.zalrotix.api.__.beacon;

import com.zalrotix.api.internal.beacon.BeaconEvent;
import com.zalrotix.api.internal.beacon.BeaconRegionEvent;
import com.zalrotix.api.internal.ble.BleDevice;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Reads the beacon an advertisement carries: an iBeacon (Apple manufacturer data 0x02 0x15 with
 * UUID, major and minor), else what one of the added parsers reads.
 */
public class BeaconParser {

    private static final int AD_TYPE_MANUFACTURER_DATA = 0xFF;
    private static final int APPLE_COMPANY_ID = 0x004C;

    private final List<BeaconParser> parsers = new ArrayList<>();

    public void addParser(BeaconParser parser) {
        parsers.add(parser);
    }

    /**
     * @return the beacon, or null when the advertisement holds none this parser knows
     */
    public BeaconEvent parse(BleDevice device) {
        byte[] record = device.getBytes();
        if (record == null) {
            return null;
        }
        BeaconEvent event = parseRecord(record);
        for (int i = 0; event == null && i < parsers.size(); i++) {
            event = parsers.get(i).parseRecord(record);
        }
        return event;
    }

    /**
     * Reads an iBeacon frame: company id (little endian), 0x02, 0x15, 16 bytes UUID, major and
     * minor (big endian), tx power.
     */
    protected BeaconEvent parseRecord(byte[] record) {
        byte[] data = findData(record, AD_TYPE_MANUFACTURER_DATA);
        if (data == null || data.length < 25) {
            return null;
        }
        int companyId = (data[0] & 0xFF) | (data[1] & 0xFF) << 8;
        if (companyId != APPLE_COMPANY_ID || data[2] != 0x02 || data[3] != 0x15) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data, 4, 20);
        String uuid = new UUID(buffer.getLong(), buffer.getLong()).toString();
        int major = buffer.getShort() & 0xFFFF;
        int minor = buffer.getShort() & 0xFFFF;
        return new BeaconRegionEvent(uuid, major, minor);
    }

    /**
     * @return the data of the first AD structure of the type in the scan record, or null
     */
    protected static byte[] findData(byte[] record, int type) {
        int i = 0;
        while (i < record.length) {
            int length = record[i] & 0xFF;
            if (length == 0 || i + 1 + length > record.length) {
                return null;
            }
            if ((record[i + 1] & 0xFF) == type) {
                byte[] data = new byte[length - 1];
                System.arraycopy(record, i + 2, data, 0, length - 1);
                return data;
            }
            i += length + 1;
        }
        return null;
    }
}
