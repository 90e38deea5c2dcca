// A plain stand-in for Google Play services activity recognition (com.google.android.gms.location),
// a Google service that can't run here (no Play services).
// Requests are accepted and kept by their PendingIntent until removed; no transitions are
// detected, so nothing is ever sent to them from here.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ActivityRecognitionClient {

    private static final Map<PendingIntent, ActivityTransitionRequest> REQUESTS =
            Collections.synchronizedMap(new HashMap<PendingIntent, ActivityTransitionRequest>());

    ActivityRecognitionClient() {
    }

    public Task<Void> requestActivityTransitionUpdates(ActivityTransitionRequest request,
                                                       PendingIntent pendingIntent) {
        REQUESTS.put(pendingIntent, request);
        return Tasks.forResult(null);
    }

    public Task<Void> removeActivityTransitionUpdates(PendingIntent pendingIntent) {
        REQUESTS.remove(pendingIntent);
        return Tasks.forResult(null);
    }
}
