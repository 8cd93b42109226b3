// Stand-in for the game's BeamAPI: a beam in play, whose ends, target, brightness and
// damage-this-frame flag the host (a test or the example) sets.
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

public class BeamAPI {
    public final WeaponAPI weapon;
    public final DamageAPI damage;
    public final Vector2f from = new Vector2f();
    public final Vector2f to = new Vector2f();
    public CombatEntityAPI damageTarget;
    public float brightness = 1f;
    public boolean didDamageThisFrame;

    public BeamAPI(WeaponAPI weapon) {
        this.weapon = weapon;
        this.damage = new DamageAPI(weapon.getSpec().damage, weapon.getDamageType());
    }

    public WeaponAPI getWeapon() { return weapon; }
    public DamageAPI getDamage() { return damage; }
    public CombatEntityAPI getDamageTarget() { return damageTarget; }
    public float getBrightness() { return brightness; }
    public Vector2f getFrom() { return from; }
    public Vector2f getTo() { return to; }
    public ShipAPI getSource() { return weapon.getShip(); }
    public boolean didDamageThisFrame() { return didDamageThisFrame; }
}
