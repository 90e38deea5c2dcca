// A plain stand-in for the Google Maps SDK (com.google.android.gms.maps.model), a Google service
// that can't run here (no Play services, no map tiles): it keeps the map's state and draws nothing.
package com.google.android.gms.maps.model;

public final class JointType {

    public static final int DEFAULT = 0;
    public static final int ROUND = 2;

    private JointType() {
    }
}
