// Stand-in for the game's MissileAPI.
package com.fs.starfarer.api.combat;

public class MissileAPI extends DamagingProjectileAPI {
    /**
     * Armed from launch here; in the game a missile arms only once its arming time has passed.
     */
    public boolean armed = true;

    public MissileAPI(ShipAPI source, float damageAmount, DamageType damageType) {
        super(source, damageAmount, damageType, 5f);
    }

    public boolean isArmed() { return armed; }
}
