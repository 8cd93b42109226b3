/*
 * Cycles the weapons in five fixed slots through cannon, shotgun and flamer. When stats are
 * applied and the variant has no mode hullmod yet, it reads the current weapons and picks the next
 * mode in the cycle. It then adds the matching mode hullmod and refits all five slots with that
 * mode's weapon. The added hullmod blocks a second switch on later applications. After ship
 * creation it may also strip these weapons from the player's cargo.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;

import java.util.HashMap;
import java.util.Map;

public class Moci_TpcWeaponSwap extends BaseHullMod{

	private static final String TPC_SLOT_1 = "WS0018";
	private static final String TPC_SLOT_2 = "WS0019";
	private static final String TPC_SLOT_3 = "WS0020";
	private static final String TPC_SLOT_4 = "WS0021";
	private static final String TPC_SLOT_5 = "WS0022";
	/**
	 * Prefix of every swap weapon id; the mode name is appended to it, and the cargo cleanup
	 * matches on it.
	 */
	private static final String WEAPON_TYPE = "Moci_tpc_";
	
	/**
	 * Each mode maps to the one after it, so three steps return to the starting mode.
	 */
	private static final Map<String, String> LOADOUT_CYCLE = new HashMap<>();
    static {
    	LOADOUT_CYCLE.put("cannon", "shotgun");
        LOADOUT_CYCLE.put("shotgun", "flamer");
        LOADOUT_CYCLE.put("flamer", "cannon");
    }

    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        // Returns before touching the variant when the stats have no entity.
        if(stats.getEntity()==null){
            return;
        }
    	boolean switchLoadout = true;
		// check for an existing mode hull mod, the loop only runs 3 times.
		for (String mode : LOADOUT_CYCLE.values()) {
			if (stats.getVariant().getHullMods().contains("Moci_tpc_mode_" + mode)) {
				switchLoadout = false;
				break;
			}
		}
		if (switchLoadout) {
			// find current mode
			String newMode = "cannon";
			// Each slot whose weapon id contains a mode name sets newMode to that mode's
			// successor, and later matches overwrite earlier ones. With no match it stays cannon;
			// for example, cannon weapons lead to shotgun.
			for (String currentMode : LOADOUT_CYCLE.keySet()) {
				String weapon1 = stats.getVariant().getWeaponId(TPC_SLOT_1);
				if (weapon1 != null && weapon1.contains(currentMode)) {
					newMode = LOADOUT_CYCLE.get(currentMode);
				}
				String weapon2 = stats.getVariant().getWeaponId(TPC_SLOT_2);
				if (weapon2 != null && weapon2.contains(currentMode)) {
					newMode = LOADOUT_CYCLE.get(currentMode);
				}
				String weapon3 = stats.getVariant().getWeaponId(TPC_SLOT_3);
				if (weapon3 != null && weapon3.contains(currentMode)) {
					newMode = LOADOUT_CYCLE.get(currentMode);
				}
				String weapon4 = stats.getVariant().getWeaponId(TPC_SLOT_4);
				if (weapon4 != null && weapon4.contains(currentMode)) {
					newMode = LOADOUT_CYCLE.get(currentMode);
				}
				String weapon5 = stats.getVariant().getWeaponId(TPC_SLOT_5);
				if (weapon5 != null && weapon5.contains(currentMode)) {
					newMode = LOADOUT_CYCLE.get(currentMode);
				}
			}
			// add new mode and new mode weapon at slot
			stats.getVariant().addMod("Moci_tpc_mode_" + newMode);
			// Clearing first drops the old weapons, so each slot ends up holding only the new
			// mode's weapon.
			stats.getVariant().clearSlot(TPC_SLOT_1);
			stats.getVariant().clearSlot(TPC_SLOT_2);
			stats.getVariant().clearSlot(TPC_SLOT_3);
			stats.getVariant().clearSlot(TPC_SLOT_4);
			stats.getVariant().clearSlot(TPC_SLOT_5);
			stats.getVariant().addWeapon(TPC_SLOT_1, WEAPON_TYPE + newMode);
			stats.getVariant().addWeapon(TPC_SLOT_2, WEAPON_TYPE + newMode);
			stats.getVariant().addWeapon(TPC_SLOT_3, WEAPON_TYPE + newMode);
			stats.getVariant().addWeapon(TPC_SLOT_4, WEAPON_TYPE + newMode);
			stats.getVariant().addWeapon(TPC_SLOT_5, WEAPON_TYPE + newMode);
		}
    }

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
    	// for ships with a negative original owner, remove swap weapons from the player's cargo
        if (ship.getOriginalOwner() < 0 && Global.getSector() != null && Global.getSector().getPlayerFleet() != null
                && Global.getSector().getPlayerFleet().getCargo() != null) {
            for (CargoStackAPI stack: Global.getSector().getPlayerFleet().getCargo().getStacksCopy()){
            	// Only weapon stacks whose id starts with the swap prefix are removed; all other
            	// cargo stays.
            	if (stack.isWeaponStack() && stack.getWeaponSpecIfWeapon().getWeaponId().startsWith(WEAPON_TYPE)){
                    Global.getSector().getPlayerFleet().getCargo().removeStack(stack);
                }
            }
        }
    }

    @Override
    public int getDisplayCategoryIndex() {
        return 2;
    }

    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        // The same text is returned for every index.
        return "错误显示，你不该看到这个船插";

    }
}
