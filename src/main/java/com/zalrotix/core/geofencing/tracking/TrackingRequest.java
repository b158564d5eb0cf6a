/*
 * Carries a beacon tracking request between components as a Parcelable: a type, a name, an id
 * array and, for iBeacon requests, the region. The public constructor always produces an IBeacon
 * request, and getters return the stored fields as they are.
 */
package com.zalrotix.core.geofencing.tracking;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrotix.api.internal.beacon.BeaconEvent;
import com.zalrotix.api.internal.beacon.BeaconRegionEvent;

public class TrackingRequest implements Parcelable {
    /**
     * Android uses this to rebuild instances from a parcel through the protected constructor.
     */
    public static final Creator<TrackingRequest> CREATOR = new Creator<TrackingRequest>() {
        @Override
        public TrackingRequest createFromParcel(Parcel source) {
            return new TrackingRequest(source);
        }

        @Override
        public TrackingRequest[] newArray(int size) {
            return new TrackingRequest[size];
        }
    };

    private BeaconEvent.Type type;
    private BeaconEvent region;
    private String name;
    private int[] ids;

    /**
     * Reads fields in the same order writeToParcel writes them. The type is read first because it
     * decides whether a region follows. For any type other than IBeacon, the region is left null
     * and nothing more is read.
     */
    protected TrackingRequest(Parcel in) {
        this.type = BeaconEvent.Type.fromValue(in.readInt());
        this.name = in.readString();
        this.ids = in.createIntArray();
        switch (this.type) {
            case IBeacon:
                this.region = in.readParcelable(BeaconRegionEvent.class.getClassLoader());
                break;
            default:
                this.region = null;
        }
    }

    public TrackingRequest(BeaconRegionEvent region, String name, int[] ids) {
        this.region = region;
        this.type = BeaconEvent.Type.IBeacon;
        this.name = name;
        this.ids = ids;
    }

    public BeaconEvent.Type getType() {
        return type;
    }

    public BeaconEvent getRegion() {
        return region;
    }

    public String getName() {
        return name;
    }

    public int[] getIds() {
        return ids;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type.getValue());
        dest.writeString(this.name);
        dest.writeIntArray(this.ids);
        dest.writeParcelable(this.region, flags);
    }
}
