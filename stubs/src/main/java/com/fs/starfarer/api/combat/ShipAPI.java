// Stand-in for the game's ShipAPI: one plain class holding a ship's state. The host builds it from
// its variant (host.Host.createShip) and runs it in CombatEngineAPI.advance.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.lwjgl.util.vector.Vector2f;

public class ShipAPI extends CombatEntityAPI {
    public enum HullSize { DEFAULT, FIGHTER, FRIGATE, DESTROYER, CRUISER, CAPITAL_SHIP }

    private static int nextId = 0;
    public final String id = "ship_" + nextId++;
    public final ShipVariantAPI variant;
    public final MutableShipStatsAPI stats;
    public final FluxTrackerAPI fluxTracker;
    public final ShipEngineControllerAPI engineController;
    public final ShipwideAIFlags aiFlags = new ShipwideAIFlags();
    public final List<WeaponAPI> weapons = new ArrayList<>();
    public final List<Object> listeners = new ArrayList<>();
    public final List<ShipAPI> childModules = new ArrayList<>();
    public final Map<String, Object> customData = new HashMap<>();
    /** Commands given and commands blocked; both last one frame. */
    public final Set<ShipCommand> commands = EnumSet.noneOf(ShipCommand.class);
    public final Set<ShipCommand> blockedCommands = EnumSet.noneOf(ShipCommand.class);
    public final SpriteAPI smallCover = new SpriteAPI(20f, 20f);
    public final SpriteAPI mediumCover = new SpriteAPI(30f, 30f);
    public final SpriteAPI largeCover = new SpriteAPI(40f, 40f);
    public ShipAPI parentStation, shipTarget;
    public WeaponSlotAPI stationSlot;
    public ShipSystemAPI system, phaseCloak;
    public ShieldAPI shield;
    public ShipAIPlugin shipAI;
    public ShipSystemAIScript systemAI;
    public PersonAPI captain;
    public int originalOwner;
    public float hitpoints, extraAlphaMult2 = 1f, fluxBasedEnergyWeaponDamageMult = 1f;
    public boolean alive = true, hulk, drone, station, shuttlePod, applyExtraAlphaToEngines;
    public Color jitter, jitterUnder;

    public ShipAPI(ShipVariantAPI variant, int owner) {
        this.variant = variant;
        ShipHullSpecAPI hull = variant.getHullSpec();
        this.owner = this.originalOwner = owner;
        mass = hull.mass;
        collisionRadius = hull.collisionRadius;
        hitpoints = hull.hitpoints;
        stats = new MutableShipStatsAPI(this, variant);
        fluxTracker = new FluxTrackerAPI(stats);
        engineController = new ShipEngineControllerAPI(this);
        setShield(hull.shieldType, 0f, 1f, 360f);
    }

    public String getId() { return id; }
    public ShipVariantAPI getVariant() { return variant; }
    public ShipHullSpecAPI getHullSpec() { return variant.getHullSpec(); }
    public HullSize getHullSize() { return getHullSpec().getHullSize(); }
    public MutableShipStatsAPI getMutableStats() { return stats; }
    public FluxTrackerAPI getFluxTracker() { return fluxTracker; }
    public ShipEngineControllerAPI getEngineController() { return engineController; }
    public ShipwideAIFlags getAIFlags() { return aiFlags; }
    public List<WeaponAPI> getAllWeapons() { return weapons; }
    public Map<String, Object> getCustomData() { return customData; }
    public void setCustomData(String key, Object value) { customData.put(key, value); }
    public ShipAPI getParentStation() { return parentStation; }
    public List<ShipAPI> getChildModulesCopy() { return new ArrayList<>(childModules); }
    public WeaponSlotAPI getStationSlot() { return stationSlot; }
    public ShipAPI getShipTarget() { return shipTarget; }
    public ShipSystemAPI getSystem() { return system; }
    public ShipSystemAPI getPhaseCloak() { return phaseCloak; }
    public ShieldAPI getShield() { return shield; }
    public ShipAIPlugin getShipAI() { return shipAI; }
    public int getOriginalOwner() { return originalOwner; }
    /**
     * Divides by the hull spec's base hitpoints, so hull bonuses are left out. The game divides by
     * the ship's maximum hitpoints, which counts them.
     */
    public float getHullLevel() { return hitpoints / getHullSpec().hitpoints; }
    public float getMaxSpeed() { return stats.getMaxSpeed().getModifiedValue(); }
    public float getFluxBasedEnergyWeaponDamageMultiplier() { return fluxBasedEnergyWeaponDamageMult; }
    public SpriteAPI getSmallHardpointCover() { return smallCover; }
    public SpriteAPI getMediumHardpointCover() { return mediumCover; }
    public SpriteAPI getLargeHardpointCover() { return largeCover; }
    public boolean isAlive() { return alive; }
    public boolean isHulk() { return hulk; }
    public boolean isFighter() { return getHullSize() == HullSize.FIGHTER; }
    public boolean isDrone() { return drone; }
    public boolean isStation() { return station; }
    public boolean isStationModule() { return parentStation != null; }
    public boolean isShipWithModules() { return !childModules.isEmpty(); }
    public boolean isShuttlePod() { return shuttlePod; }
    public void setCaptain(PersonAPI captain) { this.captain = captain; }
    public void setExtraAlphaMult2(float alpha) { extraAlphaMult2 = alpha; }
    public void setApplyExtraAlphaToEngines(boolean apply) { applyExtraAlphaToEngines = apply; }
    /**
     * Only the colour is kept; source, intensity, copies and ranges are ignored. The game uses
     * them to draw jittered copies of the ship.
     */
    public void setJitter(Object source, Color color, float intensity, int copies, float minRange, float range) { jitter = color; }
    public void setJitterUnder(Object source, Color color, float intensity, int copies, float minRange, float range) { jitterUnder = color; }
    /** Renderer side: the stand-in draws no decals. */
    public void syncWeaponDecalsWithArmorDamage() { }

    public float getMassWithModules() {
        float total = mass;
        for (ShipAPI module : childModules) total += module.getMass();
        return total;
    }

    /**
     * Upkeep, efficiency and arc are ignored, so the shield holds only its type and its on state.
     * In the game the shield takes all three figures.
     */
    public void setShield(ShieldAPI.ShieldType type, float upkeep, float efficiency, float arc) {
        shield = type == ShieldAPI.ShieldType.NONE ? null : new ShieldAPI(type);
    }

    public void useSystem() {
        if (system != null) system.use();
    }

    public void blockCommandForOneFrame(ShipCommand command) { blockedCommands.add(command); }

    public void giveCommand(ShipCommand command, Object param, int group) {
        if (blockedCommands.contains(command)) return;
        commands.add(command);
        // Only a shield is toggled here; unlike the game, this command never switches a phase
        // cloak.
        if (command == ShipCommand.TOGGLE_SHIELD_OR_PHASE_CLOAK && shield != null) shield.on = !shield.on;
        if (command == ShipCommand.VENT_FLUX) fluxTracker.venting = true;
    }

    public void addListener(Object listener) { listeners.add(listener); }
    public void removeListener(Object listener) { listeners.remove(listener); }
    public boolean hasListenerOfClass(Class<?> type) { return !getListeners(type).isEmpty(); }
    public void removeListenerOfClass(Class<?> type) { listeners.removeAll(getListeners(type)); }

    public <T> List<T> getListeners(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Object listener : listeners) if (type.isInstance(listener)) found.add(type.cast(listener));
        return found;
    }

    /** Start of a frame: last frame's ACCELERATE speeds the ship up to its max speed, then it moves. */
    @Override
    void move(float amount) {
        // Only ACCELERATE moves the ship here. Turning, strafing, braking and backing commands are
        // recorded but change neither velocity nor facing, unlike in the game.
        if (commands.contains(ShipCommand.ACCELERATE) && velocity.length() < getMaxSpeed()) {
            float gain = stats.getAcceleration().getModifiedValue() * amount;
            Vector2f.add(velocity, new Vector2f((float) Math.cos(Math.toRadians(facing)) * gain,
                    (float) Math.sin(Math.toRadians(facing)) * gain), velocity);
        }
        super.move(amount);
        commands.clear();
        blockedCommands.clear();
    }
}
