// A plain stand-in for the Google Maps SDK (com.google.android.gms.maps.model), a Google service
// that can't run here (no Play services, no map tiles): it keeps the map's state and draws nothing.
package com.google.android.gms.maps.model;

/**
 * Compared by identity, unlike the SDK.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom);
    }
}
