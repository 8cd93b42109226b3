/*
 * Checks what the mod plugin sets up when the combat host starts: it reads the shader light and
 * texture data, loads the tail textures, sets a memory flag depending on whether another mod is
 * enabled, assigns AIs to shield-module hulls and to the dash weapon, and draws a segmented tail.
 * The last test runs the bundled example battle from start to end and checks its printed summary.
 * Each test calls `TestHost.combat()` first, and that call is what runs the plugin's loading
 * hooks.
 */
package data.scripts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;

import data.TestHost;
import data.scripts.weapons.ai.Moci_Weapon1AI;
import data.scripts.weapons.ai.Moci_shieldModuleAI;

import host.Example;
import host.Host;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.dark.shaders.light.LightData;
import org.dark.shaders.util.ShaderLib;
import org.dark.shaders.util.TextureData;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;

class ModPluginTest {
    /**
     * The tail sprites share this path, with "s", "m" and "l" added for the small, medium and
     * large segments.
     */
    private static final String TAIL = "graphics/ships/Mobile_Suit/Moci_ReinWeissRitter/tail/ReinWeissRitter_tail_";

    @Test
    void applicationLoadReadsTheLightDataAndLoadsTheTailTextures() throws Exception {
        // The data lists are static, so they are cleared before the load; this makes index 0 the
        // header row from this load and not left over from an earlier test.
        LightData.lines.clear();
        TextureData.lines.clear();
        TestHost.combat();
        assertTrue(ShaderLib.initialized);
        assertEquals("id,type,size,intensity,fadeout", LightData.lines.get(0));
        assertEquals("id,type,map,path", TextureData.lines.get(0));
        for (String size : new String[]{"s", "m", "l"}) {
            assertTrue(Global.getSettings().texturesLoaded.contains(TAIL + size + ".png"));
        }
    }

    @Test
    void extensionFlagIsSetWhenTheOtherModIsMissingAndClearedWhenItIsEnabled() throws Exception {
        TestHost.combat();
        // With no extra mod ids enabled, the flag is set to true.
        assertEquals(true, Global.getSector().getMemoryWithoutUpdate().get("$Moci_BountyExtension_unable"));
        // Starting combat with that mod id enabled clears the flag, and calling `onGameLoad` again
        // keeps it false.
        TestHost.combat("lazyXmoci bountypack");
        assertEquals(false, Global.getSector().getMemoryWithoutUpdate().get("$Moci_BountyExtension_unable"));
        Host.MOD_PLUGINS.get(0).onGameLoad(false);
        assertEquals(false, Global.getSector().getMemoryWithoutUpdate().get("$Moci_BountyExtension_unable"));
    }

    @Test
    void shieldModuleHullsGetTheirOwnShieldModuleAI() throws Exception {
        TestHost.combat();
        ShipAPI first = null;
        for (String hull : new String[]{"Moci_RX-93_v2_shield", "Moci_RX-93_v2_shield_hws", "Moci_MSN-04-2_shield"}) {
            ShipAPI module = TestHost.ship(TestHost.variant(hull, ShipAPI.HullSize.FRIGATE), 0, 0, 0);
            assertTrue(module.getShipAI() instanceof Moci_shieldModuleAI);
            // Each module's AI is compared with the previous module's AI, so every ship must get
            // its own instance; on the first pass the comparison is against null.
            assertNotSame(first == null ? null : first.getShipAI(), module.getShipAI());
            first = module;
        }
        ShipAPI other = TestHost.ship(TestHost.variant("other", ShipAPI.HullSize.FRIGATE), 0, 0, 0);
        // Any other hull keeps the host's default AI.
        assertTrue(other.getShipAI() instanceof Host.DefaultShipAI);
    }

    @Test
    void shieldModuleRaisesItsShieldThenDropsItAndVentsAtHighFlux() throws Exception {
        CombatEngineAPI engine = TestHost.combat();
        ShipAPI module = TestHost.ship(TestHost.variant("Moci_RX-93_v2_shield", ShipAPI.HullSize.FRIGATE), 0, 0, 0);
        engine.advance(1f / 60f);
        assertTrue(module.getShield().isOn());
        // A 900-point shield hit leaves the hull untouched but fills flux, and one frame later the
        // AI has dropped the shield and started venting.
        engine.damage(null, module, module.getLocation(), 900f, DamageType.KINETIC, true, null);
        engine.advance(1f / 60f);
        assertEquals(1000f, module.hitpoints, "the shield took the hit");
        assertFalse(module.getShield().isOn());
        assertTrue(module.getFluxTracker().isVenting());
        engine.advance(1f / 60f);
        assertFalse(module.getShield().isOn(), "no shield while venting");
        // After 2 s the vent is over and the AI raises the shield again.
        TestHost.run(engine, 2f);
        assertTrue(module.getShield().isOn(), "up again once the vent is over");

        ShipAPI overloaded = TestHost.ship(TestHost.variant("Moci_MSN-04-2_shield", ShipAPI.HullSize.FRIGATE), 0, 0, 0);
        // While the ship is overloaded the AI leaves the shield off and does not issue the toggle
        // command.
        overloaded.getFluxTracker().overloaded = true;
        engine.advance(1f / 60f);
        assertFalse(overloaded.getShield().isOn());
        assertFalse(overloaded.commands.contains(ShipCommand.TOGGLE_SHIELD_OR_PHASE_CLOAK));
    }

    @Test
    void dashWeaponGetsItsAutofireAIAndOthersNone() throws Exception {
        TestHost.combat();
        ShipVariantAPI variant = TestHost.variant("any", ShipAPI.HullSize.FRIGATE);
        variant.addWeapon("WS0001", "Moci_Weapon1");
        variant.addWeapon("WS0002", "Moci_Weapon2");
        ShipAPI ship = TestHost.ship(variant, 0, 0, 0);
        assertTrue(ship.getAllWeapons().get(0).autofireAI instanceof Moci_Weapon1AI);
        // Only `Moci_Weapon1` is given an autofire AI; the weapon in the second slot gets none.
        assertNull(ship.getAllWeapons().get(1).autofireAI);
    }

    @Test
    void tailTrailsTheArmInTwentyDrawnSegmentsAndIsDroppedWithItsShip() throws Exception {
        CombatEngineAPI engine = TestHost.combat();
        ShipVariantAPI variant = TestHost.variant("Moci_ReinWeissRitter", ShipAPI.HullSize.FRIGATE);
        // The tail follows this arm slot, which faces forward at 0 degrees with a 90-degree arc.
        variant.getHullSpec().slots.add(new WeaponSlotAPI("ARM_R_MAIN", 0f, 90f));
        variant.addWeapon("ARM_R_MAIN", "arm");
        variant.addWeapon("TAIL", "tail_deco");
        // The ship is placed at (200, 100), so the tail positions below are measured from that
        // point.
        ShipAPI ship = TestHost.ship(variant, 0, 200f, 100f);
        SpriteAPI small = Global.getSettings().sprites.get(TAIL + "s.png");
        SpriteAPI medium = Global.getSettings().sprites.get(TAIL + "m.png");
        SpriteAPI large = Global.getSettings().sprites.get(TAIL + "l.png");

        engine.advance(1f / 60f);
        // The tail's own decorative weapon sprite is hidden, since the tail is drawn from the
        // three segment sprites instead.
        assertEquals(0f, ship.getAllWeapons().get(1).getSprite().alphaMult);
        // One frame draws twenty segments: 18 small, then 1 medium, then 1 large at the end.
        assertEquals(18, small.renders);
        assertEquals(1, medium.renders);
        assertEquals(1, large.renders);
        // Each segment's centre lies half its own length past the previous centre, along its angle.
        Vector2f lastStep = Vector2f.sub(large.renderedAt, medium.renderedAt, null);
        assertEquals(large.getHeight() / 2f, lastStep.length(), 1e-3f);
        assertEquals(medium.getHeight() / 2f, Vector2f.sub(medium.renderedAt, small.renderedAt, null).length(), 1e-3f);
        // Each sprite's angle is 90 degrees off its direction of travel, so the last step points
        // along large.angle + 90.
        assertEquals(large.angle + 90f, Math.toDegrees(Math.atan2(lastStep.y, lastStep.x)), 1e-2f);
        assertEquals(180f, large.angle + 90f, 1e-2f, "a fresh tail lies on its target, straight back from the arm");
        // The large segment ends up left of x = 110, well behind the arm, which is aimed forward
        // from x = 200.
        assertTrue(large.renderedAt.x < 200f - 90f, "the tail trails behind the forward-aimed arm");

        ship.alive = false;
        engine.advance(1f / 60f);
        // After the ship dies the render count stays at 1, so the tail is no longer drawn.
        assertEquals(1, large.renders);
    }

    @Test
    void exampleRunsABattleThroughTheMod() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured as UTF-8, and the finally block puts the real `System.out` back even
        // if the example throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            Example.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = printed.toString("UTF-8");
        assertTrue(text.contains("Ran 300 frames"), text);
        assertTrue(text.contains("shield module AI: Moci_shieldModuleAI, shield up: true, vents 1"), text);
        // The dash lasts 1.5 s, from 1.02 s to 2.52 s, and the printed cooldown shows how much was
        // left when the example stopped.
        assertTrue(text.contains("dash began at 1.02 s, ended at 2.52 s, cooldown left 0.50 s"), text);
        assertTrue(text.contains("sounds [Moci_Light_1]"), text);
    }
}
