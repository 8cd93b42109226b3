// Stand-in for the game's ShipAIPlugin: what the host and the mod call.
package com.fs.starfarer.api.combat;

public interface ShipAIPlugin {
    void advance(float amount);
    ShipAIConfig getConfig();
}
