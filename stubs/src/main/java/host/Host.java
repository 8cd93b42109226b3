// Stand-in for the game's host side, the part that loads and runs the mod: reads mod_info.json,
// data/config/settings.json and the hullmod table data/hullmods/hull_mods.csv, keeps the hullmod and
// weapon registries, starts a game and combat, and builds ships from their variants.
package host;

import com.fs.starfarer.api.BaseModPlugin;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.PluginPick;
import com.fs.starfarer.api.SettingsAPI;
import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.combat.AutofireAIPlugin;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DroneLauncherShipSystemAPI;
import com.fs.starfarer.api.combat.ShipAIConfig;
import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.loading.ShipSystemSpecAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class Host {
    public static final Map<String, BaseHullMod> HULLMODS = new HashMap<>();
    public static final Map<String, WeaponSpecAPI> WEAPONS = new HashMap<>();
    public static final List<BaseModPlugin> MOD_PLUGINS = new ArrayList<>();

    /**
     * Reads the mod's two JSON files and fills the hullmod registry from its hullmod table, each
     * hullmod given its spec once; then creates the mod plugin and calls onApplicationLoad.
     */
    public static void loadMod(File modDir, String... enabledMods) throws Exception {
        if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) BasicConfigurator.configure();
        JSONObject modInfo = readJson(new File(modDir, "mod_info.json"));
        Global.settings = new SettingsAPI(modDir, readJson(new File(modDir, "data/config/settings.json")), enabledMods);
        HULLMODS.clear();
        List<String> rows = Files.readAllLines(new File(modDir, "data/hullmods/hull_mods.csv").toPath(), StandardCharsets.UTF_8);
        List<String> header = Arrays.asList(rows.get(0).split(","));
        for (String row : rows.subList(1, rows.size())) {
            String[] cells = row.split(",");
            String id = cells[header.indexOf("id")];
            BaseHullMod hullMod = create(cells[header.indexOf("script")]);
            hullMod.init(new HullModSpecAPI(id));
            HULLMODS.put(id, hullMod);
        }
        MOD_PLUGINS.clear();
        BaseModPlugin plugin = create(modInfo.getString("modPlugin"));
        MOD_PLUGINS.add(plugin);
        plugin.onApplicationLoad();
    }

    public static void newGame() {
        Global.sector = new SectorAPI();
        for (BaseModPlugin plugin : MOD_PLUGINS) plugin.onNewGame();
    }

    /** A new combat engine, no sounds yet, and the plugins settings.json lists under "plugins". */
    public static CombatEngineAPI newCombat() throws Exception {
        CombatEngineAPI engine = new CombatEngineAPI();
        Global.combatEngine = engine;
        Global.soundPlayer.played.clear();
        JSONObject plugins = Global.getSettings().json.optJSONObject("plugins");
        if (plugins != null) {
            for (String key : plugins.keySet()) engine.addPlugin((BaseEveryFrameCombatPlugin) create(plugins.getString(key)));
        }
        return engine;
    }

    /**
     * Builds a ship from its variant, as the game does: the hullmods' effects before creation, the
     * weapons and the system, the effects after creation, the mod plugins' AI picks, then the
     * system AI's init. The ship joins the current combat, if there is one.
     */
    public static ShipAPI createShip(ShipVariantAPI variant, int owner) throws Exception {
        ShipAPI ship = new ShipAPI(variant, owner);
        ShipHullSpecAPI hull = variant.getHullSpec();
        hullMods(variant).forEach((id, hullMod) -> hullMod.applyEffectsBeforeShipCreation(hull.getHullSize(), ship.getMutableStats(), id));
        for (Map.Entry<String, String> mounted : variant.weapons.entrySet()) {
            WeaponSlotAPI slot = new WeaponSlotAPI(mounted.getKey(), 0f, 360f);
            for (WeaponSlotAPI hullSlot : hull.slots) if (hullSlot.getId().equals(mounted.getKey())) slot = hullSlot;
            WeaponSpecAPI spec = WEAPONS.getOrDefault(mounted.getValue(), new WeaponSpecAPI(mounted.getValue()));
            WeaponAPI weapon = new WeaponAPI(ship, slot, spec);
            weapon.effect = create(spec.everyFrameEffect);
            weapon.beamEffect = create(spec.beamEffect);
            ship.getAllWeapons().add(weapon);
        }
        ShipSystemSpecAPI systemSpec = hull.system;
        if (systemSpec != null) {
            ship.system = systemSpec.droneLauncher ? new DroneLauncherShipSystemAPI(ship, systemSpec) : new ShipSystemAPI(ship, systemSpec);
            ship.system.script = create(systemSpec.statsScript);
        }
        hullMods(variant).forEach((id, hullMod) -> hullMod.applyEffectsAfterShipCreation(ship, id));
        CombatEngineAPI engine = Global.getCombatEngine();
        PluginPick<ShipAIPlugin> shipAI = null;
        for (BaseModPlugin plugin : MOD_PLUGINS) shipAI = higher(shipAI, plugin.pickShipAI(null, ship));
        ship.shipAI = shipAI != null ? shipAI.plugin : new DefaultShipAI();
        for (WeaponAPI weapon : ship.getAllWeapons()) {
            PluginPick<AutofireAIPlugin> autofire = null;
            for (BaseModPlugin plugin : MOD_PLUGINS) autofire = higher(autofire, plugin.pickWeaponAutofireAI(weapon));
            if (autofire != null) weapon.autofireAI = autofire.plugin;
        }
        if (systemSpec != null && systemSpec.aiScript != null) {
            ship.systemAI = create(systemSpec.aiScript);
            ship.systemAI.init(ship, ship.system, ship.getAIFlags(), engine);
        }
        if (engine != null) engine.ships.add(ship);
        return ship;
    }

    /** A fighter from the carrier's bay: built as a ship, then given each carrier hullmod's effect. */
    public static ShipAPI launchFighter(ShipAPI carrier, ShipVariantAPI wing) throws Exception {
        ShipAPI fighter = createShip(wing, carrier.getOwner());
        fighter.getLocation().set(carrier.getLocation());
        hullMods(carrier.getVariant()).forEach((id, hullMod) -> hullMod.applyEffectsToFighterSpawnedByShip(fighter, carrier, id));
        return fighter;
    }

    /** The registered hullmods on the variant, by id, in its order. */
    public static Map<String, BaseHullMod> hullMods(ShipVariantAPI variant) {
        Map<String, BaseHullMod> found = new LinkedHashMap<>();
        for (String id : variant.getHullMods()) if (HULLMODS.containsKey(id)) found.put(id, HULLMODS.get(id));
        return found;
    }

    private static <T> PluginPick<T> higher(PluginPick<T> best, PluginPick<T> pick) {
        return pick != null && (best == null || pick.priority.compareTo(best.priority) > 0) ? pick : best;
    }

    @SuppressWarnings("unchecked")
    static <T> T create(String className) throws Exception {
        return className == null ? null : (T) Class.forName(className).getDeclaredConstructor().newInstance();
    }

    private static JSONObject readJson(File file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** The game's own ship AI, which the stand-in does not rebuild: it only holds its config. */
    public static class DefaultShipAI implements ShipAIPlugin {
        private final ShipAIConfig config = new ShipAIConfig();

        @Override
        public void advance(float amount) { }

        @Override
        public ShipAIConfig getConfig() { return config; }
    }
}
