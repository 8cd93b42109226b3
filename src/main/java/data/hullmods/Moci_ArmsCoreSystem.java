/*
 * Makes decorative weapon slots mirror real weapon slots on a multi-part ship. On each combat
 * frame it finds the source and decorative weapons by slot id. Each decorative weapon copies its
 * source's current angle, and both wings follow their shoulder. A decorative head or shoulder
 * fires for one frame whenever its source is firing at nearly full charge. The hullmod only
 * applies to hulls that have at least one source arm slot.
 */
package data.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

import org.lwjgl.util.vector.Vector2f;

public class Moci_ArmsCoreSystem extends BaseHullMod {

    private static final String ARM_LEFT_MAIN = "ARM_L_MAIN";
    private static final String ARM_RIGHT_MAIN = "ARM_R_SOURCE";

    private static final String ARM_LEFT_SLOT = "ARM_L_SOURCE";
    private static final String ARM_RIGHT_SLOT = "ARM_R_SOURCE";
    private static final String SHOULDER_LEFT_SLOT = "SHOULDER_L_SOURCE";
    private static final String SHOULDER_RIGHT_SLOT = "SHOULDER_R_SOURCE";
    private static final String HEAD_SLOT = "HEAD_SOURCE";

    private static final String ARM_LEFT = "ARM_L";
    private static final String ARM_RIGHT = "ARM_R";
    private static final String SHOULDER_LEFT = "SHOULDER_L";
    private static final String SHOULDER_RIGHT = "SHOULDER_R";
    private static final String WING_LEFT = "WING_L";
    private static final String WING_RIGHT = "WING_R";
    private static final String WING_BACK = "WING_B";
    private static final String LEG = "LEG";
    private static final String TAIL = "TAIL";
    private static final String HEAD = "HEAD";

    private static final float SHOULDER_FOLLOW_RATE = 1f;
    private static final float SHOULDER_ATTACK_SPEED = 15f;

    /**
     * Moves the entity to location by taking the offset from its current position and adding it
     * into the vector returned by getLocation.
     */
    private void setLocation(CombatEntityAPI entity, Vector2f location) {
        Vector2f dif = new Vector2f(location);
        Vector2f.sub(location, entity.getLocation(), dif);
        Vector2f.add(entity.getLocation(), dif, entity.getLocation());
    }

    @Override
    public void advanceInCombat(ShipAPI ship, float amount) {
        // A null ship or one whose original owner is -1 is skipped before any slot lookups.
        if ((ship == null) || (ship.getOriginalOwner() == -1)) return;

        // Each lookup scans every weapon, so this step costs twelve full scans per frame.
        WeaponAPI leftArm = getWeaponBySlot(ship, ARM_LEFT_SLOT);
        WeaponAPI rightArm = getWeaponBySlot(ship, ARM_RIGHT_SLOT);
        WeaponAPI leftShoulder = getWeaponBySlot(ship, SHOULDER_LEFT_SLOT);
        WeaponAPI rightShoulder = getWeaponBySlot(ship, SHOULDER_RIGHT_SLOT);
        WeaponAPI head = getWeaponBySlot(ship, HEAD_SLOT);

        WeaponAPI decoLeftArm = getWeaponBySlot(ship, ARM_LEFT);
        WeaponAPI decoRightArm = getWeaponBySlot(ship, ARM_RIGHT);
        WeaponAPI decoLeftShoulder = getWeaponBySlot(ship, SHOULDER_LEFT);
        WeaponAPI decoRightShoulder = getWeaponBySlot(ship, SHOULDER_RIGHT);
        WeaponAPI decoLeftWing = getWeaponBySlot(ship, WING_LEFT);
        WeaponAPI decoRightWing = getWeaponBySlot(ship, WING_RIGHT);
        WeaponAPI decoHead = getWeaponBySlot(ship, HEAD);

        // Each pair is handled only when both weapons exist, so a hull missing a slot simply skips
        // that part.
        if (leftArm != null && decoLeftArm != null) {
            decoLeftArm.setCurrAngle(leftArm.getCurrAngle());
        }

        if (rightArm != null && decoRightArm != null) {
            decoRightArm.setCurrAngle(rightArm.getCurrAngle());
        }

        if (head != null && decoHead != null) {
            decoHead.setCurrAngle(head.getCurrAngle());
            // The 0.99 threshold fires the decoration only near full charge; it copies the moment
            // of discharge, not the whole charge-up.
            if (head.isFiring() && head.getChargeLevel() > 0.99f) {
                decoHead.setForceFireOneFrame(true);
            }
        }

        // Handle left shoulder and left wing
        if (decoLeftShoulder != null && leftShoulder != null) {
            decoLeftShoulder.setCurrAngle(leftShoulder.getCurrAngle());
            if (decoLeftWing != null) {
                decoLeftWing.setCurrAngle(leftShoulder.getCurrAngle());
            }
            if (leftShoulder.isFiring() && leftShoulder.getChargeLevel() > 0.99f) {
                decoLeftShoulder.setForceFireOneFrame(true);
            }
        }

        // Handle right shoulder and right wing
        if (decoRightShoulder != null && rightShoulder != null) {
            decoRightShoulder.setCurrAngle(rightShoulder.getCurrAngle());
            if (decoRightWing != null) {
                decoRightWing.setCurrAngle(rightShoulder.getCurrAngle());
            }
            if (rightShoulder.isFiring() && rightShoulder.getChargeLevel() > 0.99f) {
                decoRightShoulder.setForceFireOneFrame(true);
            }
        }
    }


    /**
     * Returns the first weapon whose slot id matches exactly, or null when none does.
     */
    private WeaponAPI getWeaponBySlot(ShipAPI ship, String slotId) {
        for (WeaponAPI weapon : ship.getAllWeapons()) {
            if (slotId.equals(weapon.getSlot().getId())) {
                return weapon;
            }
        }
        return null;
    }

    @Override
    public boolean isApplicableToShip(ShipAPI ship) {
        // Needs either the left or the right arm source slot; shoulders and head alone are not
        // enough.
        return getWeaponBySlot(ship, ARM_LEFT_SLOT) != null
                || getWeaponBySlot(ship, ARM_RIGHT_SLOT) != null;
    }
}
