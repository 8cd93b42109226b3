// Stand-in for the game's ShipVariantAPI: hullmod ids and weapon ids by slot on a hull.
package com.fs.starfarer.api.combat;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ShipVariantAPI {
    private final ShipHullSpecAPI hullSpec;
    private final Set<String> hullMods = new LinkedHashSet<>();
    public final Map<String, String> weapons = new LinkedHashMap<>();
    public final Set<String> sMods = new HashSet<>();

    public ShipVariantAPI(ShipHullSpecAPI hullSpec) { this.hullSpec = hullSpec; }

    public ShipHullSpecAPI getHullSpec() { return hullSpec; }
    public boolean hasHullMod(String id) { return hullMods.contains(id); }
    public Collection<String> getHullMods() { return hullMods; }
    public void addMod(String id) { hullMods.add(id); }
    public void removeMod(String id) { hullMods.remove(id); }
    public String getWeaponId(String slotId) { return weapons.get(slotId); }
    public void clearSlot(String slotId) { weapons.remove(slotId); }
    public void addWeapon(String slotId, String weaponId) { weapons.put(slotId, weaponId); }
}
