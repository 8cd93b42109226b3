/*
 * These JUnit tests load the mod's combat plugins through TestHost and build ships from variants
 * that each carry the hull mod under test. They advance the combat engine in 1/60 s frames, then
 * check weapon angles, stats, hitpoints, ammo, commands, collision classes, cargo and log output.
 * Every test begins with TestHost.combat(), which starts a new game and combat and clears the
 * weapon spec table. Specs one test puts in Host.WEAPONS therefore do not carry into the next. The
 * weapon helper finds a ship's weapon by slot id, and missileCarrier and tpcVariant build the
 * ships that several tests share.
 */
package data.hullmods;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.EngineSlotAPI;
import com.fs.starfarer.api.combat.ShieldAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.listeners.AdvanceableListener;
import com.fs.starfarer.api.loading.ShipSystemSpecAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import data.TestHost;

import host.Host;

import java.io.StringWriter;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;

class HullmodCombatTest {

    /**
     * This returns null when no weapon sits in that slot, so a test asking for a missing slot
     * fails with a NullPointerException rather than an assertion message.
     */
    private static WeaponAPI weapon(ShipAPI ship, String slotId) {
        for (WeaponAPI weapon : ship.getAllWeapons()) if (weapon.getSlot().getId().equals(slotId)) return weapon;
        return null;
    }

    @Test
    void armsCoreDecorationsFollowTheirSourcesAndFireWithAFullyChargedSource() throws Exception {
        CombatEngineAPI engine = TestHost.combat();
        Moci_ArmsCoreSystem hullMod = new Moci_ArmsCoreSystem();
        ShipVariantAPI variant = TestHost.variant("hull", HullSize.FRIGATE, "Moci_ArmsCoreSystem");
        // Each slot gets a weapon whose id is the slot name in lower case. The assertions below
        // expect ARM_L to copy its source's angle, and both SHOULDER_R and WING_R to copy the
        // right shoulder source's angle.
        for (String slot : new String[]{"ARM_L_SOURCE", "ARM_L", "HEAD_SOURCE", "HEAD", "SHOULDER_R_SOURCE", "SHOULDER_R", "WING_R"}) {
            variant.addWeapon(slot, slot.toLowerCase());
        }
        ShipAPI ship = TestHost.ship(variant, 0, 0, 0);
        weapon(ship, "ARM_L_SOURCE").setCurrAngle(30f);
        weapon(ship, "SHOULDER_R_SOURCE").setCurrAngle(-40f);
        // Only the head's source is forced to fire, and only for one frame, so HEAD alone should
        // pick up forceFire. SHOULDER_R must stay quiet.
        weapon(ship, "HEAD_SOURCE").setForceFireOneFrame(true);
        // A single frame is enough, because the decorations copy their source's angle and fire
        // state within that same advance.
        engine.advance(1f / 60f);
        assertEquals(30f, weapon(ship, "ARM_L").getCurrAngle());
        assertEquals(-40f, weapon(ship, "SHOULDER_R").getCurrAngle());
        assertEquals(-40f, weapon(ship, "WING_R").getCurrAngle());
        assertTrue(weapon(ship, "HEAD").forceFire);
        assertFalse(weapon(ship, "SHOULDER_R").forceFire, "a shoulder whose source is not firing");

        assertTrue(hullMod.isApplicableToShip(ship));
        // A ship that carries only the head source, with no decoration slots, must fail the
        // applicability check.
        ShipVariantAPI headOnly = TestHost.variant("hull", HullSize.FRIGATE);
        headOnly.addWeapon("HEAD_SOURCE", "head");
        assertFalse(hullMod.isApplicableToShip(TestHost.ship(headOnly, 0, 0, 0)));
    }

    @Test
    void autoFighterCostsNoCrewAndGivesEachFighterItsOwnGammaCaptain() throws Exception {
        TestHost.combat();
        ShipAPI carrier = TestHost.ship(TestHost.variant("carrier", HullSize.CRUISER, "Moci_AutoFighter"), 0, 0, 0);
        // The hull mod zeroes the fighter crew loss multiplier as soon as the carrier is built,
        // before any combat frame runs.
        assertEquals(0f, carrier.getMutableStats().getDynamic().getStat("fighter_crew_loss_mult").getModifiedValue());
        ShipVariantAPI wing = TestHost.variant("wing", HullSize.FIGHTER);
        // Two launches from the same wing variant must each get their own captain object. The
        // first is checked as a level 3 gamma core with the reckless personality and helmsmanship,
        // but without missile specialization.
        ShipAPI first = Host.launchFighter(carrier, wing);
        ShipAPI second = Host.launchFighter(carrier, wing);
        assertEquals("gamma_core", first.captain.aiCoreId);
        assertEquals("reckless", first.captain.personality);
        assertEquals(3, first.captain.getStats().level);
        assertTrue(first.captain.getStats().hasSkill("helmsmanship"));
        assertFalse(first.captain.getStats().hasSkill("missile_specialization"));
        assertNotSame(first.captain, second.captain);
    }

    @Test
    void damperArmorStripsShieldsAndBaysThenHardensTheShipInCombat() throws Exception {
        CombatEngineAPI engine = TestHost.combat();
        ShipVariantAPI variant = TestHost.variant("hull", HullSize.CRUISER, "frontshield", "Moci_damped_armor");
        // Two bays and one system-tagged weapon are set up so the test can see the bays stripped
        // to 0 and only the untagged weapon held with forceNoFire.
        variant.getHullSpec().fighterBays = 2;
        Host.WEAPONS.put("system_gun", new WeaponSpecAPI("system_gun"));
        Host.WEAPONS.get("system_gun").tags.add("System");
        variant.addWeapon("WS0001", "system_gun");
        variant.addWeapon("WS0002", "plain_gun");
        ShipAPI ship = TestHost.ship(variant, 0, 0, 0);
        // Building the ship removes frontshield from the variant itself, not just from this one
        // ship.
        assertFalse(variant.hasHullMod("frontshield"));
        assertEquals(0f, ship.getMutableStats().getNumFighterBays().getModifiedValue());
        // Overload time is doubled and the shield is gone right after the ship is built, before
        // any frame has run.
        assertEquals(2f, ship.getMutableStats().getOverloadTimeMod().getModifiedValue());
        assertNull(ship.getShield());

        // Half a second is 30 frames. After it, the mass is 2000, the plain gun is blocked while
        // the system gun is not, and flux sits within 1 of 300.
        TestHost.run(engine, 0.5f);
        assertEquals(2000f, ship.getMass());
        assertFalse(weapon(ship, "WS0001").forceNoFire);
        assertTrue(weapon(ship, "WS0002").forceNoFire);
        assertEquals(300f, ship.getFluxTracker().getCurrFlux(), 1f);
        engine.damage(null, ship, ship.getLocation(), 100f, DamageType.KINETIC, false, null);
        assertEquals(950f, ship.hitpoints, 1e-3f);
        // This ship already carries Moci_damped_armor and has no shield left, yet the hull mod
        // must still accept it.
        assertTrue(Host.HULLMODS.get("Moci_damped_armor").isApplicableToShip(ship), "its own id passes the shield check");
    }

    @Test
    void damperArmorProtectionLapsesWhileOverloadedOrVenting() throws Exception {
        CombatEngineAPI engine = TestHost.combat();
        ShipAPI ship = TestHost.ship(TestHost.variant("hull", HullSize.FRIGATE, "Moci_damped_armor"), 0, 0, 0);
        // Overload is set directly on the flux tracker, and one frame runs so the hull mod sees
        // that state before the hit lands.
        ship.getFluxTracker().overloaded = true;
        engine.advance(1f / 60f);
        engine.damage(null, ship, ship.getLocation(), 100f, DamageType.KINETIC, false, null);
        // While overloaded the hit passes in full: 1000 minus 100 leaves 900.
        assertEquals(900f, ship.hitpoints, 1e-3f);
        ship.getFluxTracker().overloaded = false;
        ship.getFluxTracker().increaseFlux(500f, true);
        ship.getFluxTracker().venting = true;
        engine.advance(1f / 60f);
        engine.damage(null, ship, ship.getLocation(), 100f, DamageType.KINETIC, false, null);
        // Venting also lets the whole 100 through, so 900 becomes 800.
        assertEquals(800f, ship.hitpoints, 1e-3f);
        ship.getFluxTracker().venting = false;
        engine.advance(1f / 60f);
        engine.damage(null, ship, ship.getLocation(), 100f, DamageType.KINETIC, false, null);
        // With both flags cleared and one frame run, the same 100 kinetic hit costs only 50,
        // taking 800 to 750.
        assertEquals(750f, ship.hitpoints, 1e-3f);
    }

    @Test
    void damperArmorApplicabilityAndItsReasons() throws Exception {
        TestHost.combat();
        Moci_DamperArmor hullMod = new Moci_DamperArmor();
        // A default frigate variant has a shield, so the hull mod accepts it.
        ShipAPI shielded = TestHost.ship(TestHost.variant("a", HullSize.FRIGATE), 0, 0, 0);
        assertTrue(hullMod.isApplicableToShip(shielded));
        ShipVariantAPI unshielded = TestHost.variant("b", HullSize.FRIGATE);
        // Each rejected ship fails for its own reason: no shield, the shield_shunt hull mod, or
        // frontshield. getUnapplicableReason must return the text matching that reason.
        unshielded.getHullSpec().shieldType = ShieldAPI.ShieldType.NONE;
        ShipAPI bare = TestHost.ship(unshielded, 0, 0, 0);
        assertFalse(hullMod.isApplicableToShip(bare));
        assertEquals("舰船没有护盾", hullMod.getUnapplicableReason(bare));
        ShipAPI shunted = TestHost.ship(TestHost.variant("c", HullSize.FRIGATE, "shield_shunt"), 0, 0, 0);
        assertFalse(hullMod.isApplicableToShip(shunted));
        assertEquals("与护盾分流器冲突", hullMod.getUnapplicableReason(shunted));
        ShipAPI front = TestHost.ship(TestHost.variant("d", HullSize.FRIGATE, "frontshield"), 0, 0, 0);
        assertFalse(hullMod.isApplicableToShip(front));
        assertEquals("与定向护盾生成器冲突", hullMod.getUnapplicableReason(front));
    }

    /**
     * This builds a destroyer with two launchers of one missile spec with max ammo 20, one in an
     * ordinary slot and one in a built-in slot. Both start at 10 rounds, so a test can tell which
     * launcher gets refilled.
     */
    private static ShipAPI missileCarrier(String hullMod) throws Exception {
        WeaponSpecAPI launcher = new WeaponSpecAPI("launcher");
        launcher.type = WeaponAPI.WeaponType.MISSILE;
        launcher.maxAmmo = 20;
        Host.WEAPONS.put("launcher", launcher);
        ShipVariantAPI variant = TestHost.variant("carrier", HullSize.DESTROYER, hullMod);
        WeaponSlotAPI builtIn = new WeaponSlotAPI("BUILT_IN", 0f, 30f);
        builtIn.builtIn = true;
        variant.getHullSpec().slots.add(builtIn);
        variant.addWeapon("WS0001", "launcher");
        variant.addWeapon("BUILT_IN", "launcher");
        ShipAPI carrier = TestHost.ship(variant, 0, 0, 0);
        for (WeaponAPI weapon : carrier.getAllWeapons()) weapon.setAmmo(10);
        return carrier;
    }

    /** The enemy cruiser a missile carrier has just hit. */
    private static ShipAPI hitByMissileCarrier(CombatEngineAPI engine) throws Exception {
        // The projectile names the carrier as its source, so the hit is recorded against the enemy
        // as damage from that carrier.
        ShipAPI carrier = missileCarrier("Moci_MissileReload");
        ShipAPI enemy = TestHost.ship(TestHost.variant("enemy", HullSize.CRUISER), 1, 500, 0);
        engine.damage(new DamagingProjectileAPI(carrier, 50f, DamageType.KINETIC, 5f), enemy, enemy.getLocation(), 50f, DamageType.KINETIC, false, null);
        return enemy;
    }

    @Test
    void missileReloadRefillsLauncherWhenADamagedShipDiesInTime() throws Exception {
        CombatEngineAPI engine = TestHost.combat();
        ShipAPI enemy = hitByMissileCarrier(engine);
        // The carrier is the first ship created in this combat, so it sits at index 0 of getShips.
        ShipAPI carrier = engine.getShips().get(0);
        // 5000 damage destroys the enemy right after the hit, well inside the kill window.
        engine.damage(null, enemy, enemy.getLocation(), 5000f, DamageType.KINETIC, false, null);
        TestHost.run(engine, 1.2f);
        // The refill is 8 rounds, the 40% cruiser share from the tooltip of the launcher's max
        // ammo of 20. That takes the launcher from 10 to 18, while the built-in launcher stays at
        // 10.
        assertEquals(18, weapon(carrier, "WS0001").getAmmo());
        assertEquals(10, weapon(carrier, "BUILT_IN").getAmmo());
        assertEquals(java.util.Collections.singletonList("+8"), engine.floatingTexts);
        // Two more seconds must not add ammo again, so a kill pays out only once.
        TestHost.run(engine, 2f);
        assertEquals(18, weapon(carrier, "WS0001").getAmmo(), "a kill pays out once");
    }

    @Test
    void missileReloadDropsAHitShipAfterTheKillWindow() throws Exception {
        CombatEngineAPI engine = TestHost.combat();
        ShipAPI enemy = hitByMissileCarrier(engine);
        ShipAPI carrier = engine.getShips().get(0);
        // 12.5 s is past the 10 second window named in the tooltip, so the later kill gives no
        // refill and the ammo stays at 10.
        TestHost.run(engine, 12.5f);
        engine.damage(null, enemy, enemy.getLocation(), 5000f, DamageType.KINETIC, false, null);
        TestHost.run(engine, 1.2f);
        assertEquals(10, weapon(carrier, "WS0001").getAmmo());
    }

    @Test
    void missileReloadIsNotForCapitalsAndTabulatesItsShares() throws Exception {
        TestHost.combat();
        Moci_MissileReload hullMod = new Moci_MissileReload();
        assertFalse(hullMod.isApplicableToShip(TestHost.ship(TestHost.variant("c", HullSize.CAPITAL_SHIP), 0, 0, 0)));
        assertTrue(hullMod.isApplicableToShip(TestHost.ship(TestHost.variant("d", HullSize.CRUISER), 0, 0, 0)));
        TooltipMakerAPI tooltip = new TooltipMakerAPI();
        // The tooltip is checked as plain text. It must hold a table of hull size against refill
        // share, 10, 20, 40 and 60 percent from frigate to capital, and the 10 second window.
        hullMod.addPostDescriptionSection(tooltip, HullSize.CRUISER, null, 300f, false);
        assertTrue(tooltip.toString().contains("舰船大小 | 补充比例\n护卫舰 | 10%\n驱逐舰 | 20%\n巡洋舰 | 40%\n主力舰 | 60%\n"), tooltip.toString());
        assertTrue(tooltip.toString().contains("若目标在10秒内被击毁"), tooltip.toString());
    }

    @Test
    void moduleEngineCopiesItsLiveParentsCommandsAndFlameout() throws Exception {
        CombatEngineAPI engine = TestHost.combat();
        final ShipAPI parent = TestHost.ship(TestHost.variant("parent", HullSize.CRUISER), 0, 0, 0);
        ShipAPI module = TestHost.ship(TestHost.variant("module", HullSize.FRIGATE, "Moci_ModuleEngine"), 0, 0, 0);
        // The module is tied to its parent by setting parentStation directly. The anonymous AI
        // makes the parent issue accelerate and turn-left on every frame.
        module.parentStation = parent;
        parent.shipAI = new Host.DefaultShipAI() {
            @Override
            public void advance(float amount) {
                parent.giveCommand(ShipCommand.ACCELERATE, null, 0);
                parent.giveCommand(ShipCommand.TURN_LEFT, null, 0);
            }
        };
        // After one frame the module holds the parent's two commands. Turn-right was never issued,
        // so it must not appear.
        engine.advance(1f / 60f);
        assertTrue(module.commands.contains(ShipCommand.ACCELERATE));
        assertTrue(module.commands.contains(ShipCommand.TURN_LEFT));
        assertFalse(module.commands.contains(ShipCommand.TURN_RIGHT));
        // A flameout set on the parent's engine controller reaches the module after one frame.
        parent.getEngineController().flamedOut = true;
        engine.advance(1f / 60f);
        assertTrue(module.getEngineController().isFlamedOut());

        // Once the parent is dead, the module receives no commands at all.
        parent.alive = false;
        engine.advance(1f / 60f);
        assertTrue(module.commands.isEmpty());
    }

    /**
     * Both omega engine tests share this check. A frigate with one engine slot runs for one second
     * and must then have exactly one advanceable listener and a hard flux dissipation fraction of
     * 1. It must also have at least six layered plugins, and the particle sprite must have
     * rendered.
     */
    private static void assertEngineParticles(String hullMod) throws Exception {
        CombatEngineAPI engine = TestHost.combat();
        ShipVariantAPI variant = TestHost.variant("hull", HullSize.FRIGATE, hullMod);
        variant.getHullSpec().engines.add(new EngineSlotAPI(-20f, 0f, 180f, 10f, 4f));
        ShipAPI ship = TestHost.ship(variant, 0, 0, 0);
        assertEquals(1f, ship.getMutableStats().getHardFluxDissipationFraction().getModifiedValue());
        TestHost.run(engine, 1f);
        assertEquals(1, ship.getListeners(AdvanceableListener.class).size());
        assertTrue(engine.layeredPlugins.size() >= 1 + 5, "about one particle every 0.1-0.2 s");
        assertTrue(Global.getSettings().sprites.get("graphics/fx/Moci_engine_partical.png").renders > 0);
        for (AdvanceableListener listener : ship.getListeners(AdvanceableListener.class)) {
            // The interval is replaced with a zero-length one, so the listener would spawn on the
            // very next frame if it still ran. The dead ship then shows that it does not.
            if (listener instanceof Moci_OmegaEngine_old.Moci_Omega_engine_particallistener) {
                ((Moci_OmegaEngine_old.Moci_Omega_engine_particallistener) listener).interv = new IntervalUtil(0f, 0f);
            }
        }
        ship.alive = false;
        int particles = engine.layeredPlugins.size();
        engine.advance(1f / 60f);
        // Within one frame the dead ship's listener is gone, and the layered plugin count has not
        // grown.
        assertEquals(0, ship.getListeners(AdvanceableListener.class).size());
        assertEquals(particles, engine.layeredPlugins.size(), "a dead ship spawns no more");
        // A ship with the hull mod but no engine slots only has to run half a second without
        // throwing.
        TestHost.ship(TestHost.variant("engineless", HullSize.FRIGATE, hullMod), 0, 0, 0);
        TestHost.run(engine, 0.5f);
    }

    @Test
    void omegaEngineDissipatesHardFluxAndSpawnsEngineParticlesWhileAlive() throws Exception {
        assertEngineParticles("Moci_OmegaEngine");
        // Description parameter 0 reads 100%, the same as the hard flux fraction of 1 checked
        // above.
        assertEquals("100%", new Moci_OmegaEngine().getDescriptionParam(0, HullSize.FRIGATE));
    }

    @Test
    void oldOmegaEngineDoesTheSame() throws Exception {
        assertEngineParticles("Moci_OmegaEngine_old");
    }

    @Test
    void psycommuSystemMakesShipAndModulePassableAndFasterFiringWhileItsSystemIsActive() throws Exception {
        CombatEngineAPI engine = TestHost.combat();
        ShipVariantAPI variant = TestHost.variant("hull", HullSize.CRUISER, "Moci_PsycommuSystem");
        // The system is used at once. The first run checks it while active at 0.5 s, and the
        // second checks it finished by 2 s.
        variant.getHullSpec().system = new ShipSystemSpecAPI("psycommu", 0.2f, 1f, 0.2f, 5f);
        ShipAPI ship = TestHost.ship(variant, 0, 0, 0);
        ShipAPI plainModule = TestHost.ship(TestHost.variant("m1", HullSize.FRIGATE), 0, 0, 0);
        ShipAPI stationModule = TestHost.ship(TestHost.variant("m2", HullSize.FRIGATE), 0, 0, 0);
        // Only the module with a station slot follows the ship's collision class. The plain child
        // module keeps SHIP throughout.
        stationModule.stationSlot = new WeaponSlotAPI("STATION", 0f, 0f);
        ship.childModules.add(plainModule);
        ship.childModules.add(stationModule);
        // A second ship with the same variant shows that each ship switches only its own collision
        // class.
        ShipAPI other = TestHost.ship(variant, 0, 500, 0);
        ship.useSystem();
        other.useSystem();
        TestHost.run(engine, 0.5f);
        assertEquals(CollisionClass.FIGHTER, ship.getCollisionClass());
        assertEquals(CollisionClass.FIGHTER, other.getCollisionClass(), "each ship switches its own");
        assertEquals(CollisionClass.FIGHTER, stationModule.getCollisionClass());
        assertEquals(CollisionClass.SHIP, plainModule.getCollisionClass());
        // While the system is active, energy weapon flux cost is halved, ballistic rate of fire is
        // 1.5 times, and at least 20 particles have been spawned.
        assertEquals(0.5f, ship.getMutableStats().getEnergyWeaponFluxCostMod().getModifiedValue());
        assertEquals(1.5f, ship.getMutableStats().getBallisticRoFMult().getModifiedValue());
        assertTrue(engine.particles >= 20);
        // After the system ends, every collision class is back to SHIP and the energy rate of fire
        // multiplier is back to 1.
        TestHost.run(engine, 1.5f);
        assertEquals(CollisionClass.SHIP, ship.getCollisionClass());
        assertEquals(CollisionClass.SHIP, stationModule.getCollisionClass());
        assertEquals(CollisionClass.SHIP, other.getCollisionClass());
        assertEquals(1f, ship.getMutableStats().getEnergyRoFMult().getModifiedValue());
    }

    private static ShipVariantAPI tpcVariant(String weapon, String... hullMods) {
        ShipVariantAPI variant = TestHost.variant("tpc", HullSize.CRUISER, hullMods);
        // This fills WS0018 through WS0022, the five slots the swap acts on, with the given
        // weapon.
        for (int slot = 18; slot <= 22; slot++) variant.addWeapon("WS00" + slot, weapon);
        return variant;
    }

    @Test
    void tpcWeaponSwapMovesFiveSlotsToTheNextWeaponOnce() throws Exception {
        TestHost.combat();
        // The cannon moves on to the shotgun in all five slots, and the variant gains the shotgun
        // mode hull mod.
        ShipVariantAPI cannon = tpcVariant("Moci_tpc_cannon", "Moci_TpcWeaponSwap");
        ShipAPI ship = TestHost.ship(cannon, 0, 0, 0);
        assertTrue(cannon.hasHullMod("Moci_tpc_mode_shotgun"));
        assertEquals(5, ship.getAllWeapons().stream().filter(w -> w.getId().equals("Moci_tpc_shotgun")).count());
        // Building a second ship from the same variant must not swap again, because the mode hull
        // mod now on the variant keeps the shotgun.
        TestHost.ship(cannon, 0, 0, 0);
        assertEquals("Moci_tpc_shotgun", cannon.getWeaponId("WS0022"), "a mode hullmod on the variant keeps it");

        // The flamer moves on to the cannon, and the variant gains the cannon mode hull mod.
        ShipVariantAPI flamer = tpcVariant("Moci_tpc_flamer", "Moci_TpcWeaponSwap");
        TestHost.ship(flamer, 0, 0, 0);
        assertEquals("Moci_tpc_cannon", flamer.getWeaponId("WS0018"));
        assertTrue(flamer.hasHullMod("Moci_tpc_mode_cannon"));
    }

    @Test
    void tpcWeaponSwapClearsThePlayersSwapWeaponsOnTheRefitScreen() throws Exception {
        TestHost.combat();
        // The player's cargo holds a swap weapon stack, another weapon's stack and a stack with no
        // weapon spec.
        List<CargoStackAPI> cargo = Global.getSector().getPlayerFleet().getCargo().stacks;
        CargoStackAPI other = new CargoStackAPI(new WeaponSpecAPI("heavy_mg"), 2);
        cargo.add(new CargoStackAPI(new WeaponSpecAPI("Moci_tpc_flamer"), 5));
        cargo.add(other);
        cargo.add(new CargoStackAPI(null, 100));
        // A ship with owner 0 leaves the cargo untouched.
        TestHost.ship(tpcVariant("Moci_tpc_cannon", "Moci_TpcWeaponSwap"), 0, 0, 0);
        assertEquals(3, cargo.size(), "a ship in combat leaves the cargo alone");
        // A ship with owner -1 removes one stack, leaving two, and the other weapon's stack
        // survives.
        TestHost.ship(tpcVariant("Moci_tpc_cannon", "Moci_TpcWeaponSwap"), -1, 0, 0);
        assertEquals(2, cargo.size());
        assertTrue(cargo.contains(other));
    }

    @Test
    void testHullmodExplodesAroundItsShipEverySecondAndLogsItsHull() throws Exception {
        CombatEngineAPI engine = TestHost.combat();
        StringWriter log = new StringWriter();
        // An appender on the hull mod's logger captures its output, so the test can find the hull
        // id in it.
        Logger.getLogger(Moci_test.class).addAppender(new WriterAppender(new SimpleLayout(), log));
        ShipVariantAPI variant = TestHost.variant("test_hull", HullSize.CAPITAL_SHIP, "Moci_test");
        variant.getHullSpec().hitpoints = 20000f;
        ShipAPI ship = TestHost.ship(variant, 0, 0, 0);
        // The second ship with the hull mod sits at x 200 and the enemy at x 100, so the enemy is
        // 100 units from each exploding ship.
        TestHost.ship(variant, 0, 200, 0);
        ShipAPI near = TestHost.ship(TestHost.variant("near", HullSize.CAPITAL_SHIP), 1, 100, 0);
        near.hitpoints = 20000f;
        assertTrue(log.toString().contains("test_hull"));
        // At 0.6 s neither ship has reached its first second, so the enemy is still untouched.
        TestHost.run(engine, 0.6f);
        assertEquals(20000f, near.hitpoints, "each ship counts its own second");
        TestHost.run(engine, 0.45f);
        // Each blast is expected to deal 4000 - 2000 * 25 / 75, which is about 3333.3.
        float blast = 4000f - 2000f * 25f / 75f;
        assertEquals(20000f, ship.hitpoints, "its own blast spares it");
        // By about 1.05 s each ship has exploded once, so the enemy has taken two blasts.
        assertEquals(20000f - 2f * blast, near.hitpoints, 1e-1f);
        TestHost.run(engine, 1.05f);
        // At about 2.1 s each ship has exploded twice, for four blasts in all.
        assertEquals(20000f - 4f * blast, near.hitpoints, 1e-1f);
    }
}
