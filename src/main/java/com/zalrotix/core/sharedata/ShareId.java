/*
 * Parcelable identifier made of a name and a creation timestamp, optionally tagged with the
 * package and receiver class that reported it. Identity for equals and hashCode uses only name and
 * timestamp, so the same id reported by different apps compares equal. The parcel methods write
 * and read the four fields in the same order: name, timestamp, packageName, className.
 */
package com.zalrotix.core.sharedata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

class ShareId implements Parcelable {

    private String name;
    private long timestamp;
    private String packageName;
    private String className;

    ShareId(String name, long timestamp) {
        this.name = name;
        this.timestamp = timestamp;
    }

    String getName() {
        return name;
    }

    /**
     * Records the calling app's package and the given receiver class, so a peer can later address
     * a broadcast directly at that component.
     */
    void bindComponent(Context context, Class<? extends BroadcastReceiver> clazz) {
        this.packageName = context.getPackageName();
        className = clazz.getName();
    }

    long getTimestamp() {
        return timestamp;
    }

    String getPackageName() {
        return packageName;
    }

    String getClassName() {
        return className;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        ShareId that = (ShareId) obj;
        String name = that.name;
        long timestamp = that.timestamp;
        // A null name matches only another null name; packageName and className are ignored.
        return (this.name != null ? this.name.equals(name) : name == null)
                && (this.timestamp == timestamp);
    }

    @Override
    public int hashCode() {
        int hash = name != null ? name.hashCode() : 0;
        // Casting the long timestamp to int keeps only its low 32 bits; for example, 4294967297L
        // becomes 1.
        return hash + (int) timestamp;
    }

    @Override
    public String toString() {
        return "[" + name + ":" + timestamp + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(timestamp);
        dest.writeString(packageName);
        dest.writeString(className);
    }

    public static final Creator<ShareId> CREATOR = new Creator<ShareId>() {
        @Override
        public ShareId createFromParcel(Parcel in) {
            return new ShareId(in);
        }

        @Override
        public ShareId[] newArray(int size) {
            return new ShareId[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel wrote them; null strings come back as null.
     */
    private ShareId(Parcel in) {
        name = in.readString();
        timestamp = in.readLong();
        packageName = in.readString();
        className = in.readString();
    }
}
