// Stand-in for the game's DamagingExplosionSpec: the figures CombatEngineAPI.spawnDamagingExplosion
// hits with.
package com.fs.starfarer.api.loading;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShipAPI;

import java.awt.Color;

public class DamagingExplosionSpec {
    public final float radius, coreRadius, maxDamage, minDamage;
    public DamageType damageType = DamageType.HIGH_EXPLOSIVE;

    public DamagingExplosionSpec(float duration, float radius, float coreRadius, float maxDamage, float minDamage,
                                 CollisionClass collisionClass, CollisionClass collisionClassByFighter,
                                 float particleSizeMin, float particleSizeRange, float particleDuration,
                                 int particleCount, Color particleColor, Color explosionColor) {
        this.radius = radius;
        this.coreRadius = coreRadius;
        this.maxDamage = maxDamage;
        this.minDamage = minDamage;
    }

    /** The radius of a ship's own death explosion: twice its collision radius, 0 for no ship. */
    public static float getShipExplosionRadius(ShipAPI ship) {
        return ship == null ? 0f : ship.getCollisionRadius() * 2f;
    }
}
