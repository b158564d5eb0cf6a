package com.zalrotix.api.satellite;

/**
 * A source of satellite status: GnssSatelliteSource on API 24 and later, GpsSatelliteSource
 * before.
 */
interface SatelliteSource {

    void start(SatelliteCallback callback);

    void stop();
}
