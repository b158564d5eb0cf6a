// Stand-in for play-services-location's ActivityRecognition (see ActivityRecognitionClient here).
package com.google.android.gms.location;

import android.content.Context;

public class ActivityRecognition {

    public static ActivityRecognitionClient getClient(Context context) {
        return new ActivityRecognitionClient();
    }
}
