// Stand-in for the game's ship system spec: what a .system file would give a hull's system. The
// stats and AI scripts are class names, created once per ship.
package com.fs.starfarer.api.loading;

public class ShipSystemSpecAPI {
    public final String id;
    public float in, active, out, cooldown, fluxCost;
    public String statsScript, aiScript;
    public boolean droneLauncher;

    public ShipSystemSpecAPI(String id, float in, float active, float out, float cooldown) {
        this.id = id;
        this.in = in;
        this.active = active;
        this.out = out;
        this.cooldown = cooldown;
    }
}
