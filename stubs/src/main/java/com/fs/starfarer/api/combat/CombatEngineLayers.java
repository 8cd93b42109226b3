// Stand-in for the game's CombatEngineLayers.
package com.fs.starfarer.api.combat;

public enum CombatEngineLayers { UNDER_SHIPS_LAYER, ABOVE_SHIPS_LAYER }
