// Stand-in for LazyLib's MathUtils. Angles in degrees, 0 along +x, counter-clockwise.
package org.lazywizard.lazylib;

import com.fs.starfarer.api.combat.CombatEntityAPI;

import java.util.Random;

import org.lwjgl.util.vector.Vector2f;

public class MathUtils {
    private static final Random RANDOM = new Random();

    /** The angle within 0 (inclusive) to 360. */
    public static float clampAngle(float angle) {
        angle %= 360f;
        return angle < 0f ? angle + 360f : angle;
    }

    /** The turn from one angle to another, -180 to 180; positive is counter-clockwise. */
    public static float getShortestRotation(float from, float to) {
        float turn = clampAngle(to - from);
        return turn > 180f ? turn - 360f : turn;
    }

    /** The point at radius along angle from center (the origin when center is null). */
    public static Vector2f getPointOnCircumference(Vector2f center, float radius, float angle) {
        double radians = Math.toRadians(angle);
        Vector2f point = new Vector2f((float) Math.cos(radians) * radius, (float) Math.sin(radians) * radius);
        if (center != null) Vector2f.add(point, center, point);
        return point;
    }

    public static float getDistance(Vector2f a, Vector2f b) {
        return Vector2f.sub(a, b, null).length();
    }

    /** Centre to centre. */
    public static float getDistance(CombatEntityAPI a, CombatEntityAPI b) {
        return getDistance(a.getLocation(), b.getLocation());
    }

    public static float getRandomNumberInRange(float min, float max) {
        return min + RANDOM.nextFloat() * (max - min);
    }
}
