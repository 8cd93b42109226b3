/*
 * Adds a combat hull mod that refills missile ammo when a ship this mod's carrier damaged is
 * destroyed soon after, and lengthens overload and repair times. The instance registers itself as
 * a damage-dealt listener on the carrier. Each hit on an enemy ship records or refreshes a timed
 * entry in a map held in the combat engine's custom data under the carrier's id. About once a
 * second, advanceInCombat ages those entries, rewards targets found dead, and drops dead or
 * expired ones. The damage listener and the per-frame method share that map, so both must build
 * the same key.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.listeners.DamageDealtModifier;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.lwjgl.util.vector.Vector2f;

public class Moci_MissileReload extends BaseHullMod implements DamageDealtModifier {

    /**
     * Seconds a hit target stays tracked after its latest hit; advanceInCombat counts it down in
     * one-second steps, and the tooltip shows it truncated to an int.
     */
    public static float KILL_TIMEOUT = 10f;
    /**
     * A 1.3 multiplier makes overloads and combat weapon and engine repairs last 30% longer.
     */
    public static float REPAIR_TIME_MULT = 1.3f;
    /**
     * Keyed by the destroyed target's hull size, not the carrier's, so the capital entry still
     * pays out when a capital is killed even though capitals can't mount this mod.
     */
    public static Map<HullSize, Float> AMMO_REPLENISH = new HashMap<>();
    static {
        AMMO_REPLENISH.put(HullSize.FRIGATE, 0.1f);
        AMMO_REPLENISH.put(HullSize.DESTROYER, 0.2f);
        AMMO_REPLENISH.put(HullSize.CRUISER, 0.4f);
        AMMO_REPLENISH.put(HullSize.CAPITAL_SHIP, 0.6f);
    }

    /**
     * Appended to the ship id so each carrier gets its own tracker map and interval in the
     * engine's shared custom data.
     */
    private static final String TRACKER_KEY = "_moci_missile_tracker";
    private static final String CHECKER_KEY = "_moci_missile_checker";

    /**
     * One tracked enemy ship: timer holds the seconds left, and consumed marks that its reward was
     * paid.
     */
    private static class TargetData {
        ShipAPI target;
        float timer;
        boolean consumed;
    }

    @Override
    public void applyEffectsBeforeShipCreation(HullSize hullSize, MutableShipStatsAPI stats, String id) {
        stats.getOverloadTimeMod().modifyMult(id, REPAIR_TIME_MULT);
        stats.getCombatWeaponRepairTimeMult().modifyMult(id, REPAIR_TIME_MULT);
        stats.getCombatEngineRepairTimeMult().modifyMult(id, REPAIR_TIME_MULT);
    }

    @Override
    public void advanceInCombat(ShipAPI ship, float amount) {
        // Returning while paused keeps the timers from draining during a pause.
        if (ship == null || !ship.isAlive()) return;
        CombatEngineAPI engine = Global.getCombatEngine();
        if (engine == null || engine.isPaused()) return;

        String shipId = ship.getId();
        String trackerKey = shipId + TRACKER_KEY;
        String checkerKey = shipId + CHECKER_KEY;

        // 获取或创建目标映射（按目标ID存储）
        @SuppressWarnings("unchecked")
        Map<String, TargetData> trackedTargets = (Map<String, TargetData>) engine.getCustomData().get(trackerKey);
        if (trackedTargets == null) {
            trackedTargets = new HashMap<>();
            engine.getCustomData().put(trackerKey, trackedTargets);
        }

        IntervalUtil checker = (IntervalUtil) engine.getCustomData().get(checkerKey);
        if (checker == null) {
            // Fires every 0.9 to 1.1 seconds, while each firing subtracts exactly 1, so a
            // 10-second timer runs out after ten checks, roughly 9 to 11 seconds of game time.
            checker = new IntervalUtil(0.9f, 1.1f);
            engine.getCustomData().put(checkerKey, checker);
        }

        checker.advance(amount);
        if (checker.intervalElapsed()) {
            // 遍历所有目标，处理过期和击杀
            Iterator<Map.Entry<String, TargetData>> iter = trackedTargets.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, TargetData> entry = iter.next();
                TargetData data = entry.getValue();
                data.timer -= 1f; // 每次检查减少1秒

                // If the entry is kept, it is re-checked on the next interval.
                boolean targetDead = !data.target.isAlive();
                boolean timerExpired = data.timer <= 0;
                boolean notConsumed = !data.consumed;

                // 只有在目标死亡或者计时器过期时才处理，并且只处理一次
                if ((targetDead || timerExpired) && notConsumed) {
                    // A target that merely timed out is removed with no reward; a dead one with a
                    // known hull size pays out once. Removal means a later hit on the same id
                    // starts a fresh entry.
                    if (targetDead && data.target.getHullSize() != null) {
                        // 目标死亡，给予补充
                        applyReplenish(ship, data.target.getHullSize());
                        data.consumed = true;
                    }
                    iter.remove();
                }
            }
        }
    }

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        // Registers this instance only if the ship has no listener of this class yet, so repeated
        // calls don't stack rewards.
        if (!ship.hasListenerOfClass(Moci_MissileReload.class)) {
            ship.addListener(this);
        }
    }

    @Override
    public String modifyDamageDealt(Object param, CombatEntityAPI target, DamageAPI damage, Vector2f point, boolean shieldHit) {
        // Only full, live ships count; fighters, drones and wrecks never start or refresh a timer.
        if (!(target instanceof ShipAPI)) return null;
        ShipAPI shipTarget = (ShipAPI) target;
        if (shipTarget.isFighter() || shipTarget.isDrone() || shipTarget.isHulk()) return null;

        CombatEngineAPI engine = Global.getCombatEngine();
        if (engine == null) return null;

        // Any projectile or beam counts, not only missiles; other damage sources leave sourceShip
        // null and are ignored.
        ShipAPI sourceShip = null;
        if (param instanceof DamagingProjectileAPI) {
            sourceShip = ((DamagingProjectileAPI) param).getSource();
        } else if (param instanceof BeamAPI) {
            sourceShip = ((BeamAPI) param).getSource();
        }
        // The source must carry this listener, which limits tracking to ships that mount the mod.
        if (sourceShip == null || !sourceShip.hasListenerOfClass(Moci_MissileReload.class)) return null;

        String shipId = sourceShip.getId();
        String trackerKey = shipId + TRACKER_KEY;

        @SuppressWarnings("unchecked")
        Map<String, TargetData> trackedTargets = (Map<String, TargetData>) engine.getCustomData().get(trackerKey);
        // A hit can land before advanceInCombat first runs for this ship, so the map may need
        // creating here too.
        if (trackedTargets == null) {
            trackedTargets = new HashMap<>();
            engine.getCustomData().put(trackerKey, trackedTargets);
        }

        String key = shipTarget.getId();
        // Keyed by target id, so many hits on one ship keep one entry and only push its deadline
        // back.
        if (trackedTargets.containsKey(key)) {
            // 刷新计时器，重置为10秒（相当于每次伤害刷新）
            TargetData data = trackedTargets.get(key);
            data.timer = KILL_TIMEOUT;
            // 注意：即使已经处理过，只要伤害再次打到目标，计时器会重置。
            // 但如果目标已死亡或已处理（consumed=true），后续伤害不会重复补充。这里我们只重置计时器，不重复标记。
        } else {
            TargetData data = new TargetData();
            data.target = shipTarget;
            data.timer = KILL_TIMEOUT;
            trackedTargets.put(key, data);
        }

        // Returning null leaves the damage unchanged; the listener only records hits.
        return null;
    }

    /**
     * Restores a share of max ammo to each eligible missile weapon and shows the amount actually
     * added as green floating text at the weapon.
     */
    private void applyReplenish(ShipAPI ship, HullSize hullSize) {
        Float ratio = AMMO_REPLENISH.get(hullSize);
        if (ratio == null) return;

        for (WeaponAPI weapon : ship.getAllWeapons()) {
            if (weapon.getType() != WeaponAPI.WeaponType.MISSILE) continue;
            // Weapons with no ammo limit (max 0 or less) and built-in slots are skipped.
            if (weapon.getMaxAmmo() <= 0) continue;
            if (weapon.getSlot().isBuiltIn()) continue;

            int maxAmmo = weapon.getMaxAmmo();
            int currentAmmo = weapon.getAmmo();
            // The cast truncates: a cruiser kill (0.4) on a 20-round launcher adds 8, but a
            // frigate kill (0.1) on a 5-round launcher gives 0.5, which becomes 0, so nothing is
            // added and no text appears.
            int toAdd = (int)(maxAmmo * ratio);
            // The result is capped at max. For example, 15 of 20 plus 8 gives 20, and the floating
            // text shows the "+5" actually added.
            int newAmmo = Math.min(currentAmmo + toAdd, maxAmmo);
            if (newAmmo > currentAmmo) {
                weapon.setAmmo(newAmmo);
                spawnText(ship, weapon.getLocation(), "+" + (newAmmo - currentAmmo));
            }
        }
    }

    private void spawnText(ShipAPI ship, Vector2f loc, String text) {
        Global.getCombatEngine().addFloatingText(loc, text, 20f, Color.GREEN, ship, 1f, 1.5f);
    }

    @Override
    public void addPostDescriptionSection(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship,
                                          float width, boolean isForModSpec) {
        float pad = 10f;
        float opad = 5f;
        Color highlight = Misc.getHighlightColor();
        Color bad = Misc.getNegativeHighlightColor();

        // The tooltip text comes from the same constants, so changing KILL_TIMEOUT, the replenish
        // map or REPAIR_TIME_MULT updates it.
        tooltip.addSectionHeading("注意", new Color(255, 150, 150, 255), new Color(200,0,0,150), Alignment.MID, opad);
        tooltip.addPara("非直击武器可能无法正常触发回弹，如 %s 鱼雷。", pad, highlight, new String[]{"DEM/MEM"});

        tooltip.addSectionHeading("击杀回弹机制", Alignment.MID, opad);
        tooltip.addPara("对敌舰造成伤害后，若目标在%s内被击毁，将根据目标舰船等级补充导弹武器弹药",
                opad, highlight, new String[]{(int) KILL_TIMEOUT + "秒"});

        tooltip.addSectionHeading("击杀目标", Alignment.MID, opad);
        // Two columns split the width 40/60: hull size, then refill percent.
        float[] columnWidths = new float[]{width * 0.4f, width * 0.6f};
        tooltip.beginTable(
                Misc.getBasePlayerColor(),
                Misc.getDarkPlayerColor(),
                Misc.getBrightPlayerColor(),
                20f,
                new Object[]{
                        "舰船大小", columnWidths[0],
                        "补充比例", columnWidths[1]
                });
        // Each percent is the ratio times 100, truncated to an int.
        tooltip.addRow(highlight, "护卫舰", "" + (int)(AMMO_REPLENISH.get(HullSize.FRIGATE)*100) + "%");
        tooltip.addRow(highlight, "驱逐舰", "" + (int)(AMMO_REPLENISH.get(HullSize.DESTROYER)*100) + "%");
        tooltip.addRow(highlight, "巡洋舰", "" + (int)(AMMO_REPLENISH.get(HullSize.CRUISER)*100) + "%");
        tooltip.addRow(highlight, "主力舰", "" + (int)(AMMO_REPLENISH.get(HullSize.CAPITAL_SHIP)*100) + "%");
        tooltip.addTable("", 0, pad);

        tooltip.addPara(" 仅对非内置的有限弹药导弹武器生效", pad);

        tooltip.addPara(" 过载和引擎、武器修复时间增加 %s ",
                pad, bad,new String[]{" " + REPAIR_TIME_MULT + "倍"});
    }

    @Override
    public String getUnapplicableReason(ShipAPI ship) {
        return "仅限非主力舰";
    }

    @Override
    public boolean isApplicableToShip(ShipAPI ship) {
        // Capital hulls are refused; getUnapplicableReason returns the same message whatever the
        // ship.
        return ship.getHullSpec().getHullSize() != HullSize.CAPITAL_SHIP;
    }
}
