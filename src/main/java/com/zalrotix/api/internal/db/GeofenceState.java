package com.zalrotix.api.internal.db;

/**
 * The in/out state of one GPS point (DbSession table GeofenceState). States with the same values
 * are equal.
 */
public class GeofenceState {
    public long pointId;
    public boolean inside;
    public long enteredAt;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GeofenceState)) {
            return false;
        }
        GeofenceState other = (GeofenceState) o;
        return pointId == other.pointId && inside == other.inside && enteredAt == other.enteredAt;
    }

    @Override
    public int hashCode() {
        return (int) (pointId ^ (pointId >>> 32));
    }
}
