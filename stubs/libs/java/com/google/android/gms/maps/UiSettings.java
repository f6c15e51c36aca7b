/*
 * Host stand-in for the Google Maps SDK (com.google.android.gms.maps), which needs Play services
 * that Robolectric lacks; written from the app's calls. The stand-in map draws none of these controls, so the
 * settings change nothing on screen.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    /**
     * Nothing is kept, so no setting can be read back, unlike the real class.
     */
    public void setCompassEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
