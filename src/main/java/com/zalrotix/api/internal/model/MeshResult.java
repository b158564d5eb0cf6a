package com.zalrotix.api.internal.model;

import com.zalrotix.api.GeoPoint;

import java.util.List;

/**
 * The points of one mesh cell, read from its file on the CDN.
 */
public class MeshResult<P extends GeoPoint> {

    private final MeshCell cell;
    private final List<P> points;

    public MeshResult(MeshCell cell, List<P> points) {
        this.cell = cell;
        this.points = points;
    }

    public String getGeohash() {
        return cell.getGeohash();
    }

    public String getMd5() {
        return cell.getMd5();
    }

    public int getAppId() {
        return cell.getAppId();
    }

    public List<P> getPoints() {
        return points;
    }
}
