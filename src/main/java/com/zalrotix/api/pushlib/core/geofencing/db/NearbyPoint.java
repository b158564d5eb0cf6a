/*
 * Holds one stored point row and converts it to and from a WifiPoint. The WifiPoint constructor
 * copies the point's fields and serializes its tags as JSON array text, and toWifiPoint parses
 * that text back into a string array. The copying constructor leaves pageId and appId unset, so
 * callers must assign them before storing.
 */
package com.zalrotix.api.pushlib.core.geofencing.db;

import com.zalrotix.api.WifiPoint;

import org.json.JSONArray;
import org.json.JSONException;

public class NearbyPoint {

    public String pageId;

    public int appId;

    public long pointId;

    public String name;

    public String locationCode;

    public double latitude;

    public double longitude;

    public String ssid;

    public String bssid;

    public String key;

    public boolean tracked;

    public boolean hidden;

    public String tags;

    public NearbyPoint() {

    }

    /**
     * pageId and appId keep their defaults of null and 0 here.
     */
    public NearbyPoint(WifiPoint wifiPoint) {
        pointId = wifiPoint.getId();
        name = wifiPoint.getName();
        locationCode = wifiPoint.getLocationCode();
        latitude = wifiPoint.getLatitude();
        longitude = wifiPoint.getLongitude();
        ssid = wifiPoint.getSsid();
        bssid = wifiPoint.getBssid();
        key = wifiPoint.getKey();
        tracked = wifiPoint.isTracked();
        hidden = wifiPoint.isHidden();
        // Tags are stored as a JSON array string.
        String[] array = wifiPoint.getTags();
        // A null tag array leaves tags null, while an empty array is stored as "[]" and reads back
        // as an empty array.
        if (array != null) {
            JSONArray jsonArray = new JSONArray();
            for (String s : array) {
                jsonArray.put(s);
            }
            tags = jsonArray.toString();
        }
    }

    public WifiPoint toWifiPoint() {
        WifiPoint.Builder builder = new WifiPoint.Builder()
                .setId(pointId)
                .setName(name)
                .setLocationCode(locationCode)
                .setLatitude(latitude)
                .setLongitude(longitude)
                .setSsid(ssid)
                .setBssid(bssid)
                .setTracked(tracked)
                .setHidden(hidden);
        // When tags is null, setTags is never called, so the built point gets whatever default the
        // builder has.
        if (tags != null) {
            try {
                JSONArray jsonArray = new JSONArray(tags);
                int length = jsonArray.length();
                String[] array = new String[length];
                for (int i = 0; i < length; i++) {
                    array[i] = jsonArray.getString(i);
                }
                builder.setTags(array);
            } catch (JSONException ignore) {
                // nop
            }
        }
        return builder.build();
    }
}
