// A plain stand-in for the Google Maps SDK (com.google.android.gms.maps.model), a Google service
// that can't run here (no Play services, no map tiles): it keeps the map's state and draws nothing.
package com.google.android.gms.maps.model;

public final class Marker {

    /** The map that owns the marker (GoogleMap lives in another package). */
    public interface Host {
        void remove(Marker marker);

        void showInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final Host host;
    private LatLng position;
    private String snippet;
    private final String title;

    public Marker(MarkerOptions options, Host host) {
        this.host = host;
        position = options.getPosition();
        snippet = options.getSnippet();
        title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getTitle() {
        return title;
    }

    public void remove() {
        host.remove(this);
    }

    /** Asks the map's info-window adapter for this marker's window and keeps it shown. */
    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }
}
