/*
 * Uses the ship system once hull falls to 20 percent or less, checking about once a second while
 * the system is idle, has ammo and is off cooldown. init also registers a system listener on the
 * ship through Moci_Great_Determination.
 */
package data.shipsystems.scripts.ai;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAIScript;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;

import data.shipsystems.scripts.Moci_Great_Determination;

import org.lwjgl.util.vector.Vector2f;

public class Moci_Great_Determination_AI implements ShipSystemAIScript{
    private ShipAPI ship;
    private ShipSystemAPI system;
    private static final float HULL_THRESHOLD = 0.2f; // 船体血量阈值20%
    private float checkTimer = 0f;

    @Override
    public void init(ShipAPI ship, ShipSystemAPI system, ShipwideAIFlags flags, CombatEngineAPI engine) {
        this.ship = ship;
        this.system = system;
        
        // 为舰船注册系统监听器
        Moci_Great_Determination.addSystemListener(ship);
    }

    @Override
    public void advance(float amount, Vector2f missileDangerDir, Vector2f collisionDangerDir, ShipAPI target) {
        if (system == null || ship == null) return;
        
        // 如果系统已经在使用中，不需要再次激活
        if (system.isActive()) return;
        
        // 如果系统已经消耗完弹药或在冷却中，不激活
        if (system.isOutOfAmmo() || system.getAmmo() <= 0 || system.getCooldownRemaining() > 0) return;
        
        // 每秒检查一次
        checkTimer += amount;
        // The timer only accumulates on frames that pass the checks above, so time spent active or
        // cooling down does not count. For example, a hull level of 0.15 triggers after one full
        // second of eligible frames.
        if (checkTimer < 1f) return;
        checkTimer = 0f;
        
        // 检查船体血量是否低于阈值
        if (ship.getHullLevel() <= HULL_THRESHOLD) {
            ship.useSystem();
        }
    }
}
