// A plain stand-in for Google Play services location (com.google.android.gms.location), a Google
// service that can't run here (no Play services).
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
