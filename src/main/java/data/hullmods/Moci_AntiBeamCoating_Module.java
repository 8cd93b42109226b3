/*
 * Protects ships, mainly modules, from death explosions and other damage. Before ship creation it
 * sets a full detach chance and zeroes explosion and EMP damage. It also cuts beam damage and
 * sensor profile and zeroes corona_resistance. After creation it attaches one
 * ExplosionDamageListener per ship. For each projectile hit, the listener either zeroes a hit
 * whose size matches the source ship's explosion radius, or, on a module, re-deals the hit through
 * the combat engine and zeroes the original. The tooltip turns the multipliers into reduction
 * percentages.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.listeners.DamageTakenModifier;
import com.fs.starfarer.api.impl.hullmods.BaseLogisticsHullMod;
import com.fs.starfarer.api.loading.DamagingExplosionSpec;

import org.lwjgl.util.vector.Vector2f;

public class Moci_AntiBeamCoating_Module extends BaseLogisticsHullMod {

    public static float CORONA_EFFECT_REDUCE_MULT = 0f;
    public static float BEAM_DAMAGE_MULT = 0.8f;
    public static float PROFILE_MULT = 0.1f;

    /**
     * Used as the multiplier that zeroes explosion, EMP and listener-handled damage, so any other
     * value would let part of that damage through.
     */
    public static final float DAMAGE_MULT = 0.0f;

    /**
     * Zeroes hits that look like a ship's death explosion. On a module, it also replaces each
     * other sized projectile hit with a direct damage call.
     */
    public static class ExplosionDamageListener implements DamageTakenModifier {
        public String modifyDamageTaken(Object param,
                                        CombatEntityAPI target,
                                        DamageAPI damage, Vector2f point, boolean shieldHit) {
            // Non-ship targets are left unchanged, and returning null reports no named
            // modification.
            if (!(target instanceof ShipAPI)) return null;
            ShipAPI ship = (ShipAPI) target;
            ShipAPI parentShip = ship.getParentStation();

            if (param instanceof DamagingProjectileAPI) {
                DamagingProjectileAPI projectile = (DamagingProjectileAPI) param;
                // A hit counts as a death explosion when its collision radius exactly equals this
                // radius for its source ship, so the float equality must match.
                float explosionRadius = DamagingExplosionSpec.getShipExplosionRadius(projectile.getSource());

                if (projectile.getCollisionRadius() == explosionRadius) {
                    damage.getModifier().modifyMult(this.getClass().getName(), DAMAGE_MULT);
                }

                // Applies only to a module, meaning a ship with a parent station, and never to a
                // death explosion, which stays zeroed. The replacement hit uses the projectile's
                // own damage, type and EMP amount rather than the incoming DamageAPI values, and
                // the original hit is then zeroed.
                else if (parentShip != null && (projectile.getCollisionRadius() != 0)) {
                    float damageAmount = projectile.getDamageAmount();
                    DamageType damageType = projectile.getDamageType();
                    float empAmount = projectile.getEmpAmount();

                    // Arguments run target, hit point, damage, type, EMP, a false flag, the
                    // original shield-hit flag, and the projectile's source as the damage source.
                    Global.getCombatEngine().applyDamage(
                            ship,
                            point,
                            damageAmount,
                            damageType,
                            empAmount,
                            false,
                            shieldHit,
                            projectile.getSource()
                    );

                    damage.getModifier().modifyMult(this.getClass().getName(), DAMAGE_MULT);
                }
            }
            return null;
        }
    }

    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        // The detach chance is raised by a flat 100 on top of whatever base the stat has.
        stats.getDynamic().getStat("module_detach_chance_mult").modifyFlat(id, 100f);
        stats.getDynamic().getStat("explosion_damage_mult").modifyMult(id, DAMAGE_MULT);

        stats.getBeamDamageTakenMult().modifyMult(id, 1f - BEAM_DAMAGE_MULT);
        stats.getBeamShieldDamageTakenMult().modifyMult(id, 1f - BEAM_DAMAGE_MULT);
        stats.getEmpDamageTakenMult().modifyMult(id, DAMAGE_MULT);
        stats.getDynamic().getStat("corona_resistance").modifyMult(id, CORONA_EFFECT_REDUCE_MULT);
        // Profile is multiplied by 0.1, leaving a tenth of the sensor profile.
        stats.getSensorProfile().modifyMult(id, PROFILE_MULT);
    }

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        // The class check keeps a repeat call from stacking a second listener, which would apply
        // the replacement hit twice.
        if (!ship.hasListenerOfClass(ExplosionDamageListener.class)) {
            ship.addListener(new ExplosionDamageListener());
        }
    }

    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        // Shown as reductions: corona 0 gives 100%, beams 0.8 gives 80%, profile 0.1 gives 90%.
        if (index == 0) return "" + Math.round((1 - CORONA_EFFECT_REDUCE_MULT) * 100) + "%";
        if (index == 1) return "" + Math.round(BEAM_DAMAGE_MULT * 100) + "%";
        if (index == 2) return "" + Math.round((1 - PROFILE_MULT) * 100) + "%";
        return null;
    }
}
