// Stand-in for the game's Misc: distances, arcs and the highlight colours.
package com.fs.starfarer.api.util;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class Misc {
    /**
     * These are fixed colours in this stub; the game's Misc takes its highlight and player colours
     * from the loaded settings.
     */
    public static Color getHighlightColor() { return new Color(255, 200, 0); }
    public static Color getPositiveHighlightColor() { return new Color(100, 255, 100); }
    public static Color getNegativeHighlightColor() { return new Color(255, 80, 80); }
    public static Color getBasePlayerColor() { return new Color(120, 200, 255); }
    public static Color getDarkPlayerColor() { return new Color(40, 80, 110); }
    public static Color getBrightPlayerColor() { return new Color(180, 230, 255); }

    public static float getDistance(Vector2f a, Vector2f b) { return (float) Math.sqrt(getDistanceSq(a, b)); }

    public static float getDistanceSq(Vector2f a, Vector2f b) {
        float dx = a.x - b.x, dy = a.y - b.y;
        return dx * dx + dy * dy;
    }

    /** Whether to lies within arc degrees (arc / 2 either way) of direction, seen from from. */
    public static boolean isInArc(float direction, float arc, Vector2f from, Vector2f to) {
        float toward = VectorUtils.getFacing(Vector2f.sub(to, from, null));
        return Math.abs(MathUtils.getShortestRotation(direction, toward)) <= arc / 2f;
    }
}
