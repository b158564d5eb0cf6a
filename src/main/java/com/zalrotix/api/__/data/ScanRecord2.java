package com.zalrotix.api.__.data;

/**
 * The hit state of one Wi-Fi point in the shared app database (DbSession table ScanRecord).
 */
public class ScanRecord2 {
    public long pointId;
    /** the Wi-Fi key of the point */
    public String key;
    /** 1 while the point counts as entered, else 0 */
    public int entered;
    public long enteredAt;
    public int enterRssi;
    public int hitCount;
}
