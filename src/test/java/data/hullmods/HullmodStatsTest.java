/*
 * Checks what each hull mod does to ship stats, damage, AI personality, engine flames and tooltips
 * inside the scripted combat host. Each test builds a ship through the `ship` helper or `TestHost`
 * directly, lets the engine run frames or applies damage, and reads the resulting stats.
 * `explosion` builds blast specs whose radius either matches a ship's death-explosion radius or
 * does not. `simulators` counts the engine-flame plugins left in the engine. Every test starts a
 * fresh engine with `TestHost.combat()` before spawning ships.
 */
package data.hullmods;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.EngineSlotAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.loading.DamagingExplosionSpec;
import com.fs.starfarer.api.loading.ShipSystemSpecAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import data.TestHost;
import data.scripts.weapons.render.Moci_Kratogen_EngineSimulator;

import host.Host;

import org.junit.jupiter.api.Test;

class HullmodStatsTest {

    /**
     * The other mods go into the variant before the tested mod, so a mod that reacts to other
     * mods, such as stripping incompatible ones or needing safety overrides, finds them already
     * present; the ship spawns for side 0 at (0, 0).
     */
    private static ShipAPI ship(String hullMod, HullSize size, String... otherMods) throws Exception {
        ShipVariantAPI variant = TestHost.variant("hull", size, otherMods);
        variant.addMod(hullMod);
        return TestHost.ship(variant, 0, 0, 0);
    }

    @Test
    void adaptiveWeaponSystemActsOnlyWithSafetyOverridesAndPutsThePersonalityBack() throws Exception {
        CombatEngineAPI engine = TestHost.combat();
        Moci_AdaptiveWeaponSystem hullMod = new Moci_AdaptiveWeaponSystem();
        ShipAPI ship = ship("Moci_AdaptiveWeaponSystem", HullSize.CRUISER, "safetyoverrides");
        // Seeds a known personality so the test can prove the mod restores this exact value rather
        // than clearing it.
        ship.getShipAI().getConfig().personalityOverride = "steady";
        // With safety overrides present the stats are set as soon as the ship exists: a range
        // threshold of 150 and a 1.5 multiplier on CR loss per second.
        assertEquals(150f, ship.getMutableStats().getWeaponRangeThreshold().getModifiedValue());
        assertEquals(1.5f, ship.getMutableStats().getCRLossPerSecondPercent().computeMultMod(), 1e-6f);

        // The personality switch happens in per-frame logic, so frames must run before it shows.
        TestHost.run(engine, 0.1f);
        assertEquals("reckless", ship.getShipAI().getConfig().personalityOverride);
        // Removing safety overrides mid-battle must hand back the personality that was there
        // before, which is "steady", not null.
        ship.getVariant().removeMod("safetyoverrides");
        TestHost.run(engine, 0.1f);
        assertEquals("steady", ship.getShipAI().getConfig().personalityOverride);

        // A second ship without safety overrides gets no range threshold and keeps its null
        // personality.
        ShipAPI plain = ship("Moci_AdaptiveWeaponSystem", HullSize.CRUISER);
        TestHost.run(engine, 0.1f);
        assertEquals(0f, plain.getMutableStats().getWeaponRangeThreshold().getModifiedValue());
        assertNull(plain.getShipAI().getConfig().personalityOverride);

        TooltipMakerAPI tooltip = new TooltipMakerAPI();
        hullMod.addPostDescriptionSection(tooltip, HullSize.CRUISER, ship, 400f, false);
        // The tooltip is passed as the failure message so a mismatch shows the whole generated
        // text.
        assertTrue(tooltip.toString().contains("武器射程阈值从 450 提升至 600"), tooltip.toString());
    }

    @Test
    void antiBeamCoatingCutsBeamDamageToAFifthAndCorona() throws Exception {
        CombatEngineAPI engine = TestHost.combat();
        Moci_AntiBeamCoating hullMod = new Moci_AntiBeamCoating();
        ShipAPI ship = ship("Moci_AntiBeamCoating", HullSize.CRUISER);
        // The attacker is an enemy at x = 500 carrying one laser, and the beam is built from that
        // weapon so the hit counts as beam damage.
        ShipVariantAPI armed = TestHost.variant("attacker", HullSize.CRUISER);
        armed.addWeapon("WS0001", "laser");
        BeamAPI beam = new BeamAPI(TestHost.ship(armed, 1, 500, 0).getAllWeapons().get(0));
        // A 100-point beam hit on hull costs only 20, so 1000 falls to 980 and beam damage is cut
        // to a fifth.
        engine.damage(beam, ship, ship.getLocation(), 100f, DamageType.ENERGY, false, null);
        assertEquals(980f, ship.hitpoints, 1e-3f);
        // With the shield flag set the same hit becomes flux instead: 100 × 0.2 = 20.
        engine.damage(beam, ship, ship.getLocation(), 100f, DamageType.ENERGY, true, null);
        assertEquals(20f, ship.getFluxTracker().getCurrFlux(), 1e-3f);
        assertEquals(0f, ship.getMutableStats().getDynamic().getStat("corona_resistance").getModifiedValue());
        // The first description value is the reduction, 1 − 0.2, printed with one decimal place.
        assertEquals("80.0%", hullMod.getDescriptionParam(0, HullSize.CRUISER));
    }

    @Test
    void antiBeamCoatingModuleSetsModuleStatsAndZeroesShipExplosions() throws Exception {
        CombatEngineAPI engine = TestHost.combat();
        Moci_AntiBeamCoating_Module hullMod = new Moci_AntiBeamCoating_Module();
        ShipAPI ship = ship("Moci_AntiBeamCoating_Module", HullSize.DESTROYER);
        MutableShipStatsAPI stats = ship.getMutableStats();
        // The module stats come from the mod alone, with no parent station set yet.
        assertEquals(100f, stats.getDynamic().getStat("module_detach_chance_mult").getFlatMod());
        assertEquals(0f, stats.getDynamic().getStat("explosion_damage_mult").getModifiedValue());
        assertEquals(0f, stats.getEmpDamageTakenMult().getModifiedValue());
        assertEquals(0.1f, stats.getSensorProfile().getModifiedValue(), 1e-6f);
        assertEquals(0.2f, stats.getBeamDamageTakenMult().getModifiedValue(), 1e-6f);
        // The three description values are 1 minus the multipliers checked above: EMP 0 gives
        // 100%, beam 0.2 gives 80% and sensor profile 0.1 gives 90%.
        assertEquals("100%", hullMod.getDescriptionParam(0, HullSize.DESTROYER));
        assertEquals("80%", hullMod.getDescriptionParam(1, HullSize.DESTROYER));
        assertEquals("90%", hullMod.getDescriptionParam(2, HullSize.DESTROYER));

        // The exploding ship is an enemy 100 units away, close enough for the blast to reach.
        ShipAPI dying = TestHost.ship(TestHost.variant("other", HullSize.CRUISER), 1, 100, 0);
        // A blast of exactly the dying ship's death-explosion radius counts as a ship explosion,
        // so it does nothing here.
        engine.spawnDamagingExplosion(explosion(DamagingExplosionSpec.getShipExplosionRadius(dying)), dying, dying.getLocation());
        assertEquals(1000f, ship.hitpoints);
        // A 150-radius blast from the same ship is not a death explosion, and this ship has no
        // parent station, so the blast still does damage.
        engine.spawnDamagingExplosion(explosion(150f), dying, dying.getLocation());
        assertTrue(ship.hitpoints < 1000f, "any other explosion still hurts a ship that is not a module");
    }

    @Test
    void antiBeamCoatingModuleTakesASizedProjectileAsADirectHitOfItsOwnDamage() throws Exception {
        CombatEngineAPI engine = TestHost.combat();
        ShipAPI module = ship("Moci_AntiBeamCoating_Module", HullSize.DESTROYER);
        // Giving the ship a parent station is what makes it a module for the damage listener.
        module.parentStation = TestHost.ship(TestHost.variant("parent", HullSize.CRUISER), 0, 0, 0);
        ShipAPI enemy = TestHost.ship(TestHost.variant("enemy", HullSize.CRUISER), 1, 500, 0);
        DamagingProjectileAPI shell = new DamagingProjectileAPI(enemy, 100f, DamageType.KINETIC, 5f);
        // The call passes 300 damage, but the module loses 100, the shell's own damage, so the hit
        // is sized from the projectile and not from the amount passed.
        engine.damage(shell, module, module.getLocation(), 300f, DamageType.KINETIC, false, null);
        assertEquals(900f, module.hitpoints, 1e-3f);
        // Even with a parent station set, the enemy's death blast at the module's position still
        // does nothing.
        engine.spawnDamagingExplosion(explosion(DamagingExplosionSpec.getShipExplosionRadius(enemy)), enemy, module.getLocation());
        assertEquals(900f, module.hitpoints, 1e-3f, "a death explosion stays zeroed on a module");
    }

    /**
     * Only the radius changes between calls; the core radius is half of it, so one value makes
     * either a match or a miss against a ship's death-explosion radius.
     */
    private static DamagingExplosionSpec explosion(float radius) {
        return new DamagingExplosionSpec(0.1f, radius, radius / 2f, 400f, 200f, null, null, 1f, 1f, 1f, 1, null, null);
    }

    @Test
    void mobileSuitsIdCardSetsStatsStripsIncompatibleModsAndBoostsAtZeroFlux() throws Exception {
        CombatEngineAPI engine = TestHost.combat();
        Moci_MobileSuitsIDcard hullMod = new Moci_MobileSuitsIDcard();
        // The two extra mods are already on the variant when the ID card is added, so the asserts
        // below show the card removing them.
        ShipAPI ship = ship("Moci_MobileSuitsIDcard", HullSize.FRIGATE, "converted_hangar", "pointdefenseai");
        MutableShipStatsAPI stats = ship.getMutableStats();
        assertFalse(ship.getVariant().hasHullMod("converted_hangar"));
        assertFalse(ship.getVariant().hasHullMod("pointdefenseai"));
        // The engine health bonus is a +200 percent modifier, not a flat or multiplied one.
        assertEquals(200f, stats.getEngineHealthBonus().getPercentMod());
        assertEquals(0.1f, stats.getSensorProfile().getModifiedValue(), 1e-6f);
        assertEquals(0.5f, stats.getCombatEngineRepairTimeMult().getModifiedValue(), 1e-6f);
        assertEquals(0.5f, stats.getOverloadTimeMod().getModifiedValue(), 1e-6f);

        // `engineBoostActive` stands in for the zero-flux speed boost; the mod raises max speed
        // from 100 to 150 only while it is set and drops back to 100 on the next frame after it
        // clears.
        ship.getFluxTracker().engineBoostActive = true;
        engine.advance(1f / 60f);
        assertEquals(150f, ship.getMaxSpeed(), 1e-3f);
        ship.getFluxTracker().engineBoostActive = false;
        engine.advance(1f / 60f);
        assertEquals(100f, ship.getMaxSpeed(), 1e-3f);

        // With safety overrides installed the card adds nothing on top of the zero-flux boost, so
        // max speed stays at 100.
        ShipAPI overridden = ship("Moci_MobileSuitsIDcard", HullSize.DESTROYER, "safetyoverrides");
        overridden.getFluxTracker().engineBoostActive = true;
        engine.advance(1f / 60f);
        assertEquals(100f, overridden.getMaxSpeed(), 1e-3f);

        TooltipMakerAPI tooltip = new TooltipMakerAPI();
        hullMod.addPostDescriptionSection(tooltip, HullSize.FRIGATE, ship, 400f, false);
        // The tooltip line carries the 90% signal reduction that follows from the 0.1 sensor
        // profile set above.
        assertTrue(tooltip.toString().contains("信号半径减少 90% 。"), tooltip.toString());
        assertFalse(hullMod.shouldAddDescriptionToTooltip(HullSize.FRIGATE, ship, false));
    }

    @Test
    void mobileSuitsListenerZeroesShipExplosionsAndTouchingKineticCollisionsOnly() throws Exception {
        CombatEngineAPI engine = TestHost.combat();
        ShipAPI ship = ship("Moci_MobileSuitsIDcard", HullSize.FRIGATE);
        // The other ship sits 90 units away, which counts as touching for the collision rule.
        ShipAPI other = TestHost.ship(TestHost.variant("other", HullSize.CRUISER), 1, 90, 0);
        // First the other ship's death blast, then its kinetic ramming damage: both are cancelled,
        // so hitpoints stay at 1000.
        engine.spawnDamagingExplosion(explosion(DamagingExplosionSpec.getShipExplosionRadius(other)), other, other.getLocation());
        engine.damage(other, ship, ship.getLocation(), 100f, DamageType.KINETIC, false, null);
        assertEquals(1000f, ship.hitpoints);
        // Energy damage from the same touching ship is not a collision, so the full 100 lands.
        engine.damage(other, ship, ship.getLocation(), 100f, DamageType.ENERGY, false, null);
        assertEquals(900f, ship.hitpoints, 1e-3f);
        // At 101 units the source no longer counts as touching, so kinetic damage from it lands
        // too, 900 to 800.
        other.getLocation().set(101f, 0f);
        engine.damage(other, ship, ship.getLocation(), 100f, DamageType.KINETIC, false, null);
        assertEquals(800f, ship.hitpoints, 1e-3f);
    }

    @Test
    void mobileSuitsIdCardAddsOneEngineFlamePerEngineOnceThatGrowsWhenAccelerating() throws Exception {
        CombatEngineAPI engine = TestHost.combat();
        // The mod is on the variant from the start, but the engine slots are added before the ship
        // spawns, so the mod sees two engines.
        ShipVariantAPI variant = TestHost.variant("hull", HullSize.FRIGATE, "Moci_MobileSuitsIDcard");
        variant.getHullSpec().engines.add(new EngineSlotAPI(-20f, 5f, 180f, 10f, 4f));
        variant.getHullSpec().engines.add(new EngineSlotAPI(-20f, -5f, 180f, 10f, 4f));
        final ShipAPI ship = TestHost.ship(variant, 0, 0, 0);
        TestHost.run(engine, 0.1f);
        // Many frames run in 0.1 s, yet there are still exactly two simulators, one per engine,
        // added only once.
        assertEquals(2, simulators(engine));
        // All flames share one sprite, so its height after a frame is the size last drawn; when
        // idle it is half of the 10 × 4 product taken from the slot values, giving 20.
        float idle = Global.getSettings().sprites.get("graphics/fx/MBSglowOutline.png").height;
        assertEquals(10f * 4f * 0.5f, idle, 1e-3f);

        // Swaps in an AI that orders full acceleration every frame, which grows the flame to the
        // full 40.
        ship.shipAI = new Host.DefaultShipAI() {
            @Override
            public void advance(float amount) {
                ship.giveCommand(ShipCommand.ACCELERATE, null, 0);
            }
        };
        engine.advance(1f / 60f);
        assertEquals(10f * 4f, Global.getSettings().sprites.get("graphics/fx/MBSglowOutline.png").height, 1e-3f);

        // A flamed-out engine draws no flame, so the height drops to 0.
        ship.getEngineController().flamedOut = true;
        engine.advance(1f / 60f);
        assertEquals(0f, Global.getSettings().sprites.get("graphics/fx/MBSglowOutline.png").height);
        // After the ship dies, the simulators take themselves out of the engine's layered plugins
        // within one frame.
        ship.alive = false;
        engine.advance(1f / 60f);
        assertEquals(0, simulators(engine));
    }

    /**
     * Counts only the engine-flame plugins, so other layered plugins in the engine do not affect
     * the result.
     */
    private static long simulators(CombatEngineAPI engine) {
        return engine.layeredPlugins.stream().filter(p -> p instanceof Moci_Kratogen_EngineSimulator).count();
    }

    @Test
    void rx93HwsSetsItsMultipliersAndShowsThem() throws Exception {
        CombatEngineAPI engine = TestHost.combat();
        Moci_RX93_HWS hullMod = new Moci_RX93_HWS();
        ShipAPI ship = ship("Moci_RX93_HWS", HullSize.CRUISER);
        MutableShipStatsAPI stats = ship.getMutableStats();
        // A 100-point kinetic shield hit becomes 90 flux, so the mod cuts shield damage by 10%.
        engine.damage(null, ship, ship.getLocation(), 100f, DamageType.KINETIC, true, null);
        assertEquals(90f, ship.getFluxTracker().getCurrFlux(), 1e-3f);
        assertEquals(0.5f, stats.getWeaponDamageTakenMult().getModifiedValue(), 1e-6f);
        // These modifiers apply to the host's base values: speed 100 × 0.8 = 80 and flux capacity
        // 1000 × 1.1 = 1100.
        assertEquals(80f, stats.getMaxSpeed().getModifiedValue(), 1e-3f);
        assertEquals(0.9f, stats.getMaxTurnRate().getModifiedValue(), 1e-6f);
        assertEquals(1100f, stats.getFluxCapacity().getModifiedValue(), 1e-2f);
        assertEquals(1.3f, stats.getCombatEngineRepairTimeMult().getModifiedValue(), 1e-6f);
        assertEquals("50%", hullMod.getDescriptionParam(0, HullSize.CRUISER));
        assertEquals("10%", hullMod.getDescriptionParam(4, HullSize.CRUISER));
        assertEquals("30%", hullMod.getDescriptionParam(6, HullSize.CRUISER));
        // Index 7 returns null, so the description values run from 0 to 6.
        assertNull(hullMod.getDescriptionParam(7, HullSize.CRUISER));
    }

    @Test
    void signalDistortionAmplifierHalvesCooldownAndRefundsActivationFlux() throws Exception {
        CombatEngineAPI engine = TestHost.combat();
        ShipVariantAPI variant = TestHost.variant("hull", HullSize.CRUISER, "Moci_SignalDistortionAmplifier");
        // The last value, 10, is the cooldown that the mod halves to the roughly 5 seconds checked
        // at the end.
        variant.getHullSpec().system = new ShipSystemSpecAPI("any", 0.5f, 0.5f, 0.5f, 10f);
        variant.getHullSpec().system.fluxCost = 500f;
        ShipAPI ship = TestHost.ship(variant, 0, 0, 0);
        // The system range bonus is a +200 percent modifier.
        assertEquals(200f, ship.getMutableStats().getSystemRangeBonus().getPercentMod());

        engine.advance(1f / 60f);
        // Using the system charges its full 500 flux at once; on the next frame the mod refunds
        // all but 1%, leaving 5.
        ship.useSystem();
        assertEquals(500f, ship.getFluxTracker().getCurrFlux(), 1e-3f);
        engine.advance(1f / 60f);
        assertEquals(5f, ship.getFluxTracker().getCurrFlux(), 1e-3f);
        // 1.6 s covers the three 0.5 s phases before the cooldown starts, so the system is cooling
        // down with about 5 s left.
        TestHost.run(engine, 1.6f);
        assertTrue(ship.getSystem().isCoolingDown());
        assertEquals(5f, ship.getSystem().getCooldownRemaining(), 0.2f);
    }

    @Test
    void tpcSwaperCycleSortsLast() {
        Moci_TpcSwaperCycle hullMod = new Moci_TpcSwaperCycle();
        // A sort order of 2999 and category index 3 place this mod last in the display.
        assertEquals(2999, hullMod.getDisplaySortOrder());
        assertEquals(3, hullMod.getDisplayCategoryIndex());
    }
}
