/*
 * Bisects the longitude and latitude ranges in turn, longitude first, and packs each five bits
 * into one base-32 character; a precision of zero or less gives an empty string.
 */
package com.zalrotix.api.internal.geo;

/**
 * Geohash encoding: the cell of a latitude/longitude as a base-32 string of the given length.
 */
public final class GeoHash {

    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

    private GeoHash() {
    }

    public static String encode(double latitude, double longitude, int precision) {
        double[] lat = {-90.0, 90.0};
        double[] lng = {-180.0, 180.0};
        StringBuilder hash = new StringBuilder(precision);
        boolean even = true;
        int bit = 0;
        int ch = 0;
        while (hash.length() < precision) {
            double[] range = even ? lng : lat;
            double value = even ? longitude : latitude;
            double mid = (range[0] + range[1]) / 2;
            ch <<= 1;
            // A value on the midpoint goes to the upper half. For (0, 0) at precision 1 the bits
            // are 1, 1, 0, 0, 0, which is 24 and gives 's'.
            if (value >= mid) {
                ch |= 1;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            even = !even;
            if (++bit == 5) {
                hash.append(BASE32.charAt(ch));
                bit = 0;
                ch = 0;
            }
        }
        return hash.toString();
    }
}
