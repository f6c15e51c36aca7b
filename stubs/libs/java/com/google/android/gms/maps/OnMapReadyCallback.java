/*
 * Host stand-in for the Google Maps SDK (com.google.android.gms.maps), which needs Play services
 * that Robolectric lacks; written from the app's calls. Told when a map is ready to use.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
