/*
 * Each advance call reads the module's flux level and sends at most one shield toggle, plus a vent
 * when the shield comes down. A module without a shield is left alone.
 */
package data.scripts.weapons.ai;

import com.fs.starfarer.api.combat.ShipAIConfig;
import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;

/**
 * AI for a shield module: it keeps its shield up while it has flux room, and drops it and vents
 * once flux reaches FLUX_LIMIT.
 */
public class Moci_shieldModuleAI implements ShipAIPlugin {
    /**
     * This is a fraction of max flux, on the same 0 to 1 scale as getFluxLevel. At 0.9 or above a
     * raised shield drops, and below it a lowered shield may come back up.
     */
    private static final float FLUX_LIMIT = 0.9f;

    private final ShipAPI ship;
    private final ShipAIConfig config = new ShipAIConfig();

    public Moci_shieldModuleAI(ShipAPI ship) {
        this.ship = ship;
    }

    @Override
    public void advance(float amount) {
        if (ship.getShield() == null) return;
        float fluxLevel = ship.getFluxTracker().getFluxLevel();
        if (!ship.getShield().isOn()) {
            // The shield is not raised while the ship is overloaded or venting, so the vent
            // ordered at the limit is not followed by a toggle until the tracker stops venting.
            if (!ship.getFluxTracker().isOverloaded() && !ship.getFluxTracker().isVenting() && fluxLevel < FLUX_LIMIT) {
                ship.giveCommand(ShipCommand.TOGGLE_SHIELD_OR_PHASE_CLOAK, null, 0);
            }
        } else if (fluxLevel >= FLUX_LIMIT) {
            // Both commands go out in the same frame. On later frames the isVenting check keeps
            // the shield down while the vent runs.
            ship.giveCommand(ShipCommand.TOGGLE_SHIELD_OR_PHASE_CLOAK, null, 0);
            ship.giveCommand(ShipCommand.VENT_FLUX, null, 0);
        }
    }

    @Override
    public ShipAIConfig getConfig() {
        // The same default config object is returned on every call, and nothing here changes it.
        return config;
    }
}
