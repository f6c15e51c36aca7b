/*
 * Host stand-in for android-maps-utils clustering (com.google.maps.android.clustering), whose
 * served build needs a real GoogleMap; written from the app's calls. A thing with a place on the map, to be clustered.
 */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
