// Stand-in for the game's WeaponAPI: one plain class holding a mounted weapon's state. A frame's
// firing: charge up, hold for the burst, then cool down; a shot once begun runs on to its cooldown.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;

import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class WeaponAPI {
    public enum WeaponType { BALLISTIC, ENERGY, MISSILE, DECORATIVE }

    private final ShipAPI ship;
    private final WeaponSlotAPI slot;
    private final WeaponSpecAPI spec;
    private final DamageAPI damage;
    public final SpriteAPI sprite = new SpriteAPI(10f, 20f);
    public SpriteAPI barrelSprite, underSprite;
    public AutofireAIPlugin autofireAI;
    public EveryFrameWeaponEffectPlugin effect;
    public BeamEffectPlugin beamEffect;
    public float currAngle, chargeLevel, cooldownRemaining, burstTime;
    public int ammo;
    public boolean firing, disabled, forceFire, forceNoFire;

    public WeaponAPI(ShipAPI ship, WeaponSlotAPI slot, WeaponSpecAPI spec) {
        this.ship = ship;
        this.slot = slot;
        this.spec = spec;
        this.damage = new DamageAPI(spec.damage, spec.damageType);
        this.ammo = spec.maxAmmo;
        this.currAngle = ship.getFacing() + slot.getAngle();
    }

    public String getId() { return spec.getWeaponId(); }
    public ShipAPI getShip() { return ship; }
    public WeaponSlotAPI getSlot() { return slot; }
    public WeaponSpecAPI getSpec() { return spec; }
    public WeaponType getType() { return spec.type; }
    public DamageType getDamageType() { return spec.damageType; }
    public DamageAPI getDamage() { return damage; }
    public SpriteAPI getSprite() { return sprite; }
    public SpriteAPI getBarrelSpriteAPI() { return barrelSprite; }
    public SpriteAPI getUnderSpriteAPI() { return underSprite; }
    public float getCurrAngle() { return currAngle; }
    public void setCurrAngle(float angle) { currAngle = angle; }
    public float getArc() { return slot.arc; }

    /** The spec's range times the ship's range bonus for a ballistic or energy weapon. */
    public float getRange() {
        MutableShipStatsAPI stats = ship.getMutableStats();
        if (spec.type == WeaponType.BALLISTIC) return stats.getBallisticWeaponRangeBonus().computeEffective(spec.range);
        if (spec.type == WeaponType.ENERGY) return stats.getEnergyWeaponRangeBonus().computeEffective(spec.range);
        return spec.range;
    }

    public boolean isFiring() { return firing; }
    public float getChargeLevel() { return chargeLevel; }
    public float getCooldownRemaining() { return cooldownRemaining; }
    public boolean isDisabled() { return disabled; }
    public boolean isDecorative() { return spec.type == WeaponType.DECORATIVE; }
    public int getAmmo() { return ammo; }
    public int getMaxAmmo() { return spec.maxAmmo; }
    public void setAmmo(int ammo) { this.ammo = ammo; }
    public void resetAmmo() { ammo = spec.maxAmmo; }
    public void setForceFireOneFrame(boolean force) { forceFire = force; }
    public void setForceNoFireOneFrame(boolean force) { forceNoFire = force; }
    /** The stand-in's specs are plain objects already owned by the test or example that made them. */
    public void ensureClonedSpec() { }

    public DerivedStats getDerivedStats() { return new DerivedStats(spec.damage); }

    /** The slot's place on the hull, turned with the ship and moved to where it is. */
    public Vector2f getLocation() {
        Vector2f location = VectorUtils.rotateAroundPivot(slot.location, new Vector2f(), ship.getFacing());
        return Vector2f.add(location, ship.getLocation(), location);
    }

    /**
     * One frame: fires when asked (or forced), or while a begun charge-up or burst runs on, unless
     * forced off; then the one-frame flags clear.
     */
    void fire(boolean asked, float amount) {
        boolean begun = firing && (chargeLevel < 1f || burstTime > 0f);
        boolean wants = (asked || forceFire || begun) && !forceNoFire;
        forceFire = forceNoFire = false;
        cooldownRemaining = Math.max(0f, cooldownRemaining - amount);
        if (!wants || disabled || cooldownRemaining > 0f || (spec.maxAmmo > 0 && ammo <= 0)) {
            firing = false;
            chargeLevel = burstTime = 0f;
            return;
        }
        firing = true;
        chargeLevel = spec.chargeup > 0f ? Math.min(1f, chargeLevel + amount / spec.chargeup) : 1f;
        if (chargeLevel < 1f) return;
        burstTime += amount;
        if (burstTime >= spec.burstDuration) {
            burstTime = 0f;
            if (spec.maxAmmo > 0) ammo--;
            cooldownRemaining = spec.cooldown;
        }
    }

    public static class DerivedStats {
        private final float dps;

        DerivedStats(float dps) { this.dps = dps; }

        public float getDps() { return dps; }
    }
}
