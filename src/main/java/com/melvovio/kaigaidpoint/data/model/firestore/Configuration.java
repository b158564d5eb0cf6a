/*
 * Holds app-level settings as a mutable bean: forced and arbitrary version strings for each
 * platform, a terminated flag, a theme name and timestamps. The constructors and accessors only
 * store and return values, so nothing here compares versions or acts on the flag.
 */
package com.melvovio.kaigaidpoint.data.model.firestore;

import java.util.Date;

public class Configuration {
    /**
     * Versions are raw strings; any ordering or comparison is left to the caller.
     */
    private String iosForcedVersion;
    private String iosArbitraryVersion;
    private String androidForcedVersion;
    private String androidArbitraryVersion;
    private boolean terminated;
    private String theme;
    private Date createdAt;
    private Date updatedAt;

    /**
     * Used by reflection-based mappers; all references start null and terminated starts false.
     */
    public Configuration() {
        // Empty constructor
    }

    /**
     * Sets every field, including both timestamps, unlike the Banner and Service constructors,
     * which leave them unset.
     */
    public Configuration(String iosForcedVersion, String iosArbitraryVersion, String androidForcedVersion, String androidArbitraryVersion,
                         boolean terminated, String theme, Date createdAt, Date updatedAt) {
        this.iosForcedVersion = iosForcedVersion;
        this.iosArbitraryVersion = iosArbitraryVersion;
        this.androidForcedVersion = androidForcedVersion;
        this.androidArbitraryVersion = androidArbitraryVersion;
        this.terminated = terminated;
        this.theme = theme;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public String getIosForcedVersion() {
        return iosForcedVersion;
    }

    public void setIosForcedVersion(String iosForcedVersion) {
        this.iosForcedVersion = iosForcedVersion;
    }

    public String getIosArbitraryVersion() {
        return iosArbitraryVersion;
    }

    public void setIosArbitraryVersion(String iosArbitraryVersion) {
        this.iosArbitraryVersion = iosArbitraryVersion;
    }

    public String getAndroidForcedVersion() {
        return androidForcedVersion;
    }

    public void setAndroidForcedVersion(String androidForcedVersion) {
        this.androidForcedVersion = androidForcedVersion;
    }

    public String getAndroidArbitraryVersion() {
        return androidArbitraryVersion;
    }

    public void setAndroidArbitraryVersion(String androidArbitraryVersion) {
        this.androidArbitraryVersion = androidArbitraryVersion;
    }

    /**
     * Named isTerminated, so the bean property is terminated and matches the field.
     */
    public boolean isTerminated() {
        return terminated;
    }

    public void setTerminated(boolean terminated) {
        this.terminated = terminated;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
