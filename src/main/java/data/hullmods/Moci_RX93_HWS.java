/*
 * Applies a fixed set of stat multipliers to the ship when it is created: less damage and EMP
 * taken, lower speed and maneuvering, more flux capacity and slower combat repairs.
 * getDescriptionParam derives its tooltip percentages from the same constants.
 */
package data.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;

public class Moci_RX93_HWS extends BaseHullMod {
    /**
     * These are public, non-final statics. Changing one affects ships created afterwards and the
     * tooltip text.
     */
    public static float WEAPON_DAMAGE_MULT = 0.5f;
    public static float EMP_DAMAGE_MULT = 0.5f;
    public static float MAX_SPEED_MULT = 0.8f;
    public static float MANEUVER_MULT = 0.9f;
    public static float FLUX_CAPACITY_MULT = 1.1f;
    public static float SHIELD_DAMAGE_MULT = 0.9f;
    public static float REPAIR_TIME_MULT = 1.3f;

    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        stats.getWeaponDamageTakenMult().modifyMult(id, WEAPON_DAMAGE_MULT);
        stats.getEmpDamageTakenMult().modifyMult(id, EMP_DAMAGE_MULT);
        stats.getMaxSpeed().modifyMult(id, MAX_SPEED_MULT);
        // One MANEUVER_MULT covers acceleration, deceleration, turn acceleration and maximum turn
        // rate, so tooltip index 3 stands for all four.
        stats.getAcceleration().modifyMult(id, MANEUVER_MULT);
        stats.getDeceleration().modifyMult(id, MANEUVER_MULT);
        stats.getTurnAcceleration().modifyMult(id, MANEUVER_MULT);
        stats.getMaxTurnRate().modifyMult(id, MANEUVER_MULT);
        stats.getFluxCapacity().modifyMult(id, FLUX_CAPACITY_MULT);
        stats.getShieldDamageTakenMult().modifyMult(id, SHIELD_DAMAGE_MULT);
        stats.getCombatWeaponRepairTimeMult().modifyMult(id, REPAIR_TIME_MULT);
        stats.getCombatEngineRepairTimeMult().modifyMult(id, REPAIR_TIME_MULT);
    }

    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        // Multipliers below 1 are shown as reductions: for example, (1 − 0.5) × 100 = 50 gives
        // "50%".
        if (index == 0) return (Math.round((1f - WEAPON_DAMAGE_MULT) * 100f)) + "%";
        if (index == 1) return (Math.round((1f - EMP_DAMAGE_MULT) * 100f)) + "%";
        if (index == 2) return (Math.round((1f - MAX_SPEED_MULT) * 100f)) + "%";
        if (index == 3) return (Math.round((1f - MANEUVER_MULT) * 100f)) + "%";
        // Multipliers above 1 are shown as increases: (1.1 − 1) × 100 comes out slightly off 10 in
        // float arithmetic, and Math.round turns it into "10%". Likewise, 1.3 gives "30%".
        if (index == 4) return (Math.round((FLUX_CAPACITY_MULT - 1f) * 100f)) + "%";
        if (index == 5) return (Math.round((1f - SHIELD_DAMAGE_MULT) * 100f)) + "%";
        if (index == 6) return (Math.round((REPAIR_TIME_MULT - 1f) * 100f)) + "%";
        // Indices outside 0–6 return null.
        return null;
    }
}
