/*
 * Host stand-in for the Google Maps SDK (com.google.android.gms.maps), which needs Play services
 * that Robolectric lacks; written from the app's calls. Converts between points on the earth and pixels on the
 * map view, in the web Mercator projection of the map's camera at the time it was taken.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final double worldSize;
    private final double centerX;
    private final double centerY;
    private final int width;
    private final int height;
    /** Where the camera's target shows: the middle of the view inside the map's padding. */
    private final double targetX;
    private final double targetY;

    Projection(CameraPosition camera, int width, int height, float density, int[] padding) {
        this.worldSize = 256.0 * density * Math.pow(2.0, camera.zoom);
        this.centerX = normX(camera.target.longitude) * worldSize;
        this.centerY = normY(camera.target.latitude) * worldSize;
        this.width = width;
        this.height = height;
        this.targetX = padding[0] + (width - padding[0] - padding[2]) / 2.0;
        this.targetY = padding[1] + (height - padding[1] - padding[3]) / 2.0;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = normX(location.longitude) * worldSize - centerX;
        // the shorter way round the world
        if (dx > worldSize / 2) dx -= worldSize;
        if (dx < -worldSize / 2) dx += worldSize;
        double dy = normY(location.latitude) * worldSize - centerY;
        return new Point((int) Math.round(targetX + dx), (int) Math.round(targetY + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = (centerX + point.x - targetX) / worldSize;
        double y = (centerY + point.y - targetY) / worldSize;
        return new LatLng(latOfNormY(y), lngOfNormX(x));
    }

    /**
     * The corners always form an upright rectangle, because this camera has only a target and a
     * zoom; in the real SDK a tilted or rotated camera gives corners that form a trapezoid or a
     * turned box.
     */
    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }

    /** Longitude as a share of the world's width from the 180th meridian west, 0 to 1. */
    static double normX(double lng) {
        return (lng + 180.0) / 360.0;
    }

    /** Latitude as a share of the world's height from the top, 0 to 1 (Mercator). */
    static double normY(double lat) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(lat))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double lngOfNormX(double x) {
        return x * 360.0 - 180.0;
    }

    static double latOfNormY(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
    }
}
