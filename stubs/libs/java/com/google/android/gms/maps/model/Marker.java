/*
 * Host stand-in for the Google Maps SDK (com.google.android.gms.maps), which needs Play services
 * that Robolectric lacks; written from the app's calls. A marker on a map; the map draws it and reports taps on
 * it. Markers are equal only to themselves.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    /** Told when a marker changes or goes, so the map redraws. */
    public interface Owner {
        void onMarkerChanged(Marker marker, boolean removed);
    }

    private static int nextId;

    private final String id = "m" + nextId++;
    private final Owner owner;
    private LatLng position;
    private BitmapDescriptor icon;

    /** Made by the map's addMarker. */
    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        owner.onMarkerChanged(this, false);
    }

    /** The app's markers carry no title or snippet, so there is no window to show. */
    public void showInfoWindow() {
    }

    public void remove() {
        owner.onMarkerChanged(this, true);
    }

    @Override
    public String toString() {
        return "Marker{" + id + " at " + position + "}";
    }
}
