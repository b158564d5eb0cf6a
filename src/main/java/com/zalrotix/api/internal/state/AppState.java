package com.zalrotix.api.internal.state;

public final class AppState {

    private AppState() {
    }

    /**
     * The scan mode a feature is switched to with the app in the foreground or background.
     */
    public enum ScanMode {
        FOREGROUND,
        BACKGROUND
    }
}
