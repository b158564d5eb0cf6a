/*
 * Flat, storable form of a GPS point, with one field per GpsPointData column. The constructors
 * copy a GpsPoint and encode its tags as a JSON array string. toGpsPoint decodes that string and
 * rebuilds a GpsPoint through its builder. Equality and hashing use only the id.
 */
package com.zalrotix.api.pushlib.core.geofencing.beacon;

import com.zalrotix.api.GpsPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GpsPointRecord {

    public long id;

    public String name;

    public double latitude;

    public double longitude;

    public String tags;

    public boolean tracked;

    public String locationCode;

    public int radius;

    public long meshId;

    public int appId;

    GpsPointRecord() {
    }

    public GpsPointRecord(final GpsPoint point, final long meshId) {
        // Records built without an app id get 0.
        this(point, meshId, 0);
    }

    public GpsPointRecord(final GpsPoint point, final long meshId, int appId) {
        this.meshId = meshId;
        this.id = point.getId();
        this.name = point.getName();
        this.latitude = point.getLatitude();
        this.longitude = point.getLongitude();
        String tagsString;
        String[] tags = point.getTags();
        if (tags != null) {
            JSONArray array = new JSONArray();
            for (String tag : tags) {
                array.put(tag);
            }
            tagsString = array.toString();
        } else {
            // Null tags are stored as the JSON null literal, which toGpsPoint cannot parse as an
            // array, so the rebuilt point gets no tags.
            tagsString = JSONObject.NULL.toString();
        }
        this.tags = tagsString;
        this.tracked = point.isTracked();
        this.locationCode = point.getLocationCode();
        this.radius = point.getRadius();
        this.appId = appId;
    }

    public GpsPoint toGpsPoint() {
        GpsPoint.Builder builder = new GpsPoint.Builder().setRadius(radius).setId(id).setName(name).setLatitude(latitude).setLongitude(longitude).setTracked(tracked)
                .setLocationCode(locationCode);
        if (tags != null) {
            try {
                JSONArray array = new JSONArray(tags);
                String[] strings = new String[array.length()];
                int index = 0;
                // The loop only counts elements, and each slot is filled by index: tags ["a","b"]
                // gives strings[0]="a" and strings[1]="b".
                for (String tag : strings) {
                    strings[index] = array.getString(index);
                    index++;
                }
                builder.setTags(strings);
            } catch (JSONException | IndexOutOfBoundsException ignored) {
            }
        }
        return builder.build();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GpsPointRecord that = (GpsPointRecord) o;
        // Only the id is compared, so two records with the same id but a different appId or name
        // are equal.
        return id == that.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves, consistent with
        // equals using only the id.
        return (int) (id ^ (id >>> 32));
    }
}
