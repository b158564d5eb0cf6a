package com.zalrotix.api;

import android.content.Context;

/**
 * Tells the SDK whether the app is in the foreground or the background; see
 * {@link GeofencingSdk#getApplicationLifecycle()}.
 */
public interface ApplicationLifecycle {

    void notifyInForeground(Context context);

    void notifyInBackground(Context context);
}
