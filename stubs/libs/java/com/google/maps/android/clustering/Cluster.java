/*
 * Host stand-in for android-maps-utils clustering (com.google.maps.android.clustering), whose
 * served build needs a real GoogleMap; written from the app's calls. Items near each other at the current zoom, shown as one.
 */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
