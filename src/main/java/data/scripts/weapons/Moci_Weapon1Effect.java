/*
 * Makes a weapon into a dash. On its first frame it registers a rendering plugin that owns the
 * whole effect. While the weapon fires with no cooldown, the ship is thrown forward at high speed
 * with collisions off, it fades, the other weapon is held back, and each enemy it passes through
 * is recorded once with its position. When firing stops, collisions come back, an EMP arc links
 * the dash start to the ship, a damaging explosion goes off at each recorded spot, the speed
 * bonuses are removed, and velocity is clamped to normal top speed. Markers are drawn at the
 * recorded spots until they detonate.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseCombatLayeredRenderingPlugin;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.loading.DamagingExplosionSpec;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

import org.lwjgl.util.vector.Vector2f;

public class Moci_Weapon1Effect implements EveryFrameWeaponEffectPlugin {
    /**
     * Guards that exactly one DashPlugin is created per instance of this weapon plugin.
     */
    private boolean init = false;
    private static final String OTHER_WEAPON_ID = "Moci_Weapon2"; // 武器2的ID

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (!init) {
            init = true;
            Global.getCombatEngine().addLayeredRenderingPlugin(new DashPlugin(weapon));
        }
    }

    private static class DashPlugin extends BaseCombatLayeredRenderingPlugin {
        final ShipAPI ship;
        final WeaponAPI weapon;
        float alpha = 1f;
        /**
         * Holds the collision class to restore. Null means nothing is waiting to be restored. The
         * dash branch only saves and disables collision when this is null.
         */
        CollisionClass collision;
        /**
         * Snapshots of enemy positions at contact, detonated and cleared together when firing
         * ends.
         */
        Set<Vector2f> mineLoc = new HashSet<>();
        /**
         * Makes each enemy register at most once per dash.
         */
        Set<ShipAPI> targets = new HashSet<>();
        Vector2f startPos;
        private SpriteAPI sprite;

        private DashPlugin(WeaponAPI weapon) {
            this.ship = weapon.getShip();
            this.weapon = weapon;
            this.collision = ship.getCollisionClass();
            this.layer = CombatEngineLayers.ABOVE_SHIPS_LAYER;
            this.sprite = Global.getSettings().getSprite("fx", "Moci_engine_partical");
            this.startPos = new Vector2f(ship.getLocation());
        }

        @Override
        public float getRenderRadius() {
            // The largest radius means the markers are never culled by the viewport.
            return Float.MAX_VALUE;
        }

        @Override
        public void advance(float amount) {
            CombatEngineAPI engine = Global.getCombatEngine();
            if (engine == null || engine.isPaused()) return;
            if (!ship.isAlive()) {
                isExpired = true;
                return;
            }
            // Keeps resetting the start point while charge is under 0.1, so the arc starts where
            // the dash began.
            if (weapon.isFiring() && weapon.getChargeLevel() < 0.1f) {
                startPos.set(ship.getLocation());
            }

            float targetAlpha;
            if (weapon.isFiring() && weapon.getCooldownRemaining() == 0f) {
                // The other weapon is barred again on every dash frame, since each bar lasts only
                // one frame.
                for (WeaponAPI w : weapon.getShip().getAllWeapons()) {
                    if (w.getId().equals(OTHER_WEAPON_ID))
                        w.setForceNoFireOneFrame(true);
                }
                ship.getMutableStats().getMaxSpeed().modifyFlat("Moci_Weapon1", 600f);
                ship.getMutableStats().getAcceleration().modifyFlat("Moci_Weapon1", 3000f);
                // Backward and brake commands are blocked and forward is forced, so the ship
                // cannot stop mid-dash.
                ship.blockCommandForOneFrame(ShipCommand.ACCELERATE_BACKWARDS);
                ship.blockCommandForOneFrame(ShipCommand.DECELERATE);
                ship.giveCommand(ShipCommand.ACCELERATE, null, 0);
                // Fades with charge, from 1 - 0.3 = 0.7 at charge 0.3, down to a floor of 0.25
                // from charge 0.75 up.
                targetAlpha = Math.max(0.25f, 1f - weapon.getChargeLevel());
                if (collision == null) {
                    collision = ship.getCollisionClass();
                    ship.setCollisionClass(CollisionClass.NONE);
                }

                for (ShipAPI enemy : engine.getShips()) {
                    if (!enemy.isAlive() || enemy.getOwner() == ship.getOwner() || targets.contains(enemy)) continue;
                    // The touch range is the sum of the radii, compared squared with squared
                    // distance. Radii of 60 and 40 give 100, so the check is against 10000.
                    float rangeSQ = ship.getCollisionRadius() + enemy.getCollisionRadius();
                    rangeSQ *= rangeSQ;
                    if (Misc.getDistanceSq(enemy.getLocation(), ship.getLocation()) < rangeSQ) {
                        mineLoc.add(new Vector2f(enemy.getLocation()));
                        targets.add(enemy);
                    }
                }

            } else {
                targetAlpha = 1f;
                if (collision != null) {
                    ship.setCollisionClass(collision);
                    collision = null;
                }
                if (!mineLoc.isEmpty()) {
                    // Damage is at least the base value. Base 100, burst 2 s, energy mult 1 and
                    // energy percent 0 give 200.
                    float dmg = Math.max(weapon.getDamage().getDamage(),
                            weapon.getDamage().getDamage() * weapon.getSpec().getBurstDuration() *
                                    (weapon.getShip().getMutableStats().getEnergyWeaponDamageMult().computeMultMod() +
                                            weapon.getShip().getMutableStats().getEnergyWeaponDamageMult().getPercentMod() / 100f));

                    engine.spawnEmpArcVisual(startPos, ship, ship.getLocation(), ship, 45f, new Color(100, 100, 255, 255), new Color(255, 255, 255, 255));
                    for (Vector2f loc : mineLoc) {
                        // Explosion of radius 200 with a core radius of 100, dealing dmg at full
                        // strength and dmg * 0.5 at minimum. MISSILE_FF collision is used for both
                        // classes.
                        DamagingExplosionSpec spec = new DamagingExplosionSpec(0.1f, 200f, 100f, dmg, dmg * 0.5f,
                                CollisionClass.MISSILE_FF, CollisionClass.MISSILE_FF, 10f, 15f, 1.5f, 30, new Color(26, 125, 255, 255), new Color(138, 209, 255, 255));
                        engine.spawnDamagingExplosion(spec, ship, loc);
                        Global.getSoundPlayer().playSound("Moci_Light_1", 1f, 1f, loc, new Vector2f());
                    }

                    // Clearing both sets ends marker drawing and lets the next dash hit the same
                    // enemies again.
                    mineLoc.clear();
                    targets.clear();
                }
                ship.getMutableStats().getMaxSpeed().unmodify("Moci_Weapon1");
                ship.getMutableStats().getAcceleration().unmodify("Moci_Weapon1");
                // Read after unmodify, so this is the normal top speed, and dash speed does not
                // carry over.
                float defaultMaxSpeed = ship.getMaxSpeed();

                if (ship.getVelocity().length() > defaultMaxSpeed) {
                    Vector2f velocity = ship.getVelocity();
                    velocity.normalise();
                    velocity.scale(defaultMaxSpeed);
                    ship.getVelocity().set(velocity);
                }

            }

            // While fading, alpha drops at once to the target, or climbs back at 1 per second when
            // below it. Outside a dash it snaps to 1.
            if (targetAlpha < 1f) {
                if (alpha >= targetAlpha) alpha = targetAlpha;
                else alpha = Math.min(1f, alpha + amount);
            } else alpha = 1f;
            ship.setExtraAlphaMult2(alpha);
            ship.setApplyExtraAlphaToEngines(true);

        }

        @Override
        public void render(CombatEngineLayers layer, ViewportAPI viewport) {
            // Markers are hidden while paused.
            if (Global.getCombatEngine().isPaused()) return;
            if (!mineLoc.isEmpty()) for (Vector2f loc : mineLoc)
                sprite.renderAtCenter(loc.x, loc.y);
        }

        private boolean isExpired = false;

        @Override
        public boolean isExpired() {
            return isExpired;
        }
    }
}
