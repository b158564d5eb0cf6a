/*
 * Immutable record of one scan observation of a WifiPoint: when it was seen, its signal strength,
 * a duration and a channel. It implements Parcelable so records can travel in Intents and across
 * processes, and writeToParcel and the Parcel constructor must handle the five fields in the same
 * order: point, timestamp, rssi, duration, channel. Code outside the package builds instances
 * through WifiFactory, because the main constructor is package-private.
 */
package com.zalrotix.core.monitoring.wifi;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrotix.api.WifiPoint;
import com.zalrotix.api.event.wifi.WifiEventInfo;

import java.util.Date;

public final class WifiScanRecord implements Parcelable, WifiEventInfo {
    /**
     * Sentinel meaning no value for an int field.
     */
    public static final int NO_VALUE = Integer.MIN_VALUE;

    private final WifiPoint point;
    private final Date timestamp;
    private final int rssi;
    private final long duration;
    private final int channel;

    public static final Parcelable.Creator<WifiScanRecord> CREATOR
            = new Parcelable.Creator<WifiScanRecord>() {
        @Override
        public WifiScanRecord createFromParcel(Parcel in) {
            return new WifiScanRecord(in);
        }

        @Override
        public WifiScanRecord[] newArray(int size) {
            return new WifiScanRecord[size];
        }
    };

    protected WifiScanRecord(Parcel in) {
        // Reads the fields in exactly the order writeToParcel writes them; the timestamp travels
        // as epoch milliseconds and is rebuilt here as a new Date.
        point = in.readParcelable(WifiPoint.class.getClassLoader());
        timestamp = new Date(in.readLong());
        rssi = in.readInt();
        duration = in.readLong();
        channel = in.readInt();
    }

    WifiScanRecord(WifiPoint wifiPoint, Date timestamp, int rssi, long duration, int channel) {
        this.point = wifiPoint;
        this.timestamp = timestamp;
        this.rssi = rssi;
        this.duration = duration;
        this.channel = channel;
    }

    public int getChannel() {
        return this.channel;
    }

    public long getDuration() {
        return this.duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public WifiPoint getPoint() {
        return this.point;
    }

    @Override
    public int getRssi() {
        return this.rssi;
    }

    @Override
    public Date getTimestamp() {
        return this.timestamp;
    }

    @Override
    public String toString() {
        // Only point, timestamp and rssi are printed; duration and channel are left out.
        return new StringBuilder()
                .append(this.point).append(',')
                .append("timestamp=").append(this.timestamp).append(',')
                .append("rssi=").append(this.rssi)
                .toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.point, flags);
        // The timestamp must be non-null at this point, since getTime() is called on it.
        dest.writeLong(this.timestamp.getTime());
        dest.writeInt(this.rssi);
        dest.writeLong(this.duration);
        dest.writeInt(this.channel);
    }
}
