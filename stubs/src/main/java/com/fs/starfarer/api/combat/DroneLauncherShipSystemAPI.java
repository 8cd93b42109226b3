// Stand-in for the game's DroneLauncherShipSystemAPI: a ship system with drone orders.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.loading.ShipSystemSpecAPI;

public class DroneLauncherShipSystemAPI extends ShipSystemAPI {
    public enum DroneOrders { DEPLOY, RECALL }

    public DroneOrders droneOrders = DroneOrders.DEPLOY;

    public DroneLauncherShipSystemAPI(ShipAPI ship, ShipSystemSpecAPI spec) { super(ship, spec); }

    public DroneOrders getDroneOrders() { return droneOrders; }
}
