/*
 * A service that refuses binding: onBind returns null, so binding clients receive no IBinder.
 */
package com.zalrotix.core.geofencing.log;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PlaceholderService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
