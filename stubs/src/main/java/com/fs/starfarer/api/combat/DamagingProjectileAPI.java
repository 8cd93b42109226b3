// Stand-in for the game's DamagingProjectileAPI: a projectile's source and payload.
package com.fs.starfarer.api.combat;

public class DamagingProjectileAPI extends CombatEntityAPI {
    public final ShipAPI source;
    /**
     * Fixed at construction here, while the game's projectile lets scripts change it with
     * setDamageAmount.
     */
    public final float damageAmount;
    public final DamageType damageType;
    public float empAmount;

    public DamagingProjectileAPI(ShipAPI source, float damageAmount, DamageType damageType, float collisionRadius) {
        this.source = source;
        this.damageAmount = damageAmount;
        this.damageType = damageType;
        this.collisionRadius = collisionRadius;
        if (source != null) owner = source.getOwner();
    }

    public ShipAPI getSource() { return source; }
    public float getDamageAmount() { return damageAmount; }
    public DamageType getDamageType() { return damageType; }
    public float getEmpAmount() { return empAmount; }
}
