/*
 * Broadcast target of the PendingIntent built in AplFenceManager.startGeofencing; it extracts the
 * SDK result from each intent and ignores any GeofencingException, and the extracted result is not
 * used.
 */
package com.melvovio.kaigaidpoint.aplfence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrotix.api.GeofencingException;
import com.zalrotix.api.GeofencingResult;

public class EventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            GeofencingResult.extractResult(intent);
        } catch (GeofencingException ignored) {
        }
    }
}
