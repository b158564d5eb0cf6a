/*
 * Parcelable holder that carries a beacon event type, an int id array and the matching event
 * settings between components. The public constructor always sets type IBeacon. The parcel
 * constructor reads the type first and restores a BeaconRegionEvent only for IBeacon, leaving
 * settings null for any other type.
 */
package com.zalrotix.core.geofencing.ble;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrotix.api.internal.beacon.BeaconEvent;
import com.zalrotix.api.internal.beacon.BeaconEvent.Type;
import com.zalrotix.api.internal.beacon.BeaconRegionEvent;

public class BleGenreSettings implements Parcelable{
    private Type type;
    private BeaconEvent settings;
    private int[] ids;

    /**
     * Fields are read in the same order writeToParcel writes them: type value, id array, then the
     * parcelable settings.
     */
    protected BleGenreSettings(Parcel in) {
        type = Type.fromValue(in.readInt());
        ids = in.createIntArray();
        switch (type) {
            case IBeacon:
                BeaconRegionEvent settings = in.readParcelable(BeaconRegionEvent.class.getClassLoader());
                this.settings = settings;
                break;
            default:
                this.settings = null;
                break;
        }
    }

    public BleGenreSettings(BeaconRegionEvent settings, int[] ids) {
        this.settings = settings;
        this.type = Type.IBeacon;
        this.ids = ids;
    }

    public Type getType() {
        return type;
    }

    public BeaconEvent getSettings() {
        return settings;
    }

    public int[] getIds() {
        return ids;
    }

    public static final Creator<BleGenreSettings> CREATOR = new Creator<BleGenreSettings>() {
        @Override
        public BleGenreSettings createFromParcel(Parcel in) {
            return new BleGenreSettings(in);
        }

        @Override
        public BleGenreSettings[] newArray(int size) {
            return new BleGenreSettings[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(type.getValue());
        parcel.writeIntArray(ids);
        parcel.writeParcelable(settings, i);
    }
}
