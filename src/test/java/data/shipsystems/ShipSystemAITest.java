/*
 * Checks when each ship-system AI chooses to use its system, and what some system scripts do while
 * active. `withSystem` builds a cruiser variant whose system spec names its stats and AI scripts
 * by class name. `broadsideShip` and `focusShip` add a gun and an enemy at chosen coordinates.
 * Each test then runs frames and reads the system state, weapon range, commands or hitpoints.
 */
package data.shipsystems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DroneLauncherShipSystemAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipSystemAPI.SystemState;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.loading.ShipSystemSpecAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;

import data.TestHost;

import host.Host;

import org.junit.jupiter.api.Test;

class ShipSystemAITest {

    /**
     * The scripts are given as class names in the shipsystems packages; the stats script may be
     * null, and only the `Moci_defense_drone` id is marked as a drone launcher.
     */
    private static ShipVariantAPI withSystem(String systemId, String stats, String ai, float active) {
        ShipVariantAPI variant = TestHost.variant("hull", HullSize.CRUISER);
        ShipSystemSpecAPI system = new ShipSystemSpecAPI(systemId, 0.1f, active, 0.1f, 0.1f);
        system.statsScript = stats == null ? null : "data.shipsystems.scripts." + stats;
        system.aiScript = "data.shipsystems.scripts.ai." + ai;
        system.droneLauncher = systemId.equals("Moci_defense_drone");
        variant.getHullSpec().system = system;
        return variant;
    }

    /**
     * The 1000-range gun sits in a slot facing 90 degrees with a 180-degree arc, and the lidar
     * stays active for 2 s; the enemy is on side 1 at the given point.
     */
    private static ShipAPI broadsideShip(float targetX, float targetY) throws Exception {
        WeaponSpecAPI gun = new WeaponSpecAPI("side_gun");
        gun.range = 1000f;
        Host.WEAPONS.put("side_gun", gun);
        ShipVariantAPI variant = withSystem("lidar", "Moci_BroadsideLidarArrayStats", "Moci_BroadsideLidarArrayAI", 2f);
        variant.getHullSpec().slots.add(new WeaponSlotAPI("RIGHT", 90f, 180f));
        variant.addWeapon("RIGHT", "side_gun");
        ShipAPI ship = TestHost.ship(variant, 0, 0, 0);
        TestHost.ship(TestHost.variant("enemy", HullSize.CRUISER), 1, targetX, targetY);
        return ship;
    }

    @Test
    void broadsideAIUsesTheLidarWhenTheTargetIsOffTheStrongSideWithinBoostedRange() throws Exception {
        CombatEngineAPI engine = TestHost.combat();
        ShipAPI ship = broadsideShip(300f, 1400f);
        // Up to 66 frames, about 1.1 s, are allowed for the AI to decide; the loop stops as soon
        // as the system is active.
        for (int frame = 0; frame < 66 && !ship.getSystem().isActive(); frame++) engine.advance(1f / 60f);
        assertTrue(ship.getSystem().isActive());
        // The target at (300, 1400) lies about 78 degrees off the bow, and turning clockwise
        // raises that bearing toward the slot's 90 degrees.
        assertTrue(ship.commands.contains(ShipCommand.TURN_RIGHT), "clockwise to bring the target to 90 degrees");
        assertTrue(ship.getAIFlags().data.containsKey(ShipwideAIFlags.AIFlags.MANEUVER_TARGET));
        TestHost.run(engine, 0.2f);
        // The lidar adds 50%, so 1000 × 1.5 = 1500, which reaches the target about 1432 units away
        // that the base range could not.
        assertEquals(1500f, ship.getAllWeapons().get(0).getRange(), 1e-2f);
        assertEquals(50f, ship.getMutableStats().getBallisticWeaponRangeBonus().getPercentMod(), 1e-3f);
        // Moving the enemy away and waiting past the 2 s active time brings the range back to
        // 1000.
        engine.getShips().get(1).getLocation().set(0f, 5000f);
        TestHost.run(engine, 2.1f);
        assertEquals(1000f, ship.getAllWeapons().get(0).getRange(), 1e-2f);
    }

    @Test
    void broadsideAIHoldsTheLidarForTargetsOnTheWeakSideOrBeyondRange() throws Exception {
        CombatEngineAPI engine = TestHost.combat();
        // A target at (0, −800) is on the opposite side from the slot, and one at (0, 1600) lies
        // beyond even the boosted 1500.
        ShipAPI weakSide = broadsideShip(0f, -800f);
        TestHost.run(engine, 2.1f);
        assertEquals(SystemState.IDLE, weakSide.getSystem().getState());

        engine = TestHost.combat();
        ShipAPI outOfRange = broadsideShip(0f, 1600f);
        TestHost.run(engine, 2.1f);
        assertEquals(SystemState.IDLE, outOfRange.getSystem().getState());
    }

    @Test
    void defenseDroneAILaunchesOnceAndAgainOnlyAfterARecall() throws Exception {
        CombatEngineAPI engine = TestHost.combat();
        ShipAPI ship = TestHost.ship(withSystem("Moci_defense_drone", null, "Moci_DefenseDroneAI", 1f), 0, 0, 0);
        // The system is used within 0.5 s, then sits idle after 2 s instead of launching again.
        TestHost.run(engine, 0.5f);
        assertTrue(ship.getSystem().getState() != SystemState.IDLE);
        TestHost.run(engine, 2f);
        assertEquals(SystemState.IDLE, ship.getSystem().getState());
        ((DroneLauncherShipSystemAPI) ship.getSystem()).droneOrders = DroneLauncherShipSystemAPI.DroneOrders.RECALL;
        TestHost.run(engine, 0.5f);
        assertTrue(ship.getSystem().getState() != SystemState.IDLE);
    }

    @Test
    void newDefenseDroneAILaunchesEarlyThenOnlyUnderPressureAfterARecall() throws Exception {
        CombatEngineAPI engine = TestHost.combat();
        ShipAPI ship = TestHost.ship(withSystem("Moci_defense_drone", null, "Moci_DefenseDroneAI_new", 1f), 0, 0, 0);
        // An allied frigate 500 units away is enough for the new AI's early launch.
        TestHost.ship(TestHost.variant("ally", HullSize.FRIGATE), 0, 500, 0);
        TestHost.run(engine, 0.5f);
        assertTrue(ship.getSystem().getState() != SystemState.IDLE, "early contact");
        // After 11 s the system is still idle; the early launch does not repeat until the drones
        // are recalled.
        TestHost.run(engine, 11f);
        assertEquals(SystemState.IDLE, ship.getSystem().getState(), "latched until recalled");

        ((DroneLauncherShipSystemAPI) ship.getSystem()).droneOrders = DroneLauncherShipSystemAPI.DroneOrders.RECALL;
        // After the recall, nothing triggers a launch while there is no pressure; adding 800 flux
        // does.
        TestHost.run(engine, 1f);
        assertEquals(SystemState.IDLE, ship.getSystem().getState(), "no threat after the opening");
        ship.getFluxTracker().increaseFlux(800f, false);
        TestHost.run(engine, 0.5f);
        assertTrue(ship.getSystem().getState() != SystemState.IDLE, "high flux");
    }

    @Test
    void greatDeterminationIsUsedAtLowHullAndCancelsDamageWhileActive() throws Exception {
        CombatEngineAPI engine = TestHost.combat();
        ShipAPI ship = TestHost.ship(withSystem("determination", "Moci_Great_Determination", "Moci_Great_Determination_AI", 2f), 0, 0, 0);
        // 700 damage leaves 300 of 1000 hull, 30%, which does not trigger the system; another 100
        // brings it to 20%, which does.
        engine.damage(null, ship, ship.getLocation(), 700f, DamageType.KINETIC, false, null);
        TestHost.run(engine, 1.1f);
        assertEquals(SystemState.IDLE, ship.getSystem().getState(), "30% hull is not low enough");
        engine.damage(null, ship, ship.getLocation(), 100f, DamageType.KINETIC, false, null);
        TestHost.run(engine, 1.1f);
        assertTrue(ship.getSystem().isActive());
        // While active, the system cancels the whole 500-point hit, so hull stays at 200.
        engine.damage(null, ship, ship.getLocation(), 500f, DamageType.KINETIC, false, null);
        assertEquals(200f, ship.hitpoints, 1e-3f);
        // After the 2 s active time has passed, damage lands again: 200 − 50 = 150.
        TestHost.run(engine, 2.2f);
        engine.damage(null, ship, ship.getLocation(), 50f, DamageType.KINETIC, false, null);
        assertEquals(150f, ship.hitpoints, 1e-3f);
    }

    /**
     * The target is set directly on the ship, and the gun goes in the MAINGUN_1 slot, whose range
     * the AI compares against.
     */
    private static ShipAPI focusShip(float targetX, float targetY) throws Exception {
        WeaponSpecAPI mainGun = new WeaponSpecAPI("main_gun");
        mainGun.range = 1000f;
        Host.WEAPONS.put("main_gun", mainGun);
        ShipVariantAPI variant = withSystem("focus", null, "Moci_HighEnergyFocusAI", 1f);
        variant.addWeapon("MAINGUN_1", "main_gun");
        ShipAPI ship = TestHost.ship(variant, 0, 0, 0);
        ship.shipTarget = TestHost.ship(TestHost.variant("enemy", HullSize.CRUISER), 1, targetX, targetY);
        return ship;
    }

    @Test
    void highEnergyFocusAIUsesTheSystemOnATargetDeadAheadWithinMainGunRange() throws Exception {
        CombatEngineAPI engine = TestHost.combat();
        // A target 1040 units dead ahead, just past the gun's nominal 1000, still triggers the
        // system.
        ShipAPI ship = focusShip(1040f, 0f);
        TestHost.run(engine, 0.5f);
        assertTrue(ship.getSystem().isActive());

        engine = TestHost.combat();
        // A target at (800, 100), about 7 degrees off the bow, leaves the system idle.
        ShipAPI offAxis = focusShip(800f, 100f);
        TestHost.run(engine, 0.5f);
        assertEquals(SystemState.IDLE, offAxis.getSystem().getState());
    }
}
