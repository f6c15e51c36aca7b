/*
 * Host stand-in for the Google Maps SDK (com.google.android.gms.maps), which needs Play services
 * that Robolectric lacks; written from the app's calls. Makes camera changes.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return new CameraPosition.Builder(current).target(target).build();
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return newCameraPosition(new CameraPosition.Builder().target(target).zoom(zoom).build());
    }

    /**
     * Centres the bounds in a width x height pixel view, at the greatest zoom that shows all of
     * them inside the padding.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height,
                                               final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight, float density) {
                double west = Projection.normX(bounds.southwest.longitude);
                double east = Projection.normX(bounds.northeast.longitude);
                if (east < west) east += 1.0;
                double north = Projection.normY(bounds.northeast.latitude);
                double south = Projection.normY(bounds.southwest.latitude);
                double tile = 256.0 * density;
                double zoomX = east > west ? log2((width - 2.0 * padding) / (tile * (east - west))) : 21.0;
                double zoomY = south > north ? log2((height - 2.0 * padding) / (tile * (south - north))) : 21.0;
                LatLng center = new LatLng(Projection.latOfNormY((north + south) / 2.0),
                        Projection.lngOfNormX((west + east) / 2.0));
                return new CameraPosition.Builder().target(center).zoom((float) Math.min(zoomX, zoomY)).build();
            }
        };
    }

    private static double log2(double value) {
        return value > 0 ? Math.log(value) / Math.log(2.0) : 0.0;
    }
}
