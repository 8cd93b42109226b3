/*
 * Gives each fighter launched by the ship its own AI-core captain and sets crew losses on fighters
 * to zero. At every spawn it builds a new gamma-core person at level 3 with three skills at level
 * 2 and a reckless personality, and makes it the fighter's captain. If that captain has
 * missile_specialization, the fighter's missile ammo is reset.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.impl.campaign.ids.Ranks;

public class Moci_AutoFighter extends BaseHullMod {

    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        stats.getDynamic().getStat("fighter_crew_loss_mult").modifyMult(id, 0f);
    }

    @Override
    public void applyEffectsToFighterSpawnedByShip(ShipAPI fighter, ShipAPI ship, String id) {
        String aiCoreId = "gamma_core";

        // A fresh person is made for every spawned fighter, so captains are never shared between
        // fighters.
        PersonAPI aiCore = Global.getFactory().createPerson();
        aiCore.setFaction("player");
        aiCore.setAICoreId(aiCoreId);
        aiCore.setPortraitSprite("graphics/portraits/portrait_ai1b.png");
        aiCore.getStats().setLevel(3);
        aiCore.getStats().setSkillLevel("target_analysis", 2);
        aiCore.getStats().setSkillLevel("helmsmanship", 2);
        aiCore.getStats().setSkillLevel("combat_endurance", 2);
        aiCore.setPersonality("reckless");
        aiCore.setRankId(Ranks.SPACE_CAPTAIN);
        aiCore.setPostId(null);
        fighter.setCaptain(aiCore);

        // The skills set above do not include missile_specialization, so this branch depends on
        // whatever the new person already has.
        if (aiCore.getStats().hasSkill("missile_specialization")) {
            for (WeaponAPI weapon : fighter.getAllWeapons()) {
                if (weapon.getType() == WeaponAPI.WeaponType.MISSILE) {
                    weapon.resetAmmo();
                }
            }
        }
    }

    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        // Index 0 is the descriptive label and index 1 the core tier; other indexes return null.
        if (index == 0) return "全自动AI舰载机";
        if (index == 1) return "Gamma";
        return null;
    }
}
