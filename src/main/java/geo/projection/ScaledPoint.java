package geo.projection;

import geometry.Point;

/**
 * Returned by WebMercatorProjection.toPoint with coordinates already multiplied by the world size.
 */
@Deprecated
public class ScaledPoint extends Point {
    public ScaledPoint(double x, double y) {
        super(x, y);
    }
}
