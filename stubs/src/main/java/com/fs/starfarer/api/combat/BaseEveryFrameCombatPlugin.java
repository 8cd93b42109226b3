// Stand-in for the game's BaseEveryFrameCombatPlugin.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.input.InputEventAPI;

import java.util.List;

public class BaseEveryFrameCombatPlugin {
    public void init(CombatEngineAPI engine) { }
    public void advance(float amount, List<InputEventAPI> events) { }
}
