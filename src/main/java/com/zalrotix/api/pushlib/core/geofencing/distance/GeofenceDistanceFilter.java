/*
 * Picks the GPS points whose circle, widened by a fixed 1500 m margin, contains the given
 * position, and returns them nearest-to-inside first, at most 80 of them. distanceMeters measures
 * ellipsoidal distance, and filterWithinRange turns each point into a signed slack value: distance
 * minus (radius + 1500). Only points with slack ≤ 0 are kept; these are then sorted ascending and
 * cut to the cap. The class holds no per-call state, so one instance can be reused.
 */
package com.zalrotix.api.pushlib.core.geofencing.distance;

import android.util.Pair;

import com.zalrotix.api.pushlib.core.geofencing.beacon.GpsPointRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeofenceDistanceFilter {
    private static final int TOLERANCE_METERS = 1500;
    private static final int MAX_RESULTS = 80;
    private static final double EARTH_RADIUS_EQUATOR = 6378137;
    private static final double ECCENTRICITY_SQUARED = 0.00669438002301188;
    /**
     * Equals EARTH_RADIUS_EQUATOR × (1 − ECCENTRICITY_SQUARED): 6378137 × (1 − 0.006694…) ≈
     * 6335439.33. It is the numerator of the meridian radius of curvature used below.
     */
    private static final double EARTH_RADIUS_MERIDIAN = 6335439.32708317;

    private final Comparator<Pair<GpsPointRecord, Double>> distanceComparator = new Comparator<Pair<GpsPointRecord, Double>>() {
        @Override
        public int compare(Pair<GpsPointRecord, Double> lhs, Pair<GpsPointRecord, Double> rhs) {
            return Double.compare(lhs.second.doubleValue(), rhs.second.doubleValue());
        }
    };

    private double toRadians(double degrees) {
        return degrees * Math.PI / 180.0;
    }

    // Hubeny formula: distance in meters between two latitude/longitude points
    private double distanceMeters(double latitude1, double longitude1, double latitude2, double longitude2) {
        double meanLatitude = toRadians((latitude1 + latitude2) / 2.0);
        double deltaLatitude = toRadians(latitude1 - latitude2);
        double deltaLongitude = toRadians(longitude1 - longitude2);
        double sin = Math.sin(meanLatitude);
        double w = Math.sqrt(1.0 - ECCENTRICITY_SQUARED * sin * sin);
        // Example: two points at longitude 0, latitudes 35.5 and 34.5. This gives deltaLatitude ≈
        // 0.017453 rad and sin(35°) ≈ 0.5736, so w ≈ 0.9989 and w³ ≈ 0.9967, for a meridian radius
        // ≈ 6356400 m and a result of about 110.9 km.
        double meridianDistance = deltaLatitude * (EARTH_RADIUS_MERIDIAN / (w * w * w));
        double parallelDistance = deltaLongitude * (EARTH_RADIUS_EQUATOR / w) * Math.cos(meanLatitude);
        return Math.sqrt(meridianDistance * meridianDistance + parallelDistance * parallelDistance);
    }

    public List<GpsPointRecord> filterWithinRange(List<GpsPointRecord> points, double latitude, double longitude) {
        List<Pair<GpsPointRecord, Double>> candidates = new ArrayList<>();
        List<GpsPointRecord> result = new ArrayList<>();
        for (GpsPointRecord point : points) {
            // A negative value means the position is inside the widened circle. Example: radius
            // 100, distance 1200 gives 1200 − 1600 = −400, which is kept; distance 2000 gives
            // +400, which is dropped.
            double distance = distanceMeters(latitude, longitude, point.latitude, point.longitude) - (point.radius + TOLERANCE_METERS);
            if (distance <= 0.0) {
                candidates.add(new Pair<>(point, Double.valueOf(distance)));
            }
        }

        if (candidates.size() > 0) {
            // Ascending order puts the most negative slack first, so a point with a large radius
            // can rank ahead of a nearer one with a small radius. Collections.sort is stable, so
            // ties keep their input order.
            Collections.sort(candidates, this.distanceComparator);
        }

        // Caps the output at 80 points; an empty input or no hits gives an empty list, never null.
        int count = Math.min(candidates.size(), MAX_RESULTS);

        for (int i = 0; i < count; i++) {
            result.add(candidates.get(i).first);
        }

        return result;
    }
}
