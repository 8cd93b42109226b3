package data;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;

import host.Host;

import java.io.File;

/** Loads the mod on the stand-in host for a test and builds ships as the game does. */
public final class TestHost {
    private TestHost() { }

    /** The mod loaded from the repository, a new game and a new combat with the mod's plugins. */
    public static CombatEngineAPI combat(String... enabledMods) throws Exception {
        Host.loadMod(new File("."), enabledMods);
        Host.newGame();
        Host.WEAPONS.clear();
        return Host.newCombat();
    }

    public static ShipVariantAPI variant(String hullId, ShipAPI.HullSize size, String... hullMods) {
        ShipVariantAPI variant = new ShipVariantAPI(new ShipHullSpecAPI(hullId, size));
        for (String id : hullMods) variant.addMod(id);
        return variant;
    }

    public static ShipAPI ship(ShipVariantAPI variant, int owner, float x, float y) throws Exception {
        ShipAPI ship = Host.createShip(variant, owner);
        ship.getLocation().set(x, y);
        return ship;
    }

    public static void run(CombatEngineAPI engine, float seconds) {
        for (int i = 0; i < Math.round(seconds * 60f); i++) engine.advance(1f / 60f);
    }
}
