package com.zalrotix.api.event;

import android.os.Parcelable;

/**
 * One point's event in a geofencing result.
 */
public interface EventInfo extends Parcelable {
}
