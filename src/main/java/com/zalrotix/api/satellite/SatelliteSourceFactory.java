/*
 * Returns the GNSS source from Android N and the GpsStatus source below it. It returns null when
 * construction throws IllegalStateException, so callers must handle a missing source.
 */
package com.zalrotix.api.satellite;

import android.content.Context;
import android.os.Build;

class SatelliteSourceFactory {

    private SatelliteSourceFactory() { }

    static SatelliteSource create(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return new GnssSatelliteSource(context);
            }
            return new GpsSatelliteSource(context);
        } catch (IllegalStateException e) {
            return null;
        }
    }
}
