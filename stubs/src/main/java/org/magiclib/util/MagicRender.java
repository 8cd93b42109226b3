// Stand-in for MagicLib's MagicRender: draws nothing, and sets the sprite as it was asked to be
// drawn (size, angle, colour, and the point it was drawn at).
package org.magiclib.util;

import com.fs.starfarer.api.graphics.SpriteAPI;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

public class MagicRender {
    /** There is no screen to leave, so every point is on it. */
    public static boolean screenCheck(float distance, Vector2f point) { return true; }

    public static void battlespace(SpriteAPI sprite, Vector2f loc, Vector2f vel, Vector2f size, Vector2f growth,
                                   float angle, float spin, Color color, boolean additive,
                                   float fadein, float full, float fadeout) {
        sprite.setSize(size.x, size.y);
        sprite.setAngle(angle);
        sprite.setColor(color);
        if (additive) sprite.setAdditiveBlend();
        sprite.renderAtCenter(loc.x, loc.y);
    }
}
