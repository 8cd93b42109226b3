// Stand-in for the game's ShieldAPI.
package com.fs.starfarer.api.combat;

public class ShieldAPI {
    /**
     * Only NONE and FRONT exist here; the game also has OMNI and PHASE shields.
     */
    public enum ShieldType { NONE, FRONT }

    public final ShieldType type;
    public boolean on;

    public ShieldAPI(ShieldType type) { this.type = type; }

    public boolean isOn() { return on; }
}
