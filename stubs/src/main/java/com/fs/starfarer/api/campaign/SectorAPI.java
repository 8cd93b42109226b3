// Stand-in for the game's SectorAPI: the sector's memory and the player fleet's cargo.
package com.fs.starfarer.api.campaign;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SectorAPI {
    private final MemoryAPI memory = new MemoryAPI();
    private final CampaignFleetAPI playerFleet = new CampaignFleetAPI();

    public MemoryAPI getMemoryWithoutUpdate() { return memory; }
    public CampaignFleetAPI getPlayerFleet() { return playerFleet; }

    public static class MemoryAPI {
        private final Map<String, Object> values = new HashMap<>();

        public void set(String key, Object value) { values.put(key, value); }
        public Object get(String key) { return values.get(key); }
    }

    public static class CampaignFleetAPI {
        private final CargoAPI cargo = new CargoAPI();

        public CargoAPI getCargo() { return cargo; }
    }

    public static class CargoAPI {
        public final List<CargoStackAPI> stacks = new ArrayList<>();

        public List<CargoStackAPI> getStacksCopy() { return new ArrayList<>(stacks); }
        public void removeStack(CargoStackAPI stack) { stacks.remove(stack); }
    }
}
