/*
 * Makes a station module copy its parent ship's movement inputs and engine flameout on every
 * combat frame. advanceInCombat passes control to syncChildBehavior. That method stops early when
 * the ship has no parent station or the parent is dead. Otherwise it first gives the module the
 * same movement commands the parent's engines are carrying out, then forces a flameout on the
 * module while the parent's engines are flaming out or flamed out. Nothing is kept between frames;
 * the parent's engine controller is read again on each call.
 */
package data.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipEngineControllerAPI;

import java.awt.Color;

public class Moci_ModuleEngine extends BaseHullMod {
    // ===== 可配置常量 =====
    private static final Color ENGINE_COLOR = new Color(255, 125, 25, 255);    // 引擎颜色
    private static final Color CONTRAIL_COLOR = new Color(50, 50, 50, 50);    // 尾迹颜色
    private static final float COLOR_FADE_DURATION = 1f; // 颜色平滑过渡时长
    private static final float FLUX_ADJUST_RATE = 2f;    // 幅能调整速率
    private static final float FLUX_MIN_LIMIT = -2f;     // 幅能调整下限（减小幅能）
    private static final float FLUX_MAX_LIMIT = 2f;      // 幅能调整上限（增加幅能）

    // ===== 常量表 =====

    private static final String STAT_MOD_ID = "Moci_ModuleParts";
    private static final boolean SHOW_ENGINE_DEBUG = false;

    public void advanceInCombat(ShipAPI ship, float amount) {
        syncChildBehavior(ship);
    }

    /**
     * Both sync steps need a live parent, so a ship that is not attached to a parent station gets
     * no effect from this hullmod.
     */
    private void syncChildBehavior(ShipAPI ship) {
        ShipAPI parent = ship.getParentStation();
        if (parent == null || !parent.isAlive()) {
            return;
        }

        syncEngineCommands(ship, parent);
        syncFlameoutState(ship, parent);
    }

    /**
     * Each flag is checked on its own, so several commands can go out in one frame. For example, a
     * parent that is accelerating and turning left gives the child both ACCELERATE and TURN_LEFT.
     * The commands are sent again each frame from the parent's current flags.
     */
    private void syncEngineCommands(ShipAPI child, ShipAPI parent) {
        ShipEngineControllerAPI parentEngine = parent.getEngineController();
        if (parentEngine == null) {
            return;
        }

        if (parentEngine.isAccelerating()) {
            child.giveCommand(ShipCommand.ACCELERATE, null, 0);
        }
        if (parentEngine.isAcceleratingBackwards()) {
            child.giveCommand(ShipCommand.ACCELERATE_BACKWARDS, null, 0);
        }
        if (parentEngine.isDecelerating()) {
            child.giveCommand(ShipCommand.DECELERATE, null, 0);
        }
        if (parentEngine.isStrafingLeft()) {
            child.giveCommand(ShipCommand.STRAFE_LEFT, null, 0);
        }
        if (parentEngine.isStrafingRight()) {
            child.giveCommand(ShipCommand.STRAFE_RIGHT, null, 0);
        }
        if (parentEngine.isTurningLeft()) {
            child.giveCommand(ShipCommand.TURN_LEFT, null, 0);
        }
        if (parentEngine.isTurningRight()) {
            child.giveCommand(ShipCommand.TURN_RIGHT, null, 0);
        }
    }

    /**
     * Flameout only passes from parent to child. When the parent's engines recover, nothing here
     * brings the child back.
     */
    private void syncFlameoutState(ShipAPI child, ShipAPI parent) {
        ShipEngineControllerAPI parentEngine = parent.getEngineController();
        ShipEngineControllerAPI childEngine = child.getEngineController();

        if (parentEngine == null || childEngine == null) {
            return;
        }

        if (!parentEngine.isFlamingOut() && !parentEngine.isFlamedOut()) {
            return;
        }

        // The check stops a flameout that is already under way, or already complete, from being
        // forced again on every frame the parent stays out.
        if (!childEngine.isFlamingOut() && !childEngine.isFlamedOut()) {
            childEngine.forceFlameout(true);
        }
    }

    private boolean isMovementCommand(ShipCommand cmd) {
        return cmd == ShipCommand.ACCELERATE
            || cmd == ShipCommand.ACCELERATE_BACKWARDS
            || cmd == ShipCommand.DECELERATE
            || cmd == ShipCommand.STRAFE_LEFT
            || cmd == ShipCommand.STRAFE_RIGHT
            || cmd == ShipCommand.TURN_LEFT
            || cmd == ShipCommand.TURN_RIGHT;
    }
}
