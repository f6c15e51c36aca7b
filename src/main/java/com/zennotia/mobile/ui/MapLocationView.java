/*
 * Hosts a Google Maps view that sets itself up shortly after construction and reports map taps as
 * coordinates. The constructor posts a delayed task that initializes Maps and drives the MapView
 * lifecycle through create, start and resume, using the state the callback supplies. That task
 * then calls initMap, which configures the map once it is ready. The callback serves both stages:
 * it supplies the saved state and default position, and it receives each selected location.
 */
package com.zennotia.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapLocationView extends MapView {

    public static final Logger LOG = LoggerFactory.getLogger(MapLocationView.class);

    /**
     * Read when the delayed setup runs and on every map tap, so replacing it later changes where
     * taps are reported.
     */
    public MapCallback callback;

    public MapLocationView(final Context context, final MapCallback callback) {
        super(context);
        this.callback = callback;

        // The 100 ms delay defers setup until after construction. The context is expected to be an
        // Activity, because run casts it before doing anything else.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (((Activity) getContext()).isFinishing()) {
                    return;
                }

                try {
                    // MapView gets no lifecycle calls on its own, so create, start and resume are
                    // forwarded here in that order before the map is requested. A failure in any
                    // step is logged by message only and skips the remaining steps.
                    MapsInitializer.initialize(context);

                    onCreate(callback.getSavedState());

                    onStart();
                    onResume();

                    initMap();

                } catch (Exception e) {
                    LOG.error(e.getMessage());
                }
            }
        }, 100);
    }

    public void initMap() {
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                try {
                    LatLng defaultPos = callback.getDefaultPosition();

                    UiSettings uiSettings = googleMap.getUiSettings();
                    uiSettings.setCompassEnabled(false);
                    uiSettings.setZoomControlsEnabled(false);
                    uiSettings.setMyLocationButtonEnabled(false);

                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    // Centers the camera on the default position at zoom level 16, without
                    // animation.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultPos, 16.0f));

                    // Returning true consumes the tap, so the map neither recenters on the marker
                    // nor toggles its info window.
                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            return true;
                        }
                    });

                    // A tap anywhere on the map is reported as latitude and longitude, with this
                    // view as the source; the marker itself stays where it was placed.
                    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            MapCallback mapCallback = callback;
                            if (mapCallback == null) return;

                            mapCallback.onLocationSelected(MapLocationView.this, latLng.latitude, latLng.longitude);
                        }
                    });

                    googleMap.addMarker(new MarkerOptions()
                            .position(defaultPos))
                            .showInfoWindow();
                } catch (Exception e) {
                    LOG.error(e.getMessage());
                }
            }
        });
    }

    public interface MapCallback {
        void onLocationSelected(View view, double latitude, double longitude);
        Bundle getSavedState();
        LatLng getDefaultPosition();
    }
}
