// A plain stand-in for the Google Maps SDK (com.google.android.gms.maps.model), a Google service
// that can't run here (no Play services, no map tiles): it keeps the map's state and draws nothing.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
