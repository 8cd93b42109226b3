// Stand-in for the game's WeaponSlotAPI: a slot's id, angle, arc and place on the hull.
package com.fs.starfarer.api.loading;

import org.lwjgl.util.vector.Vector2f;

public class WeaponSlotAPI {
    private final String id;
    public final float angle, arc;
    public final Vector2f location = new Vector2f();
    public boolean builtIn, hardpoint;

    public WeaponSlotAPI(String id, float angle, float arc) {
        this.id = id;
        this.angle = angle;
        this.arc = arc;
    }

    public String getId() { return id; }
    public float getAngle() { return angle; }
    public boolean isBuiltIn() { return builtIn; }
    public boolean isHardpoint() { return hardpoint; }
    public boolean isTurret() { return !hardpoint; }
}
