// Stand-in for LazyLib's AIUtils, over the combat engine's ships.
package org.lazywizard.lazylib.combat;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.ShipAPI;

import org.lazywizard.lazylib.MathUtils;

public class AIUtils {
    /** The nearest live ship of another side, or null. */
    public static ShipAPI getNearestEnemy(CombatEntityAPI entity) {
        ShipAPI nearest = null;
        for (ShipAPI ship : Global.getCombatEngine().getShips()) {
            if (ship == entity || !ship.isAlive() || ship.getOwner() == entity.getOwner()) continue;
            if (nearest == null || MathUtils.getDistance(entity, ship) < MathUtils.getDistance(entity, nearest)) nearest = ship;
        }
        return nearest;
    }
}
