/*
 * Gives the ship's system more range and a shorter cooldown. During combat it compares the system
 * state and flux on each unpaused frame with the values saved on the previous frame. When the
 * system has just gone from IDLE to IN, it takes back most of the flux gained between those
 * frames.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;

public class Moci_SignalDistortionAmplifier extends BaseHullMod {

	private static final float SYSTEM_RANGE_BONUS = 200f;

    private static final float SYSTEM_COOLDOWN_BONUS = 50f;

    /**
     * Percent of the flux rise that is taken back: a rise of 200 is cut by 198, leaving 2.
     */
    private static final float SYSTEM_FLUX_COST_REDUCTION = 99f;

	private static final String LAST_SYSTEM_STATE_KEY = "moci_last_system_state";
    private static final String LAST_FLUX_KEY = "moci_last_flux";

	@Override
	public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
		stats.getSystemRangeBonus().modifyPercent(id, SYSTEM_RANGE_BONUS);
        // The negative percent scales the system cooldown to half its base value.
        stats.getSystemCooldownBonus().modifyPercent(id, -SYSTEM_COOLDOWN_BONUS);
	}

	@Override
	 public void advanceInCombat(ShipAPI ship, float amount) {
        if (ship == null || !ship.isAlive() || ship.getSystem() == null) return;

        CombatEngineAPI engine = Global.getCombatEngine();
        if (engine == null || engine.isPaused()) return;
        ShipSystemAPI system = ship.getSystem();
        String shipId = ship.getId();
        // Prefixing the ship id keeps each ship's saved values apart inside the engine's one
        // shared map.
        String lastStateKey = shipId + LAST_SYSTEM_STATE_KEY;
        String lastFluxKey = shipId + LAST_FLUX_KEY;
        ShipSystemAPI.SystemState lastState = (ShipSystemAPI.SystemState) engine.getCustomData().get(lastStateKey);
        // On a ship's first unpaused frame nothing is saved yet, so lastFlux is null and no refund
        // can run.
        Float lastFlux = (Float) engine.getCustomData().get(lastFluxKey);
        ShipSystemAPI.SystemState currentState = system.getState();
        float currentFlux = ship.getFluxTracker().getCurrFlux();

        // Refund most of the flux spent when the system goes from IDLE to IN
        if (lastState == ShipSystemAPI.SystemState.IDLE && currentState == ShipSystemAPI.SystemState.IN && lastFlux != null) {
            float fluxConsumed = currentFlux - lastFlux;
            if (fluxConsumed > 0) {
                float fluxReduction = fluxConsumed * (SYSTEM_FLUX_COST_REDUCTION / 100f);
                ship.getFluxTracker().decreaseFlux(fluxReduction);
            }
        }

        engine.getCustomData().put(lastStateKey, currentState);
        // Saved on every unpaused frame so the next frame compares against this one; paused frames
        // return earlier and keep the old values.
        engine.getCustomData().put(lastFluxKey, currentFlux);
    }

	@Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        // Indices 0 to 2 fill the description's three percentages; any other index gives null.
        if (index == 0) return ((int)SYSTEM_RANGE_BONUS) + "%";
        if (index == 1) return ((int)SYSTEM_COOLDOWN_BONUS) + "%";
        if (index == 2) return ((int)SYSTEM_FLUX_COST_REDUCTION) + "%";
        return null;
    }
}
