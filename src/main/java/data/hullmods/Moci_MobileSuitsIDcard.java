/*
 * Adds a hull mod for small mobile units that cuts sensor profile, hardens engines, speeds repairs
 * and overload recovery, and strips a few incompatible hull mods from the variant. In combat, it
 * hides hardpoint covers each frame and adds a flat max-speed bonus while the zero-flux engine
 * boost is on, unless safety overrides is fitted. On the first combat frame it attaches one
 * layered engine-flame renderer to each engine, with a flag in ship custom data stopping repeats.
 * A nested damage-taken listener, added once per ship, zeroes damage it judges to be the ship's
 * death explosion or a kinetic ramming hit.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipEngineControllerAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.listeners.DamageTakenModifier;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.impl.hullmods.BaseLogisticsHullMod;
import com.fs.starfarer.api.loading.DamagingExplosionSpec;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.weapons.render.Moci_Kratogen_EngineSimulator;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;
import org.magiclib.util.MagicIncompatibleHullmods;

public class Moci_MobileSuitsIDcard extends BaseLogisticsHullMod{
    /**
     * Sensor profile is multiplied by 0.1, engine health gains 200%, and repair and overload times
     * are cut by the given percents.
     */
    public static float PROFILE_MULT = 0.1f;
    public static float HEALTH_BONUS = 200f;
    public static float REPAIR_BONUS = 50f;
    public static float OVERLOAD_BONUS = 50f;
    private ShipAPI ship;
    /**
     * Fallback flame color when an engine has none; its alpha of 210 is kept even when the
     * engine's own RGB is used.
     */
    private Color engineColor = new Color(43, 149, 255,210);

    /**
     * Passed to each engine simulator to stretch flame length and width and scale the glow.
     */
    public static float ENGINE_LENGTH_MULT = 4f;
    public static float ENGINE_WIDTH_MULT = 2.5f;
    public static float GLOW_SIZE_MULT = 1f;


    /**
     * Hull mod ids stripped from the variant with a warning whenever this mod's stats are applied.
     */
    private static final Set<String> UNAPPLICABLE = new HashSet<>();
    static {
        UNAPPLICABLE.add("converted_hangar");
        UNAPPLICABLE.add("pointdefenseai");
        UNAPPLICABLE.add("surveying_equipment");
    }

    /**
     * Flat max-speed bonus, keyed by hull size, applied while the engine boost is active.
     */
    private static Map<HullSize, Float> speed = new HashMap<>();
    static {
        speed.put(HullSize.FRIGATE, 50f);
        speed.put(HullSize.DESTROYER, 30f);
        speed.put(HullSize.CRUISER, 20f);
        speed.put(HullSize.CAPITAL_SHIP, 10f);
    }

    public void applyEffectsBeforeShipCreation(HullSize hullSize, MutableShipStatsAPI stats, String id) {
        stats.getEngineHealthBonus().modifyPercent(id, HEALTH_BONUS);
        stats.getSensorProfile().modifyMult(id,PROFILE_MULT);
        // 1 - 50 * 0.01 = 0.5, so engine and weapon repairs take half as long; overload time is
        // halved the same way.
        stats.getCombatEngineRepairTimeMult().modifyMult(id, (1 - REPAIR_BONUS * 0.01f));
        stats.getCombatWeaponRepairTimeMult().modifyMult(id, (1 - REPAIR_BONUS * 0.01f));
        stats.getOverloadTimeMod().modifyMult(id, (1 - OVERLOAD_BONUS * 0.01f));

        for (String hullMod: UNAPPLICABLE) {
            if (stats.getVariant().hasHullMod(hullMod)) {
                MagicIncompatibleHullmods.removeHullmodWithWarning(
                        stats.getVariant(),	hullMod, spec.getId());
            }
        }
    }

    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        // Adds the explosion and collision listener once, even if this runs again for the same
        // ship.
        if (!ship.hasListenerOfClass(ExplosionDamageListener.class)) {
            ship.addListener(new ExplosionDamageListener());
        }
        this.ship = ship;
    }

    public void advanceInCombat(ShipAPI ship, float amount) {
        if (ship.getEngineController() == null) return;

        ship.syncWeaponDecalsWithArmorDamage();
        hideWeaponCovers(ship);

        // For example, a destroyer gains +30 flat max speed during the boost. The fixed modifier
        // id means re-applying each frame replaces rather than stacks, and unmodify clears it once
        // the boost ends or safety overrides is present.
        if (ship.getFluxTracker().isEngineBoostActive() && !ship.getVariant().hasHullMod("safetyoverrides")) {
            ship.getMutableStats().getMaxSpeed().modifyFlat("Moci_MobileSuitsIDcard", speed.get(ship.getHullSize()));
        } else {
            ship.getMutableStats().getMaxSpeed().unmodify("Moci_MobileSuitsIDcard");
        }
        
        // The flag in the ship's own custom data means the simulators are built only once per
        // ship; without it, a new renderer per engine would be added every frame.
        if (ship.getCustomData().get("Moci_EngineRenderersCreated") == null) {
            for (ShipEngineControllerAPI.ShipEngineAPI engine : ship.getEngineController().getShipEngines()) {
                SpriteAPI  glowSprite = Global.getSettings().getSprite("fx","MBSlowSprite");
                SpriteAPI flameSprite = Global.getSettings().getSprite("fx","MBSglowOutline");
                SpriteAPI circleSprite = Global.getSettings().getSprite("fx","MBSEengineGlowSmoke");

                Moci_Kratogen_EngineSimulator simulator = new Moci_Kratogen_EngineSimulator(
                        ship, engine, null,
                        glowSprite,
                        flameSprite,
                        circleSprite
                );

                Color engineColorToUse = engineColor;
                // Takes the engine's RGB but keeps the default alpha, so custom-colored engines
                // blend the same way.
                if (engine.getEngineColor() != null) {
                    engineColorToUse = new Color(
                            engine.getEngineColor().getRed(),
                            engine.getEngineColor().getGreen(),
                            engine.getEngineColor().getBlue(),
                            engineColor.getAlpha()
                    );
                }
                simulator.setColorOverride(engineColorToUse);
                simulator.setLengthMult(ENGINE_LENGTH_MULT);
                simulator.setWidthMult(ENGINE_WIDTH_MULT);
                simulator.setGlowSizeMult(GLOW_SIZE_MULT);
                Global.getCombatEngine().addLayeredRenderingPlugin(simulator);
            }
            ship.setCustomData("Moci_EngineRenderersCreated", true);
        }
    }

    /**
     * Called every frame, so the covers stay at zero size and the weapon specs are re-checked even
     * if something else resets them.
     */
    private void hideWeaponCovers(ShipAPI ship) {
        if (ship.getLargeHardpointCover() != null) {
            ship.getLargeHardpointCover().setSize(0f, 0f);
        }
        if (ship.getMediumHardpointCover() != null) {
            ship.getMediumHardpointCover().setSize(0f, 0f);
        }
        if (ship.getSmallHardpointCover() != null) {
            ship.getSmallHardpointCover().setSize(0f, 0f);
        }
        for (WeaponAPI weapon : ship.getAllWeapons()) {
            if (weapon.getSlot().isTurret() || weapon.getSlot().isHardpoint()) {
                weapon.ensureClonedSpec();
            }
        }
    }

    /**
     * Damage-taken listener that multiplies matching hits by 0 under its class name, so repeated
     * hits reuse one modifier entry.
     */
    public static class ExplosionDamageListener implements DamageTakenModifier {
        public String modifyDamageTaken(Object param, CombatEntityAPI target, DamageAPI damage, Vector2f point, boolean shieldHit) {
            if (param instanceof DamagingProjectileAPI) {
                DamagingProjectileAPI  projectile = (DamagingProjectileAPI) param;
                ShipAPI source = projectile.getSource();
                float explosionRadius = DamagingExplosionSpec.getShipExplosionRadius(source);
                // A projectile whose collision radius exactly equals the source ship's explosion
                // radius is treated as that ship's death explosion; any other radius passes
                // through unchanged.
                if (projectile.getCollisionRadius() - explosionRadius == 0 ){
                    damage.getModifier().modifyMult(this.getClass().getName(), 0f);
                }
            }
            if (param instanceof ShipAPI) {
                // Kinetic damage whose source is a ship counts as ramming when the two centers are
                // within the summed collision radii: radii 50 and 80 give 130, so a distance of
                // 120 zeroes the hit.
                if (damage.getType() == DamageType.KINETIC) {
                    ShipAPI sourceShip = (ShipAPI) param;
                    // Assumes the target is a ship, which holds because the listener is only
                    // attached to ships.
                    ShipAPI targetShip = (ShipAPI) target;
                    float collisionRange = sourceShip.getCollisionRadius() + targetShip.getCollisionRadius();
                    if (MathUtils.getDistance(sourceShip.getLocation(), targetShip.getLocation()) <= collisionRange) {
                        damage.getModifier().modifyMult(this.getClass().getName(), 0f);
                    }
                }
            }
            return null;
        }
    }

    @Override
    public boolean shouldAddDescriptionToTooltip(HullSize hullSize, ShipAPI ship, boolean isForModSpec) {
        // Only the section built below is shown, not the spec's description text.
        return false;
    }

    @Override
    public void addPostDescriptionSection(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship, float width, boolean isForModSpec) {
        float pad = 3f;
        float opad = 10f;
        Color h = Misc.getHighlightColor();
        Color good = Misc.getPositiveHighlightColor();
        Color bad = Misc.getNegativeHighlightColor();
        tooltip.addPara("这种舰船作为一种独特的设计类型， %s 不受大多数的殉爆和撞击伤害。无法安装 %s 。",
                pad,h,"机动兵器", "改装机库、整合点防御 AI、勘探设备");

        // Shows (1 - 0.1) * 100 rounded, that is 90%.
        tooltip.addPara("信号半径减少 %s 。", pad,good ,Math.round((1f-PROFILE_MULT) * 100f) + "%");
        tooltip.addPara("引擎耐久度提高 %s ，过载时间减少 %s 。", pad,good ,(int)HEALTH_BONUS + "%",(int)OVERLOAD_BONUS + "%");
        tooltip.addPara("引擎和武器维修速度提高 %s 。",pad, good,(int)REPAIR_BONUS + "%");
        tooltip.addPara("在零幅能加速时获得 %s 的航速加成，但在安装了 %s 时无效。", pad,new Color[]{good,bad}, "双倍","安全协议超驰");
    }

}
