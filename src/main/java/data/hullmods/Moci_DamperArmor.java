/*
 * Turns a shielded ship into an unshielded one that takes half damage while it builds up flux.
 * Before creation it removes all fighter bays, doubles overload time and strips conflicting shield
 * hullmods. After creation it removes the shield. Each combat frame it doubles the ship's mass
 * once and blocks every weapon not tagged System. It also adds hard flux by hull size and applies
 * the damage reduction and jitter glow only while the ship is neither overloaded nor venting.
 */
package data.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShieldAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

import org.magiclib.util.MagicIncompatibleHullmods;

public class Moci_DamperArmor extends BaseHullMod {
    private static final Color DAMPER_COLOR = new Color(200, 0, 0, 150);
    private static final Color DAMPER_UNDER_COLOR = new Color(255, 190, 60, 200);

    private static final float FLUX_PER_SECOND_FRIGATE = 150f;
    private static final float FLUX_PER_SECOND_DESTROYER = 300f;
    private static final float FLUX_PER_SECOND_CRUISER = 600f;
    private static final float FLUX_PER_SECOND_CAPITAL_SHIP = 1200f;

    /**
     * Hullmods removed with a warning if present, since this mod takes the shield away.
     */
    private static final Set<String> UNAPPLICABLE = new HashSet<String>();
    static {
        UNAPPLICABLE.add("frontshield");
        UNAPPLICABLE.add("shield_shunt");
    }

    private static final String buffId = "Moci_DamperArmor_Hullmod";

    private boolean isJitterActive = true;
    private static final float MASS_MULT = 2f;
    private Float mass = null;

    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        // Subtracting the base value, e.g. 2 bays give a flat -2, cancels the hull's own bays, but
        // other flat changes to the stat stay.
        int bays = (int) stats.getNumFighterBays().getBaseValue();
        stats.getNumFighterBays().modifyFlat(buffId, -bays);
        stats.getOverloadTimeMod().modifyMult(buffId, 2f);

        for (String hullMod : UNAPPLICABLE) {
            if (stats.getVariant().hasHullMod(hullMod)) {
                MagicIncompatibleHullmods.removeHullmodWithWarning(stats.getVariant(), hullMod, spec.getId());
            }
        }
    }

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        // Runs after creation so the shield that isApplicableToShip required is replaced with no
        // shield.
        ship.setShield(ShieldAPI.ShieldType.NONE, 0f, 1f, 1f);
    }

    @Override
    public void advanceInCombat(ShipAPI ship, float amount) {
        if (!ship.isAlive()) return;

        // Mass is doubled only once per ship; the original mass is kept in the ship's custom data
        if (!ship.getCustomData().containsKey(buffId)) {
            mass = ship.getMass();
            ship.setCustomData(buffId, mass);
            ship.setMass(mass * MASS_MULT);
        }

        // Only weapons tagged "System" may fire
        for (WeaponAPI weapon : ship.getAllWeapons()) {
            if (!weapon.getSpec().getTags().contains("System")) {
                // The block lasts one frame, so it must be reapplied every frame.
                weapon.setForceNoFireOneFrame(true);
            }
        }

        float fluxPerSecond = getFluxByHullSize(ship.getHullSize());
        // Scaled by frame time, e.g. a cruiser at 600 per second over a 0.016 s frame gains 9.6
        // flux, added as hard flux, which builds toward an overload.
        ship.getFluxTracker().increaseFlux(fluxPerSecond * amount, true);

        boolean isOverloaded = ship.getFluxTracker().isOverloaded();
        boolean isVenting = ship.getFluxTracker().isVenting();
        boolean shouldDisableEffect = isOverloaded || isVenting;

        // The effect stops while overloaded or venting, and unmodify restores full damage taken
        // during those states.
        if (shouldDisableEffect) {
            ship.getMutableStats().getHullDamageTakenMult().unmodify(buffId);
            ship.getMutableStats().getArmorDamageTakenMult().unmodify(buffId);
            ship.getMutableStats().getEmpDamageTakenMult().unmodify(buffId);
            isJitterActive = false;
        } else {
            // All three multipliers halve damage taken and are reapplied every frame under the
            // same id, so they replace rather than stack.
            ship.getMutableStats().getHullDamageTakenMult().modifyMult(buffId, 0.5f);
            ship.getMutableStats().getArmorDamageTakenMult().modifyMult(buffId, 0.5f);
            ship.getMutableStats().getEmpDamageTakenMult().modifyMult(buffId, 0.5f);
            isJitterActive = true;
        }

        if (isJitterActive) {
            ship.setJitterUnder(ship, DAMPER_UNDER_COLOR, 1.5f, 25, 0f, 10f);
            ship.setJitter(ship, DAMPER_COLOR, 0.5f, 2, 0, 5f);
        }
    }

    private float getFluxByHullSize(ShipAPI.HullSize size) {
        switch (size) {
            case FRIGATE:
                return FLUX_PER_SECOND_FRIGATE;
            case DESTROYER:
                return FLUX_PER_SECOND_DESTROYER;
            case CRUISER:
                return FLUX_PER_SECOND_CRUISER;
            case CAPITAL_SHIP:
                return FLUX_PER_SECOND_CAPITAL_SHIP;
            default:
                // Sizes outside the four listed, such as fighters, fall back to 100 per second.
                return 100f;
        }
    }

    @Override
    public boolean isApplicableToShip(ShipAPI ship) {
        // The checks run in order, so a conflicting shield hullmod rejects the ship even before
        // the already-installed check.
        if (ship.getVariant().getHullSpec().getShieldType() == ShieldAPI.ShieldType.NONE
                && !ship.getVariant().hasHullMod("frontshield")) {
            return false;
        }

        if (ship.getVariant().hasHullMod("shield_shunt")) {
            return false;
        }

        if (ship.getVariant().hasHullMod("frontshield")) {
            return false;
        }

        if (ship.getVariant().hasHullMod("Moci_damped_armor")) {
            return true;
        }

        // A ship that passes the checks is accepted only if it currently has a shield.
        return ship != null && ship.getShield() != null;
    }

    @Override
    public String getUnapplicableReason(ShipAPI ship) {
        // The reasons are checked in the same priority as isApplicableToShip, and the no-shield
        // message is the fallback.
        if (ship.getVariant().hasHullMod("shield_shunt")) {
            return "与护盾分流器冲突";
        }
        if (ship.getVariant().hasHullMod("frontshield")) {
            return "与定向护盾生成器冲突";
        }
        return "舰船没有护盾";
    }

    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        switch (index) {
            case 0: return "" + Math.round(FLUX_PER_SECOND_FRIGATE);
            case 1: return "" + Math.round(FLUX_PER_SECOND_DESTROYER);
            case 2: return "" + Math.round(FLUX_PER_SECOND_CRUISER);
            case 3: return "" + Math.round(FLUX_PER_SECOND_CAPITAL_SHIP);
            // Indexes 4 and 5 are fixed text, not read from the 0.5 damage multiplier or the
            // doubled overload time, so changing those values needs these updated too.
            case 4: return "50%";
            case 5: return "100%";
            default: return null;
        }
    }
}
