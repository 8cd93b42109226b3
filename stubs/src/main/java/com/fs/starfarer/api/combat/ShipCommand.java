// Stand-in for the game's ShipCommand.
package com.fs.starfarer.api.combat;

public enum ShipCommand {
    ACCELERATE, ACCELERATE_BACKWARDS, DECELERATE, STRAFE_LEFT, STRAFE_RIGHT, TURN_LEFT, TURN_RIGHT,
    TOGGLE_SHIELD_OR_PHASE_CLOAK, VENT_FLUX
}
