// Stand-in for the game's ShipHullSpecAPI: a hull's figures, weapon slots, engines and system.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.loading.ShipSystemSpecAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;

import java.util.ArrayList;
import java.util.List;

public class ShipHullSpecAPI {
    private final String hullId;
    private final ShipAPI.HullSize hullSize;
    public ShieldAPI.ShieldType shieldType = ShieldAPI.ShieldType.FRONT;
    /**
     * Fixed defaults for every hull made here; the game reads each figure from the hull's data.
     */
    public float hitpoints = 1000f, mass = 1000f, collisionRadius = 50f, fluxCapacity = 1000f;
    public float maxSpeed = 100f, acceleration = 100f;
    /** Flux shed per second while venting. */
    public float ventRate = 500f;
    public int fighterBays;
    public final List<WeaponSlotAPI> slots = new ArrayList<>();
    public final List<EngineSlotAPI> engines = new ArrayList<>();
    public ShipSystemSpecAPI system;

    public ShipHullSpecAPI(String hullId, ShipAPI.HullSize hullSize) {
        this.hullId = hullId;
        this.hullSize = hullSize;
    }

    public String getHullId() { return hullId; }
    public ShipAPI.HullSize getHullSize() { return hullSize; }
    public ShieldAPI.ShieldType getShieldType() { return shieldType; }
}
