package com.zalrotix.api.satellite;

/**
 * Receives the satellite status a SatelliteSource reports.
 */
interface SatelliteCallback {

    void onStarted();

    /**
     * @param satellites    the satellites used in the fix
     * @param maxSatellites all satellites seen
     */
    void onSatelliteStatusChanged(int satellites, int maxSatellites);

    void onStopped();
}
