/*
 * Cuts the beam damage the ship takes to hull and shields, and multiplies its corona_resistance
 * stat by zero. The tooltip shows the beam value as a percentage.
 */
package data.hullmods;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.impl.hullmods.BaseLogisticsHullMod;

public class Moci_AntiBeamCoating extends BaseLogisticsHullMod {

    public static float CORONA_EFFECT_MULT = 0f;
    public static float BEAM_DAMAGE_MULT = 0.8f;

    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        // The constant is the share removed, so the applied multiplier is 1 - 0.8 = 0.2 and beams
        // deal a fifth of their damage.
        stats.getBeamDamageTakenMult().modifyMult(id, 1f - BEAM_DAMAGE_MULT);
        stats.getBeamShieldDamageTakenMult().modifyMult(id, 1f - BEAM_DAMAGE_MULT);
        stats.getDynamic().getStat("corona_resistance").modifyMult(id, CORONA_EFFECT_MULT);
    }

    @Override
    public String getSModDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        return null;
    }

    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        // Only index 0 has a parameter, and it shows the removed share, which is 80 for the
        // default.
        if (index == 0) return "" + BEAM_DAMAGE_MULT*100 + "%";
        return null;
    }
}
