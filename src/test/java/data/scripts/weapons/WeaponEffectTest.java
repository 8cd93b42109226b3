/*
 * Drives weapon effects frame by frame in the combat host: the melee axe beam, the RX-93 beam
 * ticks, the warp beam pull, and the self-firing dash weapon. `mount` registers a weapon spec and
 * mounts it alone on a destroyer. `beam` adds a beam to the engine that reports a hit on its
 * target every frame, and `enemy` places an enemy cruiser of a chosen mass. Effects run only
 * through `engine.advance` or `TestHost.run`, so every check follows a span of simulated time.
 */
package data.scripts.weapons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;

import data.TestHost;

import host.Host;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class WeaponEffectTest {

    /**
     * The spec is registered by id before it is added to the variant so the variant can resolve
     * it; the slot faces 0 degrees with the given arc, and the result is the ship's only weapon.
     */
    private static WeaponAPI mount(String slotId, float slotArc, WeaponSpecAPI spec, float x) throws Exception {
        Host.WEAPONS.put(spec.getWeaponId(), spec);
        ShipVariantAPI variant = TestHost.variant("hull", HullSize.DESTROYER);
        variant.getHullSpec().slots.add(new WeaponSlotAPI(slotId, 0f, slotArc));
        variant.addWeapon(slotId, spec.getWeaponId());
        return TestHost.ship(variant, 0, x, 0).getAllWeapons().get(0);
    }

    private static BeamAPI beam(CombatEngineAPI engine, WeaponAPI weapon, ShipAPI target) {
        BeamAPI beam = new BeamAPI(weapon);
        beam.getFrom().set(weapon.getShip().getLocation());
        // The beam ends at the target's near edge: its x position minus its collision radius.
        beam.getTo().set(target.getLocation().x - target.getCollisionRadius(), target.getLocation().y);
        beam.damageTarget = target;
        // With this flag set the beam counts as hitting every frame until a test clears it.
        beam.didDamageThisFrame = true;
        engine.beams.add(beam);
        return beam;
    }

    /**
     * Enemies are cruisers on side 1 placed on the x axis; the mass is set on the hull spec before
     * spawning, so it applies from the start.
     */
    private static ShipAPI enemy(float x, float mass) throws Exception {
        ShipVariantAPI variant = TestHost.variant("enemy", HullSize.CRUISER);
        variant.getHullSpec().mass = mass;
        return TestHost.ship(variant, 1, x, 0);
    }

    @Test
    void axeHitsEachTargetOnceSwingsItsArmAndShocksOnTheFirstStrongHit() throws Exception {
        CombatEngineAPI engine = TestHost.combat();
        WeaponSpecAPI axe = new WeaponSpecAPI("axe");
        axe.beamEffect = "data.scripts.weapons.Moci_Axe_BeamEffect";
        axe.burstDuration = 1.5f;
        axe.damageType = DamageType.KINETIC;
        WeaponAPI weapon = mount("ARM_L_SOURCE", 60f, axe, 0f);
        ShipAPI target = enemy(200f, 1000f);
        // A +50% bonus on energy weapon damage is added to a kinetic axe.
        weapon.getShip().getMutableStats().getEnergyWeaponDamageMult().modifyPercent("test", 50f);
        BeamAPI beam = beam(engine, weapon, target);
        // 30 forced frames at 1/60 s keep the axe swinging for 0.5 s of its 1.5 s burst.
        for (int frame = 0; frame < 30; frame++) {
            weapon.setForceFireOneFrame(true);
            engine.advance(1f / 60f);
        }
        // The beam touches the target on all 30 frames, yet the loss is a single 225.
        assertEquals(1000f - 225f, target.hitpoints, 1e-3f);
        // The beam's own damage is set to zero, so the engine adds no regular beam damage on top
        // of the effect's hit.
        assertEquals(0f, beam.getDamage().getDamage());
        // The arm has swept away from 0 but is still inside the ±30 degrees of the 60-degree slot.
        assertTrue(weapon.getCurrAngle() > -30f && weapon.getCurrAngle() < 30f, "mid-swing across the 60 degree arc");
        assertNotEquals(0f, weapon.getCurrAngle());
        // The shock effect is drawn once, on the first strong hit, and its sound plays exactly
        // once.
        assertEquals(1, Global.getSettings().sprites.get("graphics/fx/MBS_explosion_1.png").renders);
        assertEquals(Collections.singletonList("Moci_BeamShot"), Global.getSoundPlayer().played);
    }

    @Test
    void rx93BeamAddsAnExplosiveTickEveryQuarterSecondOnABrightBeam() throws Exception {
        CombatEngineAPI engine = TestHost.combat();
        WeaponSpecAPI rifle = new WeaponSpecAPI("rifle");
        rifle.beamEffect = "data.scripts.weapons.Moci_RX_93_BeamEffect";
        // Each tick deals 10% of the 500 damage, 50 points; four ticks per second give 3 to 5
        // ticks in one second, depending on frame timing.
        rifle.damage = 500f;
        WeaponAPI weapon = mount("WS0001", 30f, rifle, 0f);
        ShipAPI target = enemy(300f, 1000f);
        BeamAPI beam = beam(engine, weapon, target);
        TestHost.run(engine, 1f);
        float taken = 1000f - target.hitpoints;
        assertTrue(taken >= 150f && taken <= 250f, "three to five ticks of 50: " + taken);
        assertTrue(engine.particles >= 6);

        // At brightness 0.1 the beam counts as dim, and no ticks land in the next second.
        beam.brightness = 0.1f;
        float before = target.hitpoints;
        TestHost.run(engine, 1f);
        assertEquals(before, target.hitpoints);
    }

    @Test
    void warpBeamPullsLightTargetsInDampsCloseOnesAndSlowsTheFiringShip() throws Exception {
        CombatEngineAPI engine = TestHost.combat();
        WeaponSpecAPI warp = new WeaponSpecAPI("warp");
        warp.beamEffect = "data.scripts.weapons.Moci_WarpBeamEffect";
        WeaponAPI weapon = mount("WS0001", 30f, warp, 0f);
        ShipAPI source = weapon.getShip();
        // A 500-mass target 1000 units away is pulled back toward the firing ship at the origin.
        ShipAPI light = enemy(1000f, 500f);
        BeamAPI beam = beam(engine, weapon, light);
        engine.advance(1f / 60f);
        assertTrue(light.getVelocity().x < -10f, "pulled toward the firing ship: " + light.getVelocity());
        // While firing, the ship is slowed from 100 to 90.
        assertEquals(90f, source.getMaxSpeed(), 1e-3f);

        ShipAPI heavy = enemy(1000f, 2000f);
        beam.damageTarget = heavy;
        // The beam end moves with each new target, so the pull is measured against that target's
        // position.
        beam.getTo().set(950f, 0f);
        engine.advance(1f / 60f);
        assertEquals(0f, heavy.getVelocity().x, "twice the firing ship's mass or more is not pulled");

        ShipAPI module = enemy(1000f, 500f);
        // The parent is flagged as a station, and that alone keeps its module from being pulled.
        module.parentStation = enemy(1200f, 500f);
        module.parentStation.station = true;
        beam.damageTarget = module;
        engine.advance(1f / 60f);
        assertEquals(0f, module.getVelocity().x, "a station's module is not pulled");

        ShipAPI close = enemy(100f, 500f);
        // A close target already closing at 200 is damped inside the safe distance until its
        // velocity is exactly zero.
        close.getVelocity().set(-200f, 0f);
        beam.damageTarget = close;
        beam.getTo().set(50f, 0f);
        TestHost.run(engine, 0.5f);
        assertEquals(0f, close.getVelocity().length(), "damped to a stop inside the safe distance");

        // Once the beam stops hitting, the slow wears off within 2.1 s and max speed returns to
        // 100.
        beam.didDamageThisFrame = false;
        TestHost.run(engine, 2.1f);
        assertEquals(100f, source.getMaxSpeed(), 1e-3f);
    }

    /**
     * The id `Moci_Weapon1` makes the plugin give this weapon its autofire AI; it charges for 0.2
     * s, dashes for 0.5 s, cools down for 2 s and reaches 300 units.
     */
    private static WeaponAPI dashShip(CombatEngineAPI engine) throws Exception {
        WeaponSpecAPI dash = new WeaponSpecAPI("Moci_Weapon1");
        dash.everyFrameEffect = "data.scripts.weapons.Moci_Weapon1Effect";
        dash.chargeup = 0.2f;
        dash.burstDuration = 0.5f;
        dash.cooldown = 2f;
        dash.range = 300f;
        return mount("WS0001", 30f, dash, 0f);
    }

    @Test
    void dashWeaponFiresByItselfDashesThroughTheEnemyAndDetonatesItsMark() throws Exception {
        CombatEngineAPI engine = TestHost.combat();
        WeaponAPI weapon = dashShip(engine);
        ShipAPI ship = weapon.getShip();
        ShipAPI target = enemy(5000f, 1000f);
        // A +300% energy damage bonus on the dashing ship.
        ship.getMutableStats().getEnergyWeaponDamageMult().modifyPercent("test", 300f);
        engine.advance(1f / 60f);
        assertFalse(weapon.isFiring(), "no enemy in range");

        // Moving the target to 150 units ahead puts it in range; after 0.3 s the 0.2 s charge-up
        // is over and the dash is running.
        target.getLocation().set(150f, 0f);
        TestHost.run(engine, 0.3f);
        assertTrue(weapon.isFiring());
        assertEquals(CollisionClass.NONE, ship.getCollisionClass());
        // During the dash the ship stops colliding, its max speed is raised to 700, it fades out
        // and it moves forward faster than 100.
        assertEquals(700f, ship.getMaxSpeed(), 1e-3f);
        assertTrue(ship.extraAlphaMult2 < 1f);
        assertTrue(ship.getVelocity().x > 100f);

        TestHost.run(engine, 0.5f);
        assertFalse(weapon.isFiring());
        // A cooldown of more than 1.5 of its 2 s left means the burst ran its full length past the
        // enemy before the cooldown began.
        assertTrue(weapon.getCooldownRemaining() > 1.5f, "the whole burst ran on past the enemy, then the cooldown began");
        assertEquals(CollisionClass.SHIP, ship.getCollisionClass());
        // Detonating the mark costs the target 200 and fires one EMP arc, while the dashing ship
        // takes no damage.
        assertEquals(1000f - 200f, target.hitpoints, 1e-3f);
        assertEquals(1000f, ship.hitpoints);
        assertEquals(1, engine.empArcs);
        // Speed is clamped back to the normal 100 and the fade is undone.
        assertTrue(ship.getVelocity().length() <= 100f + 1e-3f, "clamped back to its max speed");
        assertEquals(1f, ship.extraAlphaMult2);
    }

    @Test
    void dashWeaponHoldsFireForEnemiesBehindOrOutOfRange() throws Exception {
        CombatEngineAPI engine = TestHost.combat();
        WeaponAPI weapon = dashShip(engine);
        // An enemy 100 units behind is never fired at, and neither is one at 301, just past the
        // 300 range.
        ShipAPI behind = enemy(-100f, 1000f);
        TestHost.run(engine, 0.5f);
        assertFalse(weapon.isFiring());
        behind.getLocation().set(301f, 0f);
        TestHost.run(engine, 0.5f);
        assertFalse(weapon.isFiring());
    }
}
