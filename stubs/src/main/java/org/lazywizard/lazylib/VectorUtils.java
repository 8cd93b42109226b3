// Stand-in for LazyLib's VectorUtils. Angles in degrees, 0 along +x, counter-clockwise.
package org.lazywizard.lazylib;

import org.lwjgl.util.vector.Vector2f;

public class VectorUtils {
    /** The direction the vector points in, 0 to 360. */
    public static float getFacing(Vector2f vector) {
        return MathUtils.clampAngle((float) Math.toDegrees(Math.atan2(vector.y, vector.x)));
    }

    /** A new point: point turned by angle about pivot. */
    public static Vector2f rotateAroundPivot(Vector2f point, Vector2f pivot, float angle) {
        double radians = Math.toRadians(angle);
        float cos = (float) Math.cos(radians), sin = (float) Math.sin(radians);
        float x = point.x - pivot.x, y = point.y - pivot.y;
        return new Vector2f(pivot.x + x * cos - y * sin, pivot.y + x * sin + y * cos);
    }
}
