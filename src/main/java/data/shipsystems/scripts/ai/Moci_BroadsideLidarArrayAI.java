/*
 * Decides when a ship with a broadside system should fire it, and turns the ship so its stronger
 * side faces the target. init scores the non-decorative, non-missile weapons once, by slot angle,
 * to pick the favoured side. Every 0.5 to 1 seconds, advance finds a target and checks two things:
 * that it sits within 45 degrees of that side's beam, and that it is within the best side-weapon
 * range plus the system's bonus. If both hold, it issues turn and deceleration orders and uses the
 * system in the same tick. The side choice is never recomputed after init.
 */
package data.shipsystems.scripts.ai;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipSystemAIScript;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import data.shipsystems.scripts.Moci_BroadsideLidarArrayStats;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

public class Moci_BroadsideLidarArrayAI implements ShipSystemAIScript {
    private ShipAPI ship;
    private ShipSystemAPI system;
    private ShipwideAIFlags flags;
    private CombatEngineAPI engine;
    
    // 用于延迟重新计算的计时器
    private final IntervalUtil tracker = new IntervalUtil(0.5f, 1f);
    
    // 舷侧武器效能评估
    private float broadsidesEffectiveness = 0f;
    
    // 左右舷哪个武器更强
    private boolean leftSideStronger = false;
    /**
     * Both flags stay false when the two weighted totals are equal, for example on a ship with no
     * side-mounted weapons. The aiming code then falls back to whichever side the target already
     * lies on.
     */
    private boolean rightSideStronger = false;
    
    // 目标偏离最佳角度的允许范围
    private static final float OPTIMAL_ANGLE_BUFFER = 45f;
    
    @Override
    public void init(ShipAPI ship, ShipSystemAPI system, ShipwideAIFlags flags, CombatEngineAPI engine) {
        this.ship = ship;
        this.system = system;
        this.flags = flags;
        this.engine = engine;
        
        // 初始化分析
        analyzeShipWeapons();
    }
    
    @Override
    public void advance(float amount, Vector2f missileDangerDir, Vector2f collisionDangerDir, ShipAPI target) {
        if (engine.isPaused() || ship == null || system == null) return;
        
        // 如果系统已冷却或没有足够弹药，不执行任何操作
        if (!system.isActive() && (system.getCooldownRemaining() > 0 || system.getAmmo() == 0)) return;
        
        // The timer is only advanced past the early returns above, so it pauses while the system
        // is cooling down or out of ammo.
        tracker.advance(amount);
        if (!tracker.intervalElapsed()) return;
        
        // 评估舷侧武器效能
        evaluateBroadsideEffectiveness();
        
        // 舷侧效能为100%时
        if (broadsidesEffectiveness == 1.0f) {
            // 调整船只朝向以保持最佳角度
            adjustShipFacing();
            
            // 激活系统
            ship.useSystem();
        }
    }
    
    // 分析舰船武器配置，找出舷侧武器较多的一侧
    private void analyzeShipWeapons() {
        float leftFirepower = 0f;
        float rightFirepower = 0f;
        
        for (WeaponAPI weapon : ship.getAllWeapons()) {
            if (weapon.isDecorative() || weapon.getType() == WeaponAPI.WeaponType.MISSILE) {
                continue;
            }
            
            // Each slot is scored as DPS times a closeness-to-beam factor times the share of a
            // full circle its arc covers. A slot at -60 degrees with 200 DPS and a 90-degree arc
            // adds 200 x (1 - 30/90) x 0.25, about 33.3, to the negative-angle total. Slots within
            // 30 degrees of the nose or tail fall outside both bands and add nothing.
            float weaponAngle = weapon.getSlot().getAngle();
            float relativeAngle = MathUtils.getShortestRotation(0, weaponAngle);
            
            // 计算武器的输出能力 DPS
            float dps = weapon.getDerivedStats().getDps();
            
            // 计算武器的火力范围
            float arc = weapon.getArc();
            
            // 按照角度判断左舷(-30到-150)或右舷(30到150)
            if (relativeAngle < -30 && relativeAngle > -150) {
                // 左舷武器 - 角度越接近-90度权重越高
                leftFirepower += dps * (1.0f - Math.abs(relativeAngle + 90) / 90f) * (arc / 360f);
            }
            else if (relativeAngle > 30 && relativeAngle < 150) {
                // 右舷武器 - 角度越接近90度权重越高
                rightFirepower += dps * (1.0f - Math.abs(relativeAngle - 90) / 90f) * (arc / 360f);
            }
        }
        
        leftSideStronger = leftFirepower > rightFirepower;
        rightSideStronger = rightFirepower > leftFirepower;
    }
    
    // 评估舷侧武器的效能
    private void evaluateBroadsideEffectiveness() {
        // Cleared first so that any early return, such as finding no target, leaves the system
        // unused on this tick.
        broadsidesEffectiveness = 0f;
        
        // 如果没有目标，就不评估效能
        ShipAPI target = findBestTarget();
        if (target == null) return;
        
        // 计算目标相对于船的角度
        Vector2f toTarget = Vector2f.sub(target.getLocation(), ship.getLocation(), null);
        float angleToTarget = VectorUtils.getFacing(toTarget);
        // This is the signed turn from the ship's facing to the target. Positive means the target
        // lies counter-clockwise of the nose and negative means clockwise, matching the 90 and -90
        // sides chosen below.
        float relativeAngle = MathUtils.getShortestRotation(ship.getFacing(), angleToTarget);
        
        // 计算与目标的距离
        float distance = MathUtils.getDistance(ship.getLocation(), target.getLocation());
        
        // 检查目标是否在最佳射击角度内 (左舷-90度或右舷90度，有一定缓冲区)
        float optimalAngle;
        if (leftSideStronger) {
            optimalAngle = -90f;
        } else if (rightSideStronger) {
            optimalAngle = 90f;
        } else {
            // 如果左右没有明显区别，选择当前最接近的一侧
            optimalAngle = relativeAngle > 0 ? 90f : -90f;
        }
        
        // Example: with the positive side favoured and the target at a relative angle of 60, the
        // difference is 30 and passes; at 140 it is 50 and fails. In the tie case, a target dead
        // ahead (0) is measured against -90.
        float angleDifference = Math.abs(MathUtils.getShortestRotation(relativeAngle, optimalAngle));
        boolean isInOptimalAngle = angleDifference <= OPTIMAL_ANGLE_BUFFER;
        
        // 检查目标是否在舷侧最大射程内
        float maxRange = getMaxBroadsideRange();
        boolean isInRange = distance <= maxRange;
        
        // 如果同时满足角度和距离要求，效能设为100%
        if (isInOptimalAngle && isInRange) {
            broadsidesEffectiveness = 1.0f;
        } else {
            broadsidesEffectiveness = 0f;
        }
    }
    
    // 获取舷侧武器的最大射程 (考虑系统的射程加成)
    private float getMaxBroadsideRange() {
        // Only slots in the same 30-to-150-degree bands used by the scoring count, from either
        // side, whichever is favoured. With none, the range stays 0 and only a target at distance
        // 0 could pass. The best base range is then raised by RANGE_BONUS percent.
        float maxBaseRange = 0f;
        
        for (WeaponAPI weapon : ship.getAllWeapons()) {
            if (weapon.isDecorative() || weapon.getType() == WeaponAPI.WeaponType.MISSILE) {
                continue;
            }
            
            float weaponAngle = weapon.getSlot().getAngle();
            float relativeAngle = MathUtils.getShortestRotation(0, weaponAngle);
            
            // 只考虑舷侧武器
            boolean isSideWeapon = (relativeAngle < -30 && relativeAngle > -150) || 
                                  (relativeAngle > 30 && relativeAngle < 150);
            
            if (isSideWeapon && weapon.getRange() > maxBaseRange) {
                maxBaseRange = weapon.getRange();
            }
        }
        
        // 应用系统的射程加成
        return maxBaseRange * (1f + Moci_BroadsideLidarArrayStats.RANGE_BONUS / 100f);
    }
    
    // 找出最佳目标
    private ShipAPI findBestTarget() {
        // Uses the ship's own selected target, and falls back to the nearest enemy only when that
        // target is missing or dead. adjustShipFacing looks it up again with the same rule instead
        // of sharing the result.
        ShipAPI target = ship.getShipTarget();
        
        // 如果没有当前目标，寻找最近的敌方舰船
        if (target == null || !target.isAlive()) {
            target = AIUtils.getNearestEnemy(ship);
        }
        
        return target;
    }
    
    // 调整船只朝向以实现最佳舷侧攻击角度
    private void adjustShipFacing() {
        ShipAPI target = findBestTarget();
        if (target == null) return;
        
        // 计算目标相对位置角度
        Vector2f toTarget = Vector2f.sub(target.getLocation(), ship.getLocation(), null);
        float angleToTarget = VectorUtils.getFacing(toTarget);
        
        // 计算最佳朝向 (基于哪一侧武器更强)
        float bestFacing;
        // Adding 90 to the bearing leaves the target at a relative angle of -90, and subtracting
        // 90 leaves it at +90. These are the same sides the angle check in
        // evaluateBroadsideEffectiveness aims for.
        if (leftSideStronger) {
            // 左舷侧向目标 (目标在左侧90度)
            bestFacing = angleToTarget + 90f;
        } else if (rightSideStronger) {
            // 右舷侧向目标 (目标在右侧90度)
            bestFacing = angleToTarget - 90f;
        } else {
            // 如果左右没有明显区别，选择当前最接近的一侧
            float relativeAngle = MathUtils.getShortestRotation(ship.getFacing(), angleToTarget);
            if (relativeAngle > 0) {
                // 目标在右侧，选择右舷对准
                bestFacing = angleToTarget - 90f;
            } else {
                // 目标在左侧，选择左舷对准
                bestFacing = angleToTarget + 90f;
            }
        }
        
        // 标记舰船朝向最佳位置
        ship.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.MANEUVER_TARGET, 1.0f, target);
        ship.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.TURN_QUICKLY, 1.0f);
        
        // This runs only on ticks where the target is already inside the 45-degree window and in
        // range, so the turn trims an existing alignment rather than swinging the ship round from
        // afar.
        ship.giveCommand(ShipCommand.DECELERATE, null, 0); // 减速以更容易转向
        
        // 向最佳朝向发出转向命令
        float angleDiff = MathUtils.getShortestRotation(ship.getFacing(), bestFacing);
        // Turns by the sign of the remaining rotation: facing grows counter-clockwise, so a
        // negative difference turns right and any other turns left. A difference of exactly 0
        // still issues TURN_LEFT.
        if (angleDiff < 0) {
            ship.giveCommand(ShipCommand.TURN_RIGHT, null, 0);
        } else {
            ship.giveCommand(ShipCommand.TURN_LEFT, null, 0);
        }
    }
}
