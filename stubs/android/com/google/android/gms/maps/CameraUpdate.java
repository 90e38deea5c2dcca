// A plain stand-in for the Google Maps SDK (com.google.android.gms.maps), a Google service that
// can't run here (no Play services, no map tiles): it keeps the map's state and draws nothing.
// A camera move: a new target, and a new zoom unless it only fits bounds.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng target;
    private final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current, float maxZoom) {
        float newZoom = zoom != null ? zoom : current.zoom;
        return CameraPosition.fromLatLngZoom(target, Math.min(newZoom, maxZoom));
    }
}
