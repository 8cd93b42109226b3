// Stand-in for the game's ShipEngineControllerAPI: movement states read from the commands the ship
// was given this frame, and the engines on its hull.
package com.fs.starfarer.api.combat;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class ShipEngineControllerAPI {
    private final ShipAPI ship;
    private final List<ShipEngineAPI> engines = new ArrayList<>();
    public boolean flamingOut, flamedOut;

    public ShipEngineControllerAPI(ShipAPI ship) {
        this.ship = ship;
        for (EngineSlotAPI slot : ship.getHullSpec().engines) engines.add(new ShipEngineAPI(ship, slot));
    }

    public List<ShipEngineAPI> getShipEngines() { return engines; }
    public boolean isAccelerating() { return ship.commands.contains(ShipCommand.ACCELERATE); }
    public boolean isAcceleratingBackwards() { return ship.commands.contains(ShipCommand.ACCELERATE_BACKWARDS); }
    public boolean isDecelerating() { return ship.commands.contains(ShipCommand.DECELERATE); }
    public boolean isStrafingLeft() { return ship.commands.contains(ShipCommand.STRAFE_LEFT); }
    public boolean isStrafingRight() { return ship.commands.contains(ShipCommand.STRAFE_RIGHT); }
    public boolean isTurningLeft() { return ship.commands.contains(ShipCommand.TURN_LEFT); }
    public boolean isTurningRight() { return ship.commands.contains(ShipCommand.TURN_RIGHT); }
    public boolean isFlamingOut() { return flamingOut; }
    public boolean isFlamedOut() { return flamedOut; }
    /**
     * Only sets the flag, ignoring suppressFloaty. Each engine's disabled flag is left as it was,
     * whereas the game disables every engine on a flameout.
     */
    public void forceFlameout(boolean suppressFloaty) { flamedOut = true; }

    public static class ShipEngineAPI {
        private final ShipAPI ship;
        private final EngineSlotAPI slot;
        public boolean disabled;

        public ShipEngineAPI(ShipAPI ship, EngineSlotAPI slot) {
            this.ship = ship;
            this.slot = slot;
        }

        public EngineSlotAPI getEngineSlot() { return slot; }
        public Color getEngineColor() { return slot.color; }
        public boolean isDisabled() { return disabled; }

        /** The slot's place on the hull, turned with the ship and moved to where it is. */
        public Vector2f getLocation() {
            Vector2f location = VectorUtils.rotateAroundPivot(slot.location, new Vector2f(), ship.getFacing());
            return Vector2f.add(location, ship.getLocation(), location);
        }
    }
}
