// Stand-in for the game's MutableStat and StatBonus: flat, percent and mult modifiers by id.
package com.fs.starfarer.api.combat;

import java.util.HashMap;
import java.util.Map;

public class MutableStat {
    public float base;
    private final Map<String, Float> flat = new HashMap<>();
    private final Map<String, Float> percent = new HashMap<>();
    private final Map<String, Float> mult = new HashMap<>();

    public MutableStat(float base) { this.base = base; }

    public void modifyFlat(String id, float value) { flat.put(id, value); }
    public void modifyPercent(String id, float value) { percent.put(id, value); }
    public void modifyMult(String id, float value) { mult.put(id, value); }

    public void unmodify(String id) {
        flat.remove(id);
        percent.remove(id);
        mult.remove(id);
    }

    public float getBaseValue() { return base; }
    public float getFlatMod() { return sum(flat); }
    public float getPercentMod() { return sum(percent); }

    public float computeMultMod() {
        float product = 1f;
        for (float value : mult.values()) product *= value;
        return product;
    }

    /** (base * (1 + percent / 100) + flat) * mult. */
    public float computeEffective(float baseValue) {
        return (baseValue * (1f + getPercentMod() / 100f) + getFlatMod()) * computeMultMod();
    }

    public float getModifiedValue() { return computeEffective(base); }

    private static float sum(Map<String, Float> mods) {
        float total = 0f;
        for (float value : mods.values()) total += value;
        return total;
    }
}
