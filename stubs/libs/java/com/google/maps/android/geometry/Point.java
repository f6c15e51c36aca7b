/*
 * Host stand-in for android-maps-utils geometry (com.google.maps.android.geometry), served only
 * beside the clustering that needs a real GoogleMap; written from the app's calls. A point on a
 * plane, as a projection gives it.
 */
package com.google.maps.android.geometry;

public class Point {
    public final double x;
    public final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "Point{x=" + x + ", y=" + y + "}";
    }
}
