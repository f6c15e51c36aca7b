/*
 * Checks WebMercatorProjection on a world 256 units wide. Longitude maps linearly to x, latitude
 * maps to a y that grows southward, and toLatLng undoes toPoint.
 */
package geo.projection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.geometry.Point;

import org.junit.Test;

public class WebMercatorProjectionTest {

    private final WebMercatorProjection projection = new WebMercatorProjection(256);

    @Test
    public void pointsScaleToTheWorldWithTheEquatorInTheMiddleAndNorthUp() {
        Point origin = projection.toPoint(new LatLng(0, 0));
        // The point (0, 0) lands in the middle of the world, at 128, 128.
        assertEquals(128, origin.x, 1e-9);
        assertEquals(128, origin.y, 1e-9);

        // 90° east is a quarter turn past the centre: 128 + 256 × 90 / 360 = 192. −180° is the
        // left edge at x = 0.
        assertEquals(192, projection.toPoint(new LatLng(0, 90)).x, 1e-9);
        assertEquals(0, projection.toPoint(new LatLng(0, -180)).x, 1e-9);
        // Taipei is in the north, so its y is below the centre; Sydney is in the south, so its y
        // is above it.
        assertTrue(projection.toPoint(new LatLng(25.03, 121.56)).y < 128);
        assertTrue(projection.toPoint(new LatLng(-33.86, 151.2)).y > 128);
    }

    @Test
    public void latLngComesBackFromItsPoint() {
        LatLng taipei = new LatLng(25.0386372, 121.5627359);
        LatLng back = projection.toLatLng(projection.toPoint(taipei));
        assertEquals(taipei.latitude, back.latitude, 1e-9);
        assertEquals(taipei.longitude, back.longitude, 1e-9);

        // The top-left corner maps back to −180° and to the Mercator limit of about 85.0511°, the
        // latitude where the square world ends.
        LatLng corner = projection.toLatLng(new Point(0, 0));
        assertEquals(-180, corner.longitude, 1e-9);
        assertEquals(85.0511, corner.latitude, 1e-4);
    }
}
