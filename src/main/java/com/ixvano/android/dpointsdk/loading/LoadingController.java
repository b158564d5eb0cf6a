package com.ixvano.android.dpointsdk.loading;

/**
 * Shows or hides a screen's loading indicator.
 */
public interface LoadingController {
    void setVisible(boolean visible);
}
