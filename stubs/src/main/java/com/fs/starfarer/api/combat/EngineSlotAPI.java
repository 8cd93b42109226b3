// Stand-in for the game's EngineSlotAPI: an engine's place on the hull, its angle and flame size.
package com.fs.starfarer.api.combat;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

public class EngineSlotAPI {
    public final Vector2f location;
    public final float angle, length, width;
    public Color color;

    public EngineSlotAPI(float x, float y, float angle, float length, float width) {
        this.location = new Vector2f(x, y);
        this.angle = angle;
        this.length = length;
        this.width = width;
    }

    public float getAngle() { return angle; }
    public float getLength() { return length; }
    public float getWidth() { return width; }
}
