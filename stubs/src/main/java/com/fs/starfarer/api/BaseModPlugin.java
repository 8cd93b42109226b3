// Stand-in for the game's BaseModPlugin.
package com.fs.starfarer.api;

import com.fs.starfarer.api.combat.AutofireAIPlugin;
import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

public class BaseModPlugin {
    public void onApplicationLoad() throws Exception { }
    public void onNewGame() { }
    public void onGameLoad(boolean newGame) { }
    public PluginPick<ShipAIPlugin> pickShipAI(FleetMemberAPI member, ShipAPI ship) { return null; }
    public PluginPick<AutofireAIPlugin> pickWeaponAutofireAI(WeaponAPI weapon) { return null; }
}
