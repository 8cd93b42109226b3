/*
 * Adds a range bonus that takes effect only when the ship also carries safetyoverrides. Before
 * ship creation it raises the weapon range threshold and speeds up CR loss. During combat it sets
 * the ship AI's personality override to reckless on every frame. The first time it does so for a
 * ship, it saves that ship's previous override in originalPersonalities, so the override can be
 * restored if safetyoverrides is later absent. The tooltip builds its numbers from the two public
 * constants.
 */
package data.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAIConfig;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;
import java.util.Map;
import java.util.WeakHashMap;

public class Moci_AdaptiveWeaponSystem extends BaseHullMod {

    public static float SAFETY_OVERRIDES_RANGE_BOOST = 150f;
    public static float CR_DEGRADATION_PENALTY = 50f;

    /**
     * Per ship, the AI personality override that was in place before this mod forced "reckless",
     * so it can be put back. An entry is removed when the ship is later seen without
     * safetyoverrides, and is held weakly, so a ship gone with its battle takes its entry along.
     */
    private Map<ShipAPI, String> originalPersonalities = new WeakHashMap<ShipAPI, String>();

    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        ShipVariantAPI variant = stats.getVariant();
        if (variant.hasHullMod("safetyoverrides")) {
            stats.getWeaponRangeThreshold().modifyFlat(id, SAFETY_OVERRIDES_RANGE_BOOST);
            // The percent becomes a multiplier: 50 gives 1 + 0.5 = 1.5, so CR drains 50% faster.
            stats.getCRLossPerSecondPercent().modifyMult(id, 1 + CR_DEGRADATION_PENALTY * 0.01f);
        }
    }

    @Override
    public void advanceInCombat(ShipAPI ship, float amount) {
        if (ship == null || !ship.isAlive()) {
            return;
        }

        ShipVariantAPI variant = ship.getVariant();
        boolean hasSafetyOverrides = variant.hasHullMod("safetyoverrides");

        if (hasSafetyOverrides) {
            ShipAIConfig config = ship.getShipAI() == null ? null : ship.getShipAI().getConfig();
            if (config != null) {
                // Only the first sighting is stored, so the reckless value written on each later
                // frame never replaces the saved original.
                if (!originalPersonalities.containsKey(ship)) {
                    originalPersonalities.put(ship, config.personalityOverride);
                }
                config.personalityOverride = "reckless";
            }
        } else {
            // containsKey is used rather than a null check on get, because the saved override may
            // itself be null.
            if (originalPersonalities.containsKey(ship)) {
                ShipAIConfig config = ship.getShipAI() == null ? null : ship.getShipAI().getConfig();
                if (config != null) {
                    config.personalityOverride = originalPersonalities.get(ship);
                }
                // The entry is removed even when no AI config was found, so a restore is attempted
                // only once.
                originalPersonalities.remove(ship);
            }
        }
    }

    @Override
    public void addPostDescriptionSection(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship, float width, boolean isForModSpec) {
        float pad = 3f;
        Color h = Misc.getHighlightColor();
        Color good = Misc.getPositiveHighlightColor();
        Color bad = Misc.getNegativeHighlightColor();

        // The base 450 is fixed text; only the raised value follows the constant, e.g. 450 + 150 =
        // 600.
        tooltip.addPara("当舰船安装了 %s 时，武器射程阈值从 %s 提升至 %s 。", pad, new Color[]{h, good, h},
                "安全协议超驰",
                "450",
                "" + (int) (450 + SAFETY_OVERRIDES_RANGE_BOOST));

        tooltip.addPara("但是，高强度的火控运算会消耗额外的舰船资源，导致超过峰值时间后CR衰减速率增加 %s 。并且，决策系统会在战斗中变得更加 %s 。",
                pad, new Color[]{bad, h},
                "" + (int) CR_DEGRADATION_PENALTY + "%",
                "鲁莽");

        tooltip.addPara("未装备 %s 时，此船插不会产生任何效果。", pad, h, "安全协议超驰");
    }
}
