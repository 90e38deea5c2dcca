// A plain stand-in for Google Play services activity recognition (com.google.android.gms.location),
// a Google service that can't run here (no Play services).
// Nothing detects activities here: a run or test builds a result and puts it into the intent
// that the app's PendingIntent carries, as intent.putExtra(ActivityTransitionResult.EXTRA_KEY, result).
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityTransitionResult implements Serializable {

    public static final String EXTRA_KEY = "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT";

    private final ArrayList<ActivityTransitionEvent> transitionEvents;

    public ActivityTransitionResult(List<ActivityTransitionEvent> transitionEvents) {
        this.transitionEvents = new ArrayList<>(transitionEvents);
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_KEY);
    }

    @SuppressWarnings("deprecation")
    public static ActivityTransitionResult extractResult(Intent intent) {
        if (!hasResult(intent)) return null;
        // Read as a Serializable extra, unlike Play services' parcel bytes.
        return (ActivityTransitionResult) intent.getSerializableExtra(EXTRA_KEY);
    }

    public List<ActivityTransitionEvent> getTransitionEvents() {
        return transitionEvents;
    }
}
