// A plain stand-in for Google Play services activity recognition (com.google.android.gms.location),
// a Google service that can't run here (no Play services).
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class ActivityTransitionRequest {

    private final List<ActivityTransition> transitions;

    public ActivityTransitionRequest(List<ActivityTransition> transitions) {
        // No duplicate check here, unlike Play services.
        this.transitions = new ArrayList<>(transitions);
    }
}
