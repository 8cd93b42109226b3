/*
 * Only sets where this hullmod is listed: sort order 2999 within display category 3.
 */
package data.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;

public class Moci_TpcSwaperCycle extends BaseHullMod{
	
	@Override
	public int getDisplaySortOrder() {
		return 2999;
	}
	@Override
	public int getDisplayCategoryIndex() {
		return 3;
	}
}
