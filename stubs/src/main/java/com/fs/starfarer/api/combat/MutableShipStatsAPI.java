// Stand-in for the game's MutableShipStatsAPI: one MutableStat per stat the mod touches, and its
// dynamic stats by name. A stat with no figure of its own starts at 1, a plain multiplier.
package com.fs.starfarer.api.combat;

import java.util.HashMap;
import java.util.Map;

public class MutableShipStatsAPI {
    private final ShipAPI entity;
    private final ShipVariantAPI variant;
    private final Map<String, MutableStat> stats = new HashMap<>();
    private final DynamicStatsAPI dynamic = new DynamicStatsAPI();

    public MutableShipStatsAPI(ShipAPI entity, ShipVariantAPI variant) {
        this.entity = entity;
        this.variant = variant;
        ShipHullSpecAPI hull = variant.getHullSpec();
        getMaxSpeed().base = hull.maxSpeed;
        getAcceleration().base = hull.acceleration;
        getFluxCapacity().base = hull.fluxCapacity;
        getNumFighterBays().base = hull.fighterBays;
        getHardFluxDissipationFraction().base = 0f;
        getWeaponRangeThreshold().base = 0f;
    }

    private MutableStat stat(String name) {
        return stats.computeIfAbsent(name, key -> new MutableStat(1f));
    }

    public ShipAPI getEntity() { return entity; }
    public ShipVariantAPI getVariant() { return variant; }
    public DynamicStatsAPI getDynamic() { return dynamic; }
    public MutableStat getMaxSpeed() { return stat("maxSpeed"); }
    public MutableStat getAcceleration() { return stat("acceleration"); }
    /**
     * Deceleration, turn acceleration, max turn rate and sensor profile keep the default base of 1
     * here. The game starts each of them at the hull's own figure.
     */
    public MutableStat getDeceleration() { return stat("deceleration"); }
    public MutableStat getTurnAcceleration() { return stat("turnAcceleration"); }
    public MutableStat getMaxTurnRate() { return stat("maxTurnRate"); }
    public MutableStat getFluxCapacity() { return stat("fluxCapacity"); }
    public MutableStat getNumFighterBays() { return stat("numFighterBays"); }
    public MutableStat getHardFluxDissipationFraction() { return stat("hardFluxDissipationFraction"); }
    public MutableStat getWeaponRangeThreshold() { return stat("weaponRangeThreshold"); }
    public MutableStat getCRLossPerSecondPercent() { return stat("crLossPerSecondPercent"); }
    public MutableStat getSensorProfile() { return stat("sensorProfile"); }
    public MutableStat getOverloadTimeMod() { return stat("overloadTimeMod"); }
    public MutableStat getEngineHealthBonus() { return stat("engineHealthBonus"); }
    public MutableStat getCombatWeaponRepairTimeMult() { return stat("combatWeaponRepairTimeMult"); }
    public MutableStat getCombatEngineRepairTimeMult() { return stat("combatEngineRepairTimeMult"); }
    public MutableStat getHullDamageTakenMult() { return stat("hullDamageTakenMult"); }
    public MutableStat getArmorDamageTakenMult() { return stat("armorDamageTakenMult"); }
    public MutableStat getShieldDamageTakenMult() { return stat("shieldDamageTakenMult"); }
    public MutableStat getEmpDamageTakenMult() { return stat("empDamageTakenMult"); }
    public MutableStat getWeaponDamageTakenMult() { return stat("weaponDamageTakenMult"); }
    public MutableStat getBeamDamageTakenMult() { return stat("beamDamageTakenMult"); }
    public MutableStat getBeamShieldDamageTakenMult() { return stat("beamShieldDamageTakenMult"); }
    public MutableStat getBallisticWeaponDamageMult() { return stat("ballisticWeaponDamageMult"); }
    public MutableStat getEnergyWeaponDamageMult() { return stat("energyWeaponDamageMult"); }
    public MutableStat getBeamWeaponDamageMult() { return stat("beamWeaponDamageMult"); }
    public MutableStat getBallisticWeaponFluxCostMod() { return stat("ballisticWeaponFluxCostMod"); }
    public MutableStat getEnergyWeaponFluxCostMod() { return stat("energyWeaponFluxCostMod"); }
    public MutableStat getBallisticRoFMult() { return stat("ballisticRoFMult"); }
    public MutableStat getEnergyRoFMult() { return stat("energyRoFMult"); }
    public MutableStat getBallisticWeaponRangeBonus() { return stat("ballisticWeaponRangeBonus"); }
    public MutableStat getEnergyWeaponRangeBonus() { return stat("energyWeaponRangeBonus"); }
    public MutableStat getSystemRangeBonus() { return stat("systemRangeBonus"); }
    public MutableStat getSystemCooldownBonus() { return stat("systemCooldownBonus"); }

    public static class DynamicStatsAPI {
        private final Map<String, MutableStat> stats = new HashMap<>();

        public MutableStat getStat(String name) {
            return stats.computeIfAbsent(name, key -> new MutableStat(1f));
        }
    }
}
