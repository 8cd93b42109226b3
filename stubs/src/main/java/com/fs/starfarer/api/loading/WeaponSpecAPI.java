// Stand-in for the game's WeaponSpecAPI: what a weapon's .wpn file would give it. The effect
// plugins are class names, created once per weapon.
package com.fs.starfarer.api.loading;

import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.WeaponAPI;

import java.util.HashSet;
import java.util.Set;

public class WeaponSpecAPI {
    private final String weaponId;
    public WeaponAPI.WeaponType type = WeaponAPI.WeaponType.ENERGY;
    public DamageType damageType = DamageType.ENERGY;
    /** Damage per shot, per second for a beam; also taken as the weapon's DPS. */
    public float damage = 100f, range = 600f, chargeup, burstDuration, cooldown = 1f;
    /** 0 or less: no finite magazine. */
    public int maxAmmo;
    public final Set<String> tags = new HashSet<>();
    public String everyFrameEffect, beamEffect;

    public WeaponSpecAPI(String weaponId) { this.weaponId = weaponId; }

    public String getWeaponId() { return weaponId; }
    public Set<String> getTags() { return tags; }
    public float getBurstDuration() { return burstDuration; }
}
