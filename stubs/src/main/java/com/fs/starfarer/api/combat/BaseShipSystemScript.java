// Stand-in for the game's BaseShipSystemScript: a system's stats script, applied while the system
// is on and unapplied when it ends.
package com.fs.starfarer.api.combat;

public class BaseShipSystemScript {
    public enum State { IN, ACTIVE, OUT, COOLDOWN, IDLE }

    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) { }
    public void unapply(MutableShipStatsAPI stats, String id) { }
}
