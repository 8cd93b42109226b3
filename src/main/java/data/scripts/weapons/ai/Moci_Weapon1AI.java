package data.scripts.weapons.ai;

import com.fs.starfarer.api.combat.AutofireAIPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.util.Misc;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.AIUtils;

/**
 * Autofire AI for the dash weapon: it fires once the nearest enemy is within range and inside the
 * slot's arc, and the weapon is not cooling down.
 */
public class Moci_Weapon1AI implements AutofireAIPlugin {
    private final WeaponAPI weapon;
    private ShipAPI target;

    public Moci_Weapon1AI(WeaponAPI weapon) {
        this.weapon = weapon;
    }

    @Override
    public void advance(float amount) {
        target = AIUtils.getNearestEnemy(weapon.getShip());
    }

    @Override
    public boolean shouldFire() {
        if (target == null || weapon.getCooldownRemaining() > 0f) return false;
        float slotFacing = weapon.getShip().getFacing() + weapon.getSlot().getAngle();
        return MathUtils.getDistance(weapon.getLocation(), target.getLocation()) <= weapon.getRange()
                && Misc.isInArc(slotFacing, weapon.getArc(), weapon.getLocation(), target.getLocation());
    }
}
