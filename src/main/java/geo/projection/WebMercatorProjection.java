package geo.projection;

import static java.lang.Math.PI;
import static java.lang.Math.atan;
import static java.lang.Math.exp;
import static java.lang.Math.log;
import static java.lang.Math.sin;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

import com.google.android.gms.maps.model.LatLng;

import com.google.maps.android.geometry.Point;

/**
 * Converts between latitude/longitude and spherical web mercator coordinates,
 * with the whole world covering a square of the given size.
 */
public class WebMercatorProjection {

    /**
     * Side length of the square covering the whole world. Zero makes toLatLng divide by zero.
     */
    public final double worldSize;

    public WebMercatorProjection(double worldSize) {
        this.worldSize = worldSize;
    }

    /**
     * Converts LatLng to web mercator coordinates scaled to the world size.
     *
     * @param latLng lat/lng point
     * @return x/y point
     */
    public ScaledPoint toPoint(final LatLng latLng) {
        // Longitude -180..180 maps linearly to 0..1, e.g. 0° gives 0.5 and 90° gives 0.75.
        double x = .5 + latLng.longitude / 360;
        double y;
        {
            final double siny = sin(toRadians(latLng.latitude));
            // The negated divisor makes y grow southward, with the equator at 0.5. At ±90° the log
            // argument reaches 0 or infinity, so the poles give infinite y.
            y = .5 * log((1 + siny) / (1 - siny)) / -(2 * PI) + .5;
        }
        return new ScaledPoint(x * worldSize, y * worldSize);
    }

    /**
     * Converts web mercator coordinates scaled to the world size to LatLng on earth.
     *
     * @param point x/y point
     * @return LatLng lat/lng point
     */
    public LatLng toLatLng(final Point point) {
        final double lat;
        final double lng;
        {
            final double x = point.x;
            final double y = point.y;
            lng = (x / worldSize - .5) * 360.0; // This is easy
            // Inverse of toPoint: y = worldSize / 2 gives 2 * atan(1) = π/2, so lat is 0.
            final double latRad = atan(exp(-(.5 - y / worldSize) * 2 * PI)) * 2;
            lat = 90 - toDegrees(latRad);
        }
        return new LatLng(lat, lng);
    }

}
