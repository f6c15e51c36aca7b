/*
 * Point subtype returned by WebMercatorProjection.toPoint, adding no state or behaviour.
 */
package geo.projection;

import com.google.maps.android.geometry.Point;

@Deprecated
public class ScaledPoint extends Point {
    public ScaledPoint(double x, double y) {
        super(x, y);
    }
}
