/*
 * Mutable holder for two Android version strings, a termination flag and a theme name. The empty
 * constructor supplies non-null defaults. The four-argument constructor and the setters store
 * whatever they receive.
 */
package com.melvovio.kaigaidpoint.data.model.firestoreapp;

// Firestoreのデータを取得する時のModel。バージョン、運営終了フラッグ、テーマを管理する。
public class ConfigurationApp {

    private String androidForcedVersion;
    private String androidArbitraryVersion;
    private boolean terminated;
    private String theme;

    /**
     * These defaults keep every getter non-null when nothing else is supplied: both versions
     * become "1.00.00" and terminated is false.
     */
    public ConfigurationApp() {
        this.androidForcedVersion = "1.00.00";
        this.androidArbitraryVersion = "1.00.00";
        this.terminated = false;
        this.theme = "";
    }

    /**
     * Stores its arguments as given, so passing null here drops the non-null defaults the empty
     * constructor would provide.
     */
    public ConfigurationApp(String androidForcedVersion, String androidArbitraryVersion, boolean terminated, String theme) {
        this.androidForcedVersion = androidForcedVersion;
        this.androidArbitraryVersion = androidArbitraryVersion;
        this.terminated = terminated;
        this.theme = theme;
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

    public boolean getTerminated() {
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
}
