// Stand-in for the game's FleetMemberAPI: the host passes none in combat.
package com.fs.starfarer.api.fleet;

public class FleetMemberAPI {
}
