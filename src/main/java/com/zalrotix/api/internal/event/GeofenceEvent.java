package com.zalrotix.api.internal.event;

import android.os.Parcel;

import com.zalrotix.api.GeoPoint;
import com.zalrotix.api.event.EventInfo;

/**
 * A point's enter, stay or exit, as the GPS mesh reports it: the point, the time of the event and
 * the time the point was entered.
 */
public class GeofenceEvent implements EventInfo {

    private final GeoPoint point;
    private final long timestamp;
    private final long enterTime;

    GeofenceEvent(GeoPoint point, long timestamp, long enterTime) {
        this.point = point;
        this.timestamp = timestamp;
        this.enterTime = enterTime;
    }

    GeofenceEvent(Parcel in) {
        point = in.readParcelable(GeoPoint.class.getClassLoader());
        timestamp = in.readLong();
        enterTime = in.readLong();
    }

    public GeoPoint getPoint() {
        return point;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * @return when the point was entered, or -1 where the caller did not know it
     */
    public long getEnterTime() {
        return enterTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(point, flags);
        dest.writeLong(timestamp);
        dest.writeLong(enterTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GeofenceEvent> CREATOR = new Creator<GeofenceEvent>() {
        @Override
        public GeofenceEvent createFromParcel(Parcel in) {
            return new GeofenceEvent(in);
        }

        @Override
        public GeofenceEvent[] newArray(int size) {
            return new GeofenceEvent[size];
        }
    };
}
