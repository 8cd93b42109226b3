// Stand-in for the game's DamageAPI: one hit's damage, its type and its modifier.
package com.fs.starfarer.api.combat;

public class DamageAPI {
    public float damage;
    public float dpsDuration = 0.1f;
    public final DamageType type;
    private final MutableStat modifier = new MutableStat(1f);

    public DamageAPI(float damage, DamageType type) {
        this.damage = damage;
        this.type = type;
    }

    public MutableStat getModifier() { return modifier; }
    public DamageType getType() { return type; }
    public float getDamage() { return damage; }
    public void setDamage(float damage) { this.damage = damage; }
    public float getDpsDuration() { return dpsDuration; }
}
