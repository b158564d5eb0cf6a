package com.zalrotix.core.geofencing.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;

/**
 * Receives the activity recognition updates continuous detection requests (action "activity")
 * and keeps the most probable activity in TrackingStatusStore.
 */
public class ActivityRecognitionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ActivityRecognitionResult.hasResult(intent)) {
            new TrackingStatusStore(context).setActivityResult(
                    ActivityRecognitionResult.extractResult(intent).getMostProbableActivity().getType());
        }
    }
}
