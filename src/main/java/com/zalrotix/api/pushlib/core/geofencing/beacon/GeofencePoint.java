/*
 * Holds one stored beacon geofence point as plain public fields and converts to and from the
 * IBeaconPoint type. The constructors copy an IBeaconPoint field by field and flatten its tag
 * array into a JSON array string. toIBeaconPoint rebuilds an IBeaconPoint through its Builder and
 * parses that string back into tags.
 */
package com.zalrotix.api.pushlib.core.geofencing.beacon;

import com.zalrotix.api.IBeaconPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeofencePoint {
    /**
     * Mesh ID
     */
    public long meshId;

    /**
     * Point ID
     */
    public long pointId;

    /**
     * Point Name
     */
    public String pointName;

    /**
     * Lat
     */
    public double latitude;

    /**
     * Lng
     */
    public double longitude;

    /**
     * Tags JSON
     */
    public String tagsJson;

    /**
     * Tracked flag
     */
    public boolean tracked;

    /**
     * Point Location Code
     */
    public String locationCode;

    /**
     * iBeacon UUID
     */
    public String uuid;

    /**
     * iBeacon's major value
     */
    public int major;

    /**
     * iBeacon's minor value
     */
    public int minor;

    /**
     * AppId
     */
    public int appId;

    /**
     * Leaves every field at its Java default (0, false or null), so the caller must fill the
     * fields in.
     */
    GeofencePoint() {
    }

    public GeofencePoint(IBeaconPoint point, long meshId) {
        // Delegates with an appId of 0.
        this(point, meshId, 0);
    }

    public GeofencePoint(IBeaconPoint point, long meshId, int appId) {
        this.meshId = meshId;
        this.pointId = point.getId();
        this.pointName = point.getName();
        this.latitude = point.getLatitude();
        this.longitude = point.getLongitude();
        // Tags are stored as JSON text, so an array of "a" and "b" becomes ["a","b"].
        final String[] tags = point.getTags();
        if (tags != null) {
            JSONArray ary = new JSONArray();
            for (String tag : tags) {
                ary.put(tag);
            }
            this.tagsJson = ary.toString();
        } else {
            // A null tag array is stored as the text null, not as a Java null, so it can be told
            // apart from a field never set.
            this.tagsJson = JSONObject.NULL.toString();
        }
        this.tracked = point.isTracked();
        this.locationCode = point.getLocationCode();
        this.uuid = point.getUuid();
        this.major = point.getMajor();
        this.minor = point.getMinor();
        this.appId = appId;
    }

    public IBeaconPoint toIBeaconPoint() {
        IBeaconPoint.Builder builder = new IBeaconPoint.Builder()
                .setUuid(uuid)
                .setMajor(major)
                .setMinor(minor)
                .setId(pointId)
                .setName(pointName)
                .setLatitude(latitude)
                .setLongitude(longitude)
                .setTracked(tracked)
                .setLocationCode(locationCode);
        // A Java null here skips tag parsing, and the built point gets no tags.
        if (tagsJson != null) {
            try {
                // For the stored text null, the JSONArray constructor throws JSONException, which
                // is caught below, so the point is still built with every other field but without
                // tags.
                JSONArray ary = new JSONArray(tagsJson);
                final int len = ary.length();
                String[] tags = new String[len];
                for (int i = 0; i < len; i++) {
                    tags[i] = ary.getString(i);
                }
                builder.setTags(tags);
            } catch (JSONException | IndexOutOfBoundsException e) {
                // ignored
            }
        }

        return builder.build();
    }

}
