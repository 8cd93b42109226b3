// Stand-in for LazyLib's CombatUtils, over the combat engine's ships and missiles.
package org.lazywizard.lazylib.combat;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;

import java.util.ArrayList;
import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

public class CombatUtils {
    public static List<ShipAPI> getShipsWithinRange(Vector2f location, float range) {
        return within(Global.getCombatEngine().getShips(), location, range);
    }

    public static List<MissileAPI> getMissilesWithinRange(Vector2f location, float range) {
        return within(Global.getCombatEngine().missiles, location, range);
    }

    private static <T extends CombatEntityAPI> List<T> within(List<T> entities, Vector2f location, float range) {
        List<T> found = new ArrayList<>();
        for (T entity : entities) if (MathUtils.getDistance(location, entity.getLocation()) <= range) found.add(entity);
        return found;
    }
}
