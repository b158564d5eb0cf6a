/*
 * Extends GeoPoint with an SSID, a BSSID and a hidden flag, which are parcelled after the GeoPoint
 * fields. Identity rests on getKey: equals compares the id and the key, and hashCode uses the key
 * alone, so equal points share a hash.
 */
package com.zalrotix.api;

import android.os.Parcel;

/**
 * A Wi-Fi point: an access point known by its BSSID, or by its SSID when it has none.
 */
public final class WifiPoint extends GeoPoint {

    private final String ssid;
    private final String bssid;
    private final boolean hidden;

    private WifiPoint(Builder builder) {
        super(builder);
        ssid = builder.ssid;
        bssid = builder.bssid;
        hidden = builder.hidden;
    }

    private WifiPoint(Parcel in) {
        super(in);
        ssid = in.readString();
        bssid = in.readString();
        hidden = in.readInt() != 0;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * @return what the point is matched by: its BSSID, or its SSID when it has no BSSID
     */
    public String getKey() {
        // An empty BSSID counts as missing: bssid "" with ssid "Cafe" gives "Cafe", and when both
        // are null the result is null.
        return bssid != null && !bssid.isEmpty() ? bssid : ssid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WifiPoint)) {
            return false;
        }
        WifiPoint other = (WifiPoint) o;
        // String.valueOf lets null keys be compared without throwing. The hidden flag never
        // affects equality, and ssid matters only when the BSSID is null or empty.
        return getId() == other.getId() && String.valueOf(getKey()).equals(String.valueOf(other.getKey()));
    }

    @Override
    public int hashCode() {
        // Leaves out the id to stay consistent with equals; points with one key but different ids
        // share a hash and are told apart by equals.
        return String.valueOf(getKey()).hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(ssid);
        dest.writeString(bssid);
        // Read back as readInt() != 0 in the Parcel constructor, after ssid and bssid.
        dest.writeInt(hidden ? 1 : 0);
    }

    public static final Creator<WifiPoint> CREATOR = new Creator<WifiPoint>() {
        @Override
        public WifiPoint createFromParcel(Parcel in) {
            return new WifiPoint(in);
        }

        @Override
        public WifiPoint[] newArray(int size) {
            return new WifiPoint[size];
        }
    };

    public static final class Builder extends GeoPoint.Builder<WifiPoint, Builder> {
        private String ssid;
        private String bssid;
        private boolean hidden;

        public Builder setSsid(String ssid) {
            this.ssid = ssid;
            return this;
        }

        public Builder setBssid(String bssid) {
            this.bssid = bssid;
            return this;
        }

        public Builder setHidden(boolean hidden) {
            this.hidden = hidden;
            return this;
        }

        @Override
        public WifiPoint build() {
            return new WifiPoint(this);
        }
    }
}
