// Stand-in for the game's ShipAIConfig.
package com.fs.starfarer.api.combat;

public class ShipAIConfig {
    public String personalityOverride;
}
