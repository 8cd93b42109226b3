// Stand-in for the game's CollisionClass.
package com.fs.starfarer.api.combat;

public enum CollisionClass { NONE, SHIP, FIGHTER, MISSILE_FF }
