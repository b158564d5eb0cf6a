package com.zalrotix.api.internal.data;

/**
 * The in/out state of one beacon point (DbSession table PointState).
 */
public class PointState {
    public long pointId;
    public int pointType;
    /** 1 while the point counts as entered, else 0 */
    public int inside;
    public long enterTime;
    /** the RSSI recorded on entering */
    public int rssi;
    public int detectCount;
}
