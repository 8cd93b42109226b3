// Stand-in for the game's BaseHullMod: the host calls init(spec) once, then the effects.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

public class BaseHullMod {
    protected HullModSpecAPI spec;

    public void init(HullModSpecAPI spec) { this.spec = spec; }
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) { }
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) { }
    public void applyEffectsToFighterSpawnedByShip(ShipAPI fighter, ShipAPI ship, String id) { }
    public void advanceInCombat(ShipAPI ship, float amount) { }
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) { return null; }
    public String getSModDescriptionParam(int index, ShipAPI.HullSize hullSize) { return null; }
    public boolean shouldAddDescriptionToTooltip(ShipAPI.HullSize hullSize, ShipAPI ship, boolean isForModSpec) { return true; }
    public void addPostDescriptionSection(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship, float width, boolean isForModSpec) { }
    public boolean isApplicableToShip(ShipAPI ship) { return true; }
    public String getUnapplicableReason(ShipAPI ship) { return null; }
    public int getDisplaySortOrder() { return 100; }
    public int getDisplayCategoryIndex() { return -1; }

    /**
     * Throws on null stats, variant or spec and reads only s-mods; the game's returns false on
     * those nulls and also counts s-modded built-ins.
     */
    public boolean isSMod(MutableShipStatsAPI stats) {
        return stats.getVariant().sMods.contains(spec.getId());
    }
}
