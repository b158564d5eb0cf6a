package com.zalrotix.api.internal.point;

import com.zalrotix.api.BeaconPoint;

/**
 * A beacon point as a point store holds it.
 */
public interface StoredPoint {

    BeaconPoint getBeaconPoint();
}
