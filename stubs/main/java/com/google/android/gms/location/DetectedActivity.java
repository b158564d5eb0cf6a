// Stand-in for play-services-location's DetectedActivity (see ActivityRecognitionResult here).
package com.google.android.gms.location;

public class DetectedActivity {
    public static final int UNKNOWN = 4;

    private final int type;

    DetectedActivity(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
