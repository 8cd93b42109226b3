// Stand-in for the game's CombatEngineAPI: the ships, missiles and beams in play, the combat and
// layered rendering plugins, one frame (advance) and the one damage method (damage). Renderer calls
// draw nothing; the floating texts, particles and arcs asked for are kept or counted.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.combat.listeners.AdvanceableListener;
import com.fs.starfarer.api.combat.listeners.DamageDealtModifier;
import com.fs.starfarer.api.combat.listeners.DamageTakenModifier;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.loading.DamagingExplosionSpec;
import com.fs.starfarer.api.util.Misc;

import host.Host;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.util.vector.Vector2f;

public class CombatEngineAPI {
    public final List<ShipAPI> ships = new ArrayList<>();
    public final List<MissileAPI> missiles = new ArrayList<>();
    public final List<BeamAPI> beams = new ArrayList<>();
    public final List<BaseEveryFrameCombatPlugin> plugins = new ArrayList<>();
    public final List<BaseCombatLayeredRenderingPlugin> layeredPlugins = new ArrayList<>();
    public final Map<String, Object> customData = new HashMap<>();
    public final List<String> floatingTexts = new ArrayList<>();
    public int particles, empArcs;
    public boolean paused;
    private float elapsed, elapsedWithPauses;
    private final ViewportAPI viewport = new ViewportAPI();

    public boolean isPaused() { return paused; }
    public List<ShipAPI> getShips() { return ships; }
    public Map<String, Object> getCustomData() { return customData; }
    public boolean isEntityInPlay(CombatEntityAPI entity) { return ships.contains(entity) || missiles.contains(entity); }
    public float getTotalElapsedTime(boolean includePaused) { return includePaused ? elapsedWithPauses : elapsed; }
    public void addLayeredRenderingPlugin(BaseCombatLayeredRenderingPlugin plugin) { layeredPlugins.add(plugin); }

    public void addPlugin(BaseEveryFrameCombatPlugin plugin) {
        plugins.add(plugin);
        plugin.init(this);
    }

    public void addFloatingText(Vector2f loc, String text, float size, Color color, CombatEntityAPI attachedTo,
                                float flashDuration, float startingSize) {
        floatingTexts.add(text);
    }

    public void addHitParticle(Vector2f loc, Vector2f vel, float size, float brightness, float duration, Color color) { particles++; }
    public void addSmoothParticle(Vector2f loc, Vector2f vel, float size, float brightness, float duration, Color color) { particles++; }

    public void spawnEmpArcVisual(Vector2f from, CombatEntityAPI fromAnchor, Vector2f to, CombatEntityAPI toAnchor,
                                  float thickness, Color fringe, Color core) {
        empArcs++;
    }

    /** One frame; while paused only the time counted with pauses passes. */
    public void advance(float amount) {
        elapsedWithPauses += amount;
        if (paused) return;
        elapsed += amount;
        List<ShipAPI> shipsNow = new ArrayList<>(ships);
        for (ShipAPI ship : shipsNow) ship.move(amount);
        for (MissileAPI missile : missiles) missile.move(amount);
        for (ShipAPI ship : shipsNow) {
            ship.getFluxTracker().advance(amount);
            if (ship.getSystem() != null) ship.getSystem().advance(amount);
        }
        for (ShipAPI ship : shipsNow) {
            if (!ship.isAlive()) continue;
            if (ship.shipAI != null) ship.shipAI.advance(amount);
            if (ship.systemAI != null) ship.systemAI.advance(amount, null, null, ship.getShipTarget());
            for (WeaponAPI weapon : ship.getAllWeapons()) {
                if (weapon.autofireAI != null) weapon.autofireAI.advance(amount);
                weapon.fire(weapon.autofireAI != null && weapon.autofireAI.shouldFire(), amount);
            }
        }
        for (ShipAPI ship : shipsNow) {
            for (WeaponAPI weapon : ship.getAllWeapons()) if (weapon.effect != null) weapon.effect.advance(amount, this, weapon);
        }
        for (BeamAPI beam : new ArrayList<>(beams)) {
            if (beam.getWeapon().beamEffect != null) beam.getWeapon().beamEffect.advance(amount, this, beam);
        }
        for (ShipAPI ship : shipsNow) Host.hullMods(ship.getVariant()).values().forEach(hullMod -> hullMod.advanceInCombat(ship, amount));
        for (ShipAPI ship : shipsNow) {
            for (AdvanceableListener listener : ship.getListeners(AdvanceableListener.class)) listener.advance(amount);
        }
        List<InputEventAPI> noInput = Collections.emptyList();
        for (BaseEveryFrameCombatPlugin plugin : new ArrayList<>(plugins)) plugin.advance(amount, noInput);
        for (BaseCombatLayeredRenderingPlugin plugin : new ArrayList<>(layeredPlugins)) {
            plugin.advance(amount);
            plugin.render(plugin.getLayer(), viewport);
        }
        layeredPlugins.removeIf(BaseCombatLayeredRenderingPlugin::isExpired);
    }

    /**
     * The one damage method for every hit. param is what the game passes: the projectile, the
     * beam, the other ship in a collision, or null for applyDamage, whose source is then given.
     * The source's dealt listeners, then the target's taken listeners, then damage times the
     * modifier (times the beam, or beam shield, damage taken mult for a beam) is dealt: a shield
     * hit adds it times the shield damage taken mult to the target's hard flux, any other hit
     * comes off its hitpoints times the hull damage taken mult.
     */
    public float damage(Object param, CombatEntityAPI target, Vector2f point, float amount, DamageType type,
                        boolean shieldHit, ShipAPI source) {
        if (param instanceof DamagingProjectileAPI) source = ((DamagingProjectileAPI) param).getSource();
        else if (param instanceof BeamAPI) source = ((BeamAPI) param).getSource();
        else if (param instanceof ShipAPI) source = (ShipAPI) param;
        DamageAPI damage = new DamageAPI(amount, type);
        if (source != null) {
            for (DamageDealtModifier modifier : source.getListeners(DamageDealtModifier.class)) {
                modifier.modifyDamageDealt(param, target, damage, point, shieldHit);
            }
        }
        if (!(target instanceof ShipAPI)) return 0f;
        ShipAPI ship = (ShipAPI) target;
        for (DamageTakenModifier modifier : ship.getListeners(DamageTakenModifier.class)) {
            modifier.modifyDamageTaken(param, target, damage, point, shieldHit);
        }
        MutableShipStatsAPI stats = ship.getMutableStats();
        float dealt = damage.getDamage() * damage.getModifier().getModifiedValue();
        if (param instanceof BeamAPI) {
            dealt *= (shieldHit ? stats.getBeamShieldDamageTakenMult() : stats.getBeamDamageTakenMult()).getModifiedValue();
        }
        if (shieldHit) {
            dealt *= stats.getShieldDamageTakenMult().getModifiedValue();
            ship.getFluxTracker().increaseFlux(dealt, true);
            return dealt;
        }
        dealt *= stats.getHullDamageTakenMult().getModifiedValue();
        ship.hitpoints = Math.max(0f, ship.hitpoints - dealt);
        if (ship.hitpoints <= 0f && ship.alive) {
            ship.alive = false;
            ship.hulk = true;
        }
        return dealt;
    }

    public void applyDamage(CombatEntityAPI target, Vector2f point, float damage, DamageType type, float emp,
                            boolean bypassShields, boolean dealsSoftFlux, Object source) {
        damage(null, target, point, damage, type, false, source instanceof ShipAPI ? (ShipAPI) source : null);
    }

    /**
     * Hits each live ship within the radius but the source: full damage inside the core radius,
     * falling to the minimum at the edge, delivered as a projectile as wide as the explosion.
     */
    public void spawnDamagingExplosion(DamagingExplosionSpec spec, ShipAPI source, Vector2f loc) {
        for (ShipAPI ship : new ArrayList<>(ships)) {
            float distance = Misc.getDistance(loc, ship.getLocation());
            if (ship == source || !ship.isAlive() || distance > spec.radius) continue;
            float falloff = Math.max(0f, distance - spec.coreRadius) / Math.max(1f, spec.radius - spec.coreRadius);
            float amount = spec.maxDamage + (spec.minDamage - spec.maxDamage) * falloff;
            DamagingProjectileAPI blast = new DamagingProjectileAPI(source, amount, spec.damageType, spec.radius);
            blast.location.set(loc);
            damage(blast, ship, ship.getLocation(), amount, spec.damageType, false, source);
        }
    }
}
