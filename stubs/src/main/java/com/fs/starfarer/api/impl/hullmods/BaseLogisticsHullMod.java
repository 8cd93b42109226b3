// Stand-in for the game's BaseLogisticsHullMod.
package com.fs.starfarer.api.impl.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;

public class BaseLogisticsHullMod extends BaseHullMod {
}
