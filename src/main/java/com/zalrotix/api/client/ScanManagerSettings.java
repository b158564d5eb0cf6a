/*
 * Immutable holder of three interval settings and one Wi-Fi scan method, filled through Builder.
 * Each setter overwrites one builder field and returns the builder for chaining, and build copies
 * all four fields into a new instance. Setters don't check their values, so zero and negatives
 * pass through as given, and when a setter is called twice the last call wins.
 */
package com.zalrotix.api.client;

/**
 * Intervals (ms) and Wi-Fi scan method of the shared scan loop; -1 (not set) keeps the loop's
 * default.
 */
public final class ScanManagerSettings {

    private final long locationRequestInterval;
    private final long wifiScanInterval;
    private final long beaconScanInterval;
    private final int wifiScanMethod;

    private ScanManagerSettings(Builder builder) {
        locationRequestInterval = builder.locationRequestInterval;
        wifiScanInterval = builder.wifiScanInterval;
        beaconScanInterval = builder.beaconScanInterval;
        wifiScanMethod = builder.wifiScanMethod;
    }

    public long getLocationRequestInterval() {
        return locationRequestInterval;
    }

    public long getWifiScanInterval() {
        return wifiScanInterval;
    }

    public long getBeaconScanInterval() {
        return beaconScanInterval;
    }

    public int getWifiScanMethod() {
        return wifiScanMethod;
    }

    public static final class Builder {
        /**
         * Every field starts at -1, so a setting the caller never sets reaches the built object as
         * -1.
         */
        private long locationRequestInterval = -1;
        private long wifiScanInterval = -1;
        private long beaconScanInterval = -1;
        private int wifiScanMethod = -1;

        public Builder setLocationRequestInterval(long interval) {
            this.locationRequestInterval = interval;
            return this;
        }

        public Builder setWifiScanInterval(long interval) {
            this.wifiScanInterval = interval;
            return this;
        }

        public Builder setBeaconScanInterval(long interval) {
            this.beaconScanInterval = interval;
            return this;
        }

        public Builder setWifiScanMethod(int method) {
            this.wifiScanMethod = method;
            return this;
        }

        /**
         * Fields are copied by value, so the builder can be changed and built again without
         * altering objects it already built.
         */
        public ScanManagerSettings build() {
            return new ScanManagerSettings(this);
        }
    }
}
