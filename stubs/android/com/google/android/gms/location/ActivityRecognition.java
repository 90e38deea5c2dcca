// A plain stand-in for Google Play services activity recognition (com.google.android.gms.location),
// a Google service that can't run here (no Play services).
package com.google.android.gms.location;

import android.content.Context;

public final class ActivityRecognition {

    private ActivityRecognition() {
    }

    public static ActivityRecognitionClient getClient(Context context) {
        return new ActivityRecognitionClient();
    }
}
