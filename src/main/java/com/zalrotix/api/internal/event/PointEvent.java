package com.zalrotix.api.internal.event;

import android.os.Parcel;

import com.zalrotix.api.BeaconPoint;
import com.zalrotix.api.event.ble.BeaconEventInfo;
import com.zalrotix.api.internal.beacon.BeaconEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A beacon point's event: besides the point and the times, the region the scan saw, the RSSI
 * values of the scan and the RSSI recorded on entering.
 */
public class PointEvent extends GeofenceEvent implements BeaconEventInfo {

    private final BeaconEvent region;
    private final int[] rssis;
    private final int enterRssi;

    PointEvent(BeaconPoint point, BeaconEvent region, int[] rssis, long timestamp, long enterTime, int enterRssi) {
        super(point, timestamp, enterTime);
        this.region = region;
        this.rssis = rssis;
        this.enterRssi = enterRssi;
    }

    PointEvent(Parcel in) {
        super(in);
        region = in.readParcelable(BeaconEvent.class.getClassLoader());
        rssis = in.createIntArray();
        enterRssi = in.readInt();
    }

    @Override
    public BeaconPoint getPoint() {
        return (BeaconPoint) super.getPoint();
    }

    /**
     * @return the RSSI values of the scan, or null for an event without a scan (exits)
     */
    public int[] getRssis() {
        return rssis;
    }

    /**
     * @return the scan's RSSI values as a list, empty without a scan
     */
    public List<Integer> getIds() {
        List<Integer> ids = new ArrayList<>();
        if (rssis != null) {
            for (int rssi : rssis) {
                ids.add(rssi);
            }
        }
        return ids;
    }

    public int getEnterRssi() {
        return enterRssi;
    }

    /**
     * @return the time of an exit event, which is its timestamp
     */
    public long getExitTime() {
        return getTimestamp();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(region, flags);
        dest.writeIntArray(rssis);
        dest.writeInt(enterRssi);
    }

    public static final Creator<PointEvent> CREATOR = new Creator<PointEvent>() {
        @Override
        public PointEvent createFromParcel(Parcel in) {
            return new PointEvent(in);
        }

        @Override
        public PointEvent[] newArray(int size) {
            return new PointEvent[size];
        }
    };
}
