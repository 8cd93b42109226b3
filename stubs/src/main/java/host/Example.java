// The example: plays the host's part on the stand-in game. It loads the mod from mod_info.json and
// data/config/settings.json, starts a new game, fights a short battle with some of the mod's
// hullmods, weapon effects and system AIs, and prints what happened.
package host;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.EngineSlotAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.loading.ShipSystemSpecAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;

import java.io.File;

public class Example {
    public static void main(String[] args) throws Exception {
        Host.loadMod(new File("."));
        Host.newGame();
        System.out.println("Loaded; extension flag $Moci_BountyExtension_unable = "
                + Global.getSector().getMemoryWithoutUpdate().get("$Moci_BountyExtension_unable"));
        CombatEngineAPI engine = Host.newCombat();

        WeaponSpecAPI dash = new WeaponSpecAPI("Moci_Weapon1");
        dash.everyFrameEffect = "data.scripts.weapons.Moci_Weapon1Effect";
        dash.chargeup = 0.5f;
        dash.burstDuration = 1f;
        dash.cooldown = 3f;
        dash.range = 400f;
        Host.WEAPONS.put(dash.getWeaponId(), dash);
        WeaponSpecAPI beam = new WeaponSpecAPI("Moci_RX_93_beam");
        beam.beamEffect = "data.scripts.weapons.Moci_RX_93_BeamEffect";
        beam.damage = 1000f;
        Host.WEAPONS.put(beam.getWeaponId(), beam);

        ShipHullSpecAPI ritterHull = new ShipHullSpecAPI("Moci_ReinWeissRitter", ShipAPI.HullSize.FRIGATE);
        ritterHull.engines.add(new EngineSlotAPI(-30f, 0f, 180f, 20f, 8f));
        ritterHull.slots.add(new WeaponSlotAPI("ARM_R_MAIN", 0f, 30f));
        ShipVariantAPI ritterVariant = new ShipVariantAPI(ritterHull);
        ritterVariant.addMod("Moci_MobileSuitsIDcard");
        ritterVariant.addMod("Moci_MissileReload");
        ritterVariant.addWeapon("ARM_R_MAIN", "Moci_Weapon1");
        ritterVariant.addWeapon("WS0001", "Moci_RX_93_beam");
        ShipAPI ritter = Host.createShip(ritterVariant, 0);

        ShipHullSpecAPI moduleHull = new ShipHullSpecAPI("Moci_RX-93_v2_shield", ShipAPI.HullSize.FRIGATE);
        ShipAPI shieldModule = Host.createShip(new ShipVariantAPI(moduleHull), 0);
        shieldModule.parentStation = ritter;
        ritter.childModules.add(shieldModule);

        ShipHullSpecAPI enemyHull = new ShipHullSpecAPI("enemy_cruiser", ShipAPI.HullSize.CRUISER);
        enemyHull.hitpoints = 3000f;
        enemyHull.system = new ShipSystemSpecAPI("Moci_Great_Determination", 0.5f, 3f, 0.5f, 10f);
        enemyHull.system.statsScript = "data.shipsystems.scripts.Moci_Great_Determination";
        enemyHull.system.aiScript = "data.shipsystems.scripts.ai.Moci_Great_Determination_AI";
        ShipVariantAPI enemyVariant = new ShipVariantAPI(enemyHull);
        enemyVariant.addMod("Moci_damped_armor");
        ShipAPI enemy = Host.createShip(enemyVariant, 1);
        enemy.getLocation().set(1500f, 0f);

        WeaponAPI beamWeapon = ritter.getAllWeapons().get(1);
        BeamAPI ray = new BeamAPI(beamWeapon);
        engine.beams.add(ray);
        WeaponAPI dashWeapon = ritter.getAllWeapons().get(0);
        StringBuilder dashes = new StringBuilder();
        int frames = 0, vents = 0;
        for (; frames < 300; frames++) {
            if (frames == 60) enemy.getLocation().set(300f, 0f);
            // The enemy's guns on the shield module: its shield takes them while up, its hull while it vents.
            engine.damage(new DamagingProjectileAPI(enemy, 6f, DamageType.KINETIC, 5f), shieldModule,
                    shieldModule.getLocation(), 6f, DamageType.KINETIC, shieldModule.getShield().isOn(), null);
            // Here the beam's ends, target and damage are set by hand each frame; in the game, the
            // combat engine moves a firing beam with its weapon and applies the beam's damage
            // itself.
            ray.getFrom().set(ritter.getLocation());
            ray.getTo().set(enemy.getLocation());
            ray.damageTarget = enemy.isAlive() ? enemy : null;
            ray.didDamageThisFrame = ray.damageTarget != null;
            if (ray.didDamageThisFrame) engine.damage(ray, enemy, ray.getTo(), beam.damage / 60f, beamWeapon.getDamageType(), false, null);
            boolean venting = shieldModule.getFluxTracker().isVenting(), dashing = dashWeapon.isFiring();
            engine.advance(1f / 60f);
            if (!venting && shieldModule.getFluxTracker().isVenting()) vents++;
            if (dashing != dashWeapon.isFiring()) {
                dashes.append(String.format(" %s at %.2f s,", dashing ? "ended" : "began", engine.getTotalElapsedTime(false)));
            }
        }

        System.out.printf("Ran %d frames (%.1f s)%n", frames, engine.getTotalElapsedTime(false));
        print("Moci_ReinWeissRitter", ritter);
        print("shield module", shieldModule);
        print("enemy cruiser", enemy);
        System.out.println("shield module AI: " + shieldModule.getShipAI().getClass().getSimpleName()
                + ", shield up: " + shieldModule.getShield().isOn() + ", vents " + vents
                + ", flux " + Math.round(shieldModule.getFluxTracker().getCurrFlux()));
        System.out.printf("dash weapon AI: %s; dash%s cooldown left %.2f s%n", dashWeapon.autofireAI.getClass().getSimpleName(),
                dashes, dashWeapon.getCooldownRemaining());
        System.out.println("enemy system: " + enemy.getSystem().getState() + ", Damper mass " + enemy.getMass());
        SpriteAPI tail = Global.getSettings().sprites.get("graphics/ships/Mobile_Suit/Moci_ReinWeissRitter/tail/ReinWeissRitter_tail_l.png");
        System.out.println("tail tip drawn " + tail.renders + " times, last at " + tail.renderedAt);
        System.out.println("engine flame drawn " + Global.getSettings().sprites.get("graphics/fx/MBSglowOutline.png").renders + " times");
        System.out.println("particles " + engine.particles + ", EMP arcs " + engine.empArcs + ", floating texts "
                + engine.floatingTexts + ", sounds " + Global.getSoundPlayer().played);
    }

    private static void print(String name, ShipAPI ship) {
        System.out.printf("%s: %s, hull %.0f%%, at (%.0f, %.0f)%n", name, ship.isAlive() ? "alive" : "destroyed",
                ship.getHullLevel() * 100f, ship.getLocation().x, ship.getLocation().y);
    }
}
