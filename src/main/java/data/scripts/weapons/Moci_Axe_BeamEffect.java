/*
 * Replaces a beam weapon's own damage with one computed hit per target, and drives a two-way swing
 * of the weapon sprite plus a one-time shockwave and sound. The game calls advance every frame for
 * the beam. Each call zeroes the beam's damage and records the current damage target. While the
 * weapon fires at brightness 0.7 or more, it applies the computed hit to that target if it has not
 * been hit before. For slots whose id ends in _L_SOURCE or _R_SOURCE, handleWeaponAnimation then
 * steers the weapon angle through a swing state machine kept in instance fields; the hit list and
 * shockwave flag are never reset.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.BeamEffectPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;
import org.magiclib.util.MagicRender;

public class Moci_Axe_BeamEffect implements BeamEffectPlugin {

    /**
     * Set once the shockwave and sound have played; nothing sets it back, so they happen once per
     * plugin instance.
     */
    private boolean firstStrike = false;
    private WeaponAPI weapon;
    /**
     * Every entity the beam has reported as its damage target; it is only read to match the
     * current target.
     */
    private List<CombatEntityAPI> targets = new ArrayList<CombatEntityAPI>();

    /**
     * Entities already given the computed hit; never cleared, so each entity takes damage at most
     * once per plugin instance.
     */
    private List<CombatEntityAPI> hitTargets = new ArrayList<CombatEntityAPI>();

    private float swingLevel = 0f;
    private boolean swinging = false;
    /**
     * Set after a full out-and-back swing so that a new swing cannot start until the charge level
     * drops to zero.
     */
    private boolean cooldown = false;
    private IntervalUtil animInterval = new IntervalUtil(0.012f, 0.012f);

    private float axePhase = 0f;
    private boolean firstSwingDone = false;
    private boolean secondSwingDone = false;
    private float swingTimer = 0f; // Track time within swing phases
    private final float FIRST_SWING_DURATION = 0.3f; // Time for first swing
    private final float SECOND_SWING_DURATION = 0.3f; // Time for return swing
    private final float PHASE_TRANSITION_PAUSE = 0.1f; // Pause between swings

    @Override
    public void advance(float amount, CombatEngineAPI engine, BeamAPI beam) {
        if (engine.isPaused()) {
            return;
        }

        weapon = beam.getWeapon();
        // Zeroing the beam's own damage leaves the applyDamage call below as the only damage this
        // weapon deals.
        beam.getDamage().setDamage(0.0f);

        CombatEntityAPI target = beam.getDamageTarget();
        if (target != null && !targets.contains(target)) targets.add(target);

        if (weapon.isFiring() && beam.getBrightness() >= 0.7f) {
            for (CombatEntityAPI enemy : targets) {
                if ((enemy == beam.getDamageTarget()) && !hitTargets.contains(beam.getDamageTarget())) {

                    // Base damage is scaled by burst duration and both ballistic and energy
                    // multipliers, but never drops below base. For example, base 500, burst 2 and
                    // both multipliers 1 give max(500, 1000) = 1000.
                    float dmg = Math.max(weapon.getDamage().getDamage(),
                            (weapon.getDamage().getDamage()
                                    * weapon.getSpec().getBurstDuration()
                                    * (weapon.getShip().getMutableStats().getBallisticWeaponDamageMult().computeMultMod() + (weapon.getShip().getMutableStats().getBallisticWeaponDamageMult().getPercentMod() / 100))
                                    * (weapon.getShip().getMutableStats().getEnergyWeaponDamageMult().computeMultMod() + (weapon.getShip().getMutableStats().getEnergyWeaponDamageMult().getPercentMod() / 100))
                            ));

                    // The flux bonus is applied only when the multiplier exceeds 1. For example,
                    // 1.2 gives mag 0.2 and turns 1000 into 1200.
                    float mag = weapon.getShip().getFluxBasedEnergyWeaponDamageMultiplier() - 1f;
                    if (mag > 0f) dmg *= 1f + mag;
                    // The same value is passed as EMP damage; shields are not bypassed and the
                    // damage is not soft flux.
                    engine.applyDamage(
                            enemy,
                            beam.getTo(),
                            dmg,
                            weapon.getDamageType(),
                            dmg,
                            false, false,
                            weapon.getShip()
                    );
                    // Recording the enemy here blocks the same entity from being hit again on
                    // later frames of this or any later firing.
                    hitTargets.add(enemy);
                }
            }
        }

        // Weapon sprite swing animation - only for _L_SOURCE / _R_SOURCE slots
        if (weapon.getSlot().getId().endsWith("_L_SOURCE") || weapon.getSlot().getId().endsWith("_R_SOURCE")){
            handleWeaponAnimation(amount);
        }

        //////////////////
        //VISUAL EFFECT //
        //////////////////

        //Shockwave on target hit by beam
        if (target instanceof CombatEntityAPI && beam.getBrightness() > 0.9f && !firstStrike) {
            Vector2f point = beam.getTo();
            firstStrike = true;

            // The point is moved 50 units back from the beam end toward its source. The length
            // check avoids normalising a zero vector when source and end coincide.
            Vector2f dir = Vector2f.sub(beam.getTo(), beam.getFrom(), new Vector2f());
            if (dir.lengthSquared() > 0) dir.normalise();
            dir.scale(50f);
            point = Vector2f.sub(beam.getTo(), dir, new Vector2f());

            // The screen check gates only the sprite; the sound below still plays at the offset
            // point when off screen or not firing.
            if (MagicRender.screenCheck(0.2f, point)) {
                if (weapon.isFiring()) {
                    // The two conditions together mean any charge level in (0, 1].
                    if ((weapon.getChargeLevel() > 0 && weapon.getChargeLevel() < 1) ||
                            weapon.getChargeLevel() == 1) {
                        SpriteAPI waveSprite = Global.getSettings().getSprite("fx", "MBS_explosion_1");

                        if (waveSprite != null) {
                            //shockwave effect
                            MagicRender.battlespace(
                                    waveSprite,
                                    beam.getTo(),
                                    new Vector2f(),
                                    new Vector2f(5, 5),
                                    new Vector2f(200, 200),
                                    MathUtils.getRandomNumberInRange(0f, 360f),
                                    15f,
                                    new Color(179, 157, 192, 155),
                                    true,
                                    0.3f, 0f, 0.3f
                            );
                        }
                    }
                }
            }

            //sound-------------------------------------------------------------------------------------------------
            Global.getSoundPlayer().playSound("Moci_BeamShot", 1f, 0.5f, point, new Vector2f());
        }
    }

    private void handleWeaponAnimation(float amount) {
        float shipFacing = weapon.getShip().getFacing();

        // Determine which arm we're dealing with based on weapon slot
        boolean isLeftArm = weapon.getSlot().getId().endsWith("_L_SOURCE");

        // Get weapon arc
        float arc = weapon.getArc();

        // Ship facing is the rest angle that the weapon eases back to while not charging.
        float baseAngle = shipFacing;
        float leftmostAngle, rightmostAngle;

        if (isLeftArm) {
            // The arc is split evenly about ship facing. For example, facing 0 and arc 90 give a
            // swing from -45 to 45 degrees.
            leftmostAngle = shipFacing - arc/2;
            rightmostAngle = shipFacing + arc/2;
        } else {
            leftmostAngle = shipFacing - arc/2;
            rightmostAngle = shipFacing + arc/2;
        }

        if (weapon.getChargeLevel() > 0) {
            // Start new swing animation
            if (!swinging && !cooldown) {
                // A swing starts only from rest. It resets every phase flag and snaps the weapon
                // to the leftmost angle.
                swinging = true;
                cooldown = false;
                axePhase = 0f;
                firstSwingDone = false;
                secondSwingDone = false;
                swingTimer = 0f;

                weapon.setCurrAngle(leftmostAngle);
            }

            if (swinging) {
                swingTimer += amount;

                if (!firstSwingDone) {
                    // Phase 1: Swing from leftmost to rightmost
                    float progress = Math.min(swingTimer / FIRST_SWING_DURATION, 1f);
                    // Easing slows both ends of the swing. At 0.075 s, progress is 0.25 and eased
                    // progress is 0.156, so the angle is -45 + 0.156 * 90 ≈ -31.
                    float easedProgress = smoothStep(0f, 1f, progress);

                    if (isLeftArm) {
                        float currentAngle = leftmostAngle + easedProgress * (rightmostAngle - leftmostAngle);
                        weapon.setCurrAngle(currentAngle);
                    } else {
                        float currentAngle = leftmostAngle + easedProgress * (rightmostAngle - leftmostAngle);
                        weapon.setCurrAngle(currentAngle);
                    }

                    // Resetting the timer makes the pause and second swing measure their time from
                    // the moment the first swing ends.
                    if (progress >= 1f) {
                        firstSwingDone = true;
                        swingTimer = 0f;
                    }

                } else if (firstSwingDone && !secondSwingDone && swingTimer < PHASE_TRANSITION_PAUSE) {
                    // Brief pause at rightmost position
                    if (isLeftArm) {
                        weapon.setCurrAngle(rightmostAngle);
                    } else {
                        weapon.setCurrAngle(rightmostAngle);
                    }

                } else if (firstSwingDone && !secondSwingDone) {
                    // Phase 2: Swing back from rightmost to leftmost
                    float progress = Math.min((swingTimer - PHASE_TRANSITION_PAUSE) / SECOND_SWING_DURATION, 1f);

                    // The second swing starts 0.1 s after the first ends and lasts 0.3 s,
                    // finishing back at the leftmost angle.
                    if (progress >= 0f) {
                        float easedProgress = smoothStep(0f, 1f, progress);

                        if (isLeftArm) {
                            float currentAngle = rightmostAngle - easedProgress * (rightmostAngle - leftmostAngle);
                            weapon.setCurrAngle(currentAngle);
                        } else {
                            float currentAngle = rightmostAngle - easedProgress * (rightmostAngle - leftmostAngle);
                            weapon.setCurrAngle(currentAngle);
                        }

                        if (progress >= 1f) {
                            secondSwingDone = true;
                            swingTimer = 0f;
                            // Swing complete, wait until the weapon stops charging
                            cooldown = true;
                            // Once cooldown is set, no branch under charge sets the angle until
                            // the charge level returns to zero.
                            swinging = false;
                        }
                    }
                }
            }

        } else {
            // Not firing: smoothly return to base angle
            float currentRotation = MathUtils.getShortestRotation(
                    baseAngle,
                    weapon.getCurrAngle()
            );

            // Each frame removes 10% of the remaining offset from rest, so 40 degrees becomes 36
            // and then 32.4. The rate depends on frame count, not elapsed time.
            float newRotation = currentRotation * 0.9f;
            weapon.setCurrAngle(baseAngle + newRotation);

            // Reset all states
            swinging = false;
            // Clearing cooldown here lets the next charge start a fresh swing.
            cooldown = false;
            firstSwingDone = false;
            secondSwingDone = false;
            swingTimer = 0f;
        }
    }

    // Smooth step easing for animation transitions
    private float smoothStep(float edge0, float edge1, float x) {
        // Normalises x to the edge range and clamps it to [0, 1].
        x = Math.max(0, Math.min(1, (x - edge0) / (edge1 - edge0)));
        // The cubic 3x² - 2x³ is 0 at 0, 0.5 at 0.5 and 1 at 1, with zero slope at both ends.
        return x * x * (3 - 2 * x);
    }
}
