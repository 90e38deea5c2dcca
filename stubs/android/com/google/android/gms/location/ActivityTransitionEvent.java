// A plain stand-in for Google Play services activity recognition (com.google.android.gms.location),
// a Google service that can't run here (no Play services).
package com.google.android.gms.location;

import java.io.Serializable;

/**
 * Serializable here; the Play services class is Parcelable instead.
 */
public class ActivityTransitionEvent implements Serializable {

    private final int activityType;
    private final int transitionType;
    private final long elapsedRealTimeNanos;

    public ActivityTransitionEvent(int activityType, int transitionType, long elapsedRealTimeNanos) {
        this.activityType = activityType;
        this.transitionType = transitionType;
        this.elapsedRealTimeNanos = elapsedRealTimeNanos;
    }

    public int getActivityType() {
        return activityType;
    }

    public int getTransitionType() {
        return transitionType;
    }

    public long getElapsedRealTimeNanos() {
        return elapsedRealTimeNanos;
    }
}
