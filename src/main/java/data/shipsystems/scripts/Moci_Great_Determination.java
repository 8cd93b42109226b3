/*
 * addSystemListener attaches one damage listener per ship. On every hit, that listener checks
 * whether the ship's system is active at that moment. Protection therefore starts and stops with
 * the system itself, and apply and unapply play no part in it.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.combat.BaseShipSystemScript;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.listeners.DamageTakenModifier;

import org.lwjgl.util.vector.Vector2f;

/**
 * While the system is active, the ship takes no damage. Its AI registers the listener that does it.
 */
public class Moci_Great_Determination extends BaseShipSystemScript {

    public static void addSystemListener(ShipAPI ship) {
        // The class check means repeated calls on the same ship never stack a second listener.
        if (!ship.hasListenerOfClass(DeterminationListener.class)) {
            ship.addListener(new DeterminationListener(ship));
        }
    }

    private static class DeterminationListener implements DamageTakenModifier {
        private static final String ID = "Moci_Great_Determination";
        private final ShipAPI ship;

        DeterminationListener(ShipAPI ship) {
            this.ship = ship;
        }

        @Override
        public String modifyDamageTaken(Object param, CombatEntityAPI target, DamageAPI damage, Vector2f point, boolean shieldHit) {
            // Returning null leaves the hit unchanged when the ship has no system or the system is
            // not active.
            if (ship.getSystem() == null || !ship.getSystem().isActive()) return null;
            // A multiplier of 0 cancels the hit.
            damage.getModifier().modifyMult(ID, 0f);
            // The returned ID is the same key the zero multiplier was registered under.
            return ID;
        }
    }
}
