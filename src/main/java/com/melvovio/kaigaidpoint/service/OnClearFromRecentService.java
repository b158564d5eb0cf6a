package com.melvovio.kaigaidpoint.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.melvovio.kaigaidpoint.firebase.FirebaseManager;

/**
 * Started by the splash screen and kept while the app's task lives, so that it hears the task being
 * swiped away from the recent apps: it then logs the app's shutdown and stops.
 */
public class OnClearFromRecentService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        FirebaseManager.getInstance().logEvent(FirebaseManager.EVENT_NAME_SHUTDOWN_APPLICATION, null);
        stopSelf();
    }
}
