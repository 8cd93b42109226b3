/*
 * Deploys drones, through the ship system or a phase cloak with the matching id, based on a threat
 * score and the ship's own state. Each frame, advance stops unless one of the ship's systems has
 * that id, and clears the deployed flag when a drone launcher is ordered to RECALL. It refreshes
 * highThreatDetected every 0.5 seconds via assessThreat. Every 0.25 to 0.375 seconds it activates
 * if the system is idle and shouldActivateSystem agrees. After an activation nothing more happens
 * until a recall clears droneSystemActive.
 */
package data.shipsystems.scripts.ai;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DroneLauncherShipSystemAPI;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipSystemAIScript;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.util.IntervalUtil;

import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lwjgl.util.vector.Vector2f;

public class Moci_DefenseDroneAI_new implements ShipSystemAIScript {
    // 检查间隔
    private static final float CHECK_INTERVAL = 0.25f;
    // 威胁评估间隔
    private static final float THREAT_CHECK_INTERVAL = 0.5f;
    // 系统ID
    private static final String SYSTEM_ID = "Moci_defense_drone";
    
    // 导弹威胁范围
    private static final float MISSILE_THREAT_RANGE = 2000f;
    // 敌方舰船威胁范围
    private static final float ENEMY_THREAT_RANGE = 1500f;
    // 最小导弹威胁数量
    private static final int MIN_MISSILE_COUNT = 3;
    // 威胁状态检测阈值: 幅能水平
    private static final float FLUX_THRESHOLD = 0.7f;
    
    private ShipAPI ship;
    private CombatEngineAPI engine;
    private ShipSystemAPI system;
    private IntervalUtil tracker = new IntervalUtil(CHECK_INTERVAL, CHECK_INTERVAL * 1.5f);
    private IntervalUtil threatTracker = new IntervalUtil(THREAT_CHECK_INTERVAL, THREAT_CHECK_INTERVAL);
    
    // 状态跟踪变量
    private boolean droneSystemActive = false;
    private boolean highThreatDetected = false;
    private float timeSinceLastActivation = 0f;
    
    @Override
    public void init(ShipAPI ship, ShipSystemAPI system, ShipwideAIFlags flags, CombatEngineAPI engine) {
        this.ship = ship;
        this.system = system;
        this.engine = engine;
    }
    
    @Override
    public void advance(float amount, Vector2f missileDangerDir, Vector2f collisionDangerDir, ShipAPI target) {
        if (engine == null || engine.isPaused() || ship == null) {
            return;
        }
        
        // 更新自上次激活以来经过的时间
        timeSinceLastActivation += amount;
        
        // 验证是否是正确的系统
        String shipSystemId = ship.getSystem() != null ? ship.getSystem().getId() : "";
        // A missing system or cloak gets an empty id, so it simply fails the comparison below.
        String phaseSystemId = ship.getPhaseCloak() != null ? ship.getPhaseCloak().getId() : "";
        boolean isMatchingSystem = SYSTEM_ID.equals(shipSystemId) || SYSTEM_ID.equals(phaseSystemId);
        
        if (!isMatchingSystem) {
            return; // 不是我们负责的系统，直接返回
        }
        
        // 检查无人机状态，如果处于召回状态则更新标志
        if (system instanceof DroneLauncherShipSystemAPI) {
            DroneLauncherShipSystemAPI droneSystem = (DroneLauncherShipSystemAPI) system;
            if (droneSystem.getDroneOrders() == DroneLauncherShipSystemAPI.DroneOrders.RECALL) {
                droneSystemActive = false;
            }
        }
        
        // 更新威胁评估计时器
        threatTracker.advance(amount);
        if (threatTracker.intervalElapsed()) {
            // The result is kept between assessments, so shouldActivateSystem may act on a reading
            // up to 0.5 seconds old.
            highThreatDetected = assessThreat();
        }
        
        tracker.advance(amount);
        
        // 仅当计时器到期、系统未激活、系统可用并且满足激活条件时激活
        if (tracker.intervalElapsed() && isSystemReady() && !droneSystemActive) {
            if (shouldActivateSystem()) {
                activateSystem();
                timeSinceLastActivation = 0f;
            }
        }
    }
    
    /**
     * 评估当前威胁状态
     */
    private boolean assessThreat() {
        if (ship == null) {
            return false;
        }
        
        // 查找最近的敌方舰船
        float minDistanceToEnemy = Float.MAX_VALUE;
        ShipAPI nearestEnemy = null;
        
        // Finds the nearest hostile ship within ENEMY_THREAT_RANGE. Drones, fighters and dead
        // ships are skipped, and allies are excluded by owner.
        for (ShipAPI enemy : CombatUtils.getShipsWithinRange(ship.getLocation(), ENEMY_THREAT_RANGE)) {
            if (enemy.getOwner() != ship.getOwner() && !enemy.isDrone() && !enemy.isFighter() && enemy.isAlive()) {
                float distance = MathUtils.getDistance(ship, enemy);
                if (distance < minDistanceToEnemy) {
                    minDistanceToEnemy = distance;
                    nearestEnemy = enemy;
                }
            }
        }
        
        // 驱逐舰及以上的最近敌舰以本船或附近友舰为目标时视为威胁
        if (nearestEnemy != null && nearestEnemy.getHullSize().ordinal() >= ShipAPI.HullSize.DESTROYER.ordinal()) {
            // Only the nearest enemy's choice of target is examined, and only when its hull size
            // is destroyer or larger in HullSize order. Because && binds tighter than ||, the test
            // reads: it targets this ship, or it targets a friendly ship within 300 units of it.
            ShipAPI enemyTarget = nearestEnemy.getShipTarget();
            if (enemyTarget == ship || enemyTarget != null && MathUtils.getDistance(enemyTarget, ship) < 300f
                    && enemyTarget.getOwner() == ship.getOwner()) {
                return true;
            }
        }
        
        // 检查附近敌方导弹/鱼雷
        int missileCount = 0;
        List<MissileAPI> nearbyMissiles = CombatUtils.getMissilesWithinRange(ship.getLocation(), MISSILE_THREAT_RANGE);
        
        for (MissileAPI missile : nearbyMissiles) {
            if (missile.getOwner() != ship.getOwner() && missile.isArmed()) {
                // 计算导弹到本船的距离
                float distanceToShip = MathUtils.getDistance(missile, ship);
                
                // 检查导弹朝向本船
                Vector2f missileVelocity = missile.getVelocity();
                Vector2f directionToShip = Vector2f.sub(ship.getLocation(), missile.getLocation(), new Vector2f());
                // A positive dot product of the missile's velocity and the missile-to-ship vector
                // means it is closing. For velocity (0, -100) and an offset of (0, -500) the
                // product is 50000. A missile with zero velocity gives 0 and is not counted.
                float dotProduct = Vector2f.dot(missileVelocity, directionToShip);
                
                // 如果导弹朝本船飞来
                if (dotProduct > 0) {
                    missileCount++;
                    
                    // 大威力导弹在近距离时直接视为威胁
                    if (missile.getDamageAmount() > 1000 && distanceToShip < 600f) {
                        // A single closing missile with over 1000 damage within 600 units ends the
                        // scan at once, without finishing the count.
                        return true;
                    }
                }
            }
        }
        
        // 检测来袭导弹总数
        if (missileCount >= MIN_MISSILE_COUNT) {
            // With MIN_MISSILE_COUNT at 3, three closing armed missiles of any damage are enough.
            return true;
        }
        
        // 检查舰船状态
        // 如果船体受损严重且附近有敌人
        if (ship.getHullLevel() < 0.5f && nearestEnemy != null && minDistanceToEnemy < 1000f) {
            // Here the nearest enemy may be any size, including a frigate, since the hull-size
            // filter above applied only to the targeting test.
            return true;
        }
        
        return false;
    }
    
    /**
     * 决定是否应该激活系统
     */
    private boolean shouldActivateSystem() {
        // 如果有严重威胁，立即激活
        if (highThreatDetected) {
            // The conditions are tried in order and the first one that holds decides; the threat
            // flag needs no other condition.
            return true;
        }
        
        // 船体血量较低时防御性激活
        if (ship.getHullLevel() < 0.3f) {
            return true;
        }
        
        // 幅能水平过高时防御性激活
        if (ship.getFluxTracker().getFluxLevel() > FLUX_THRESHOLD) {
            // Flux level is the filled fraction of capacity, so with a capacity of 10000 this
            // triggers above 7000 flux.
            return true;
        }
        
        // 检查护盾状态，如果护盾开启且幅能 > FLUX_THRESHOLD，也认为处于某种威胁或压力，激活
        if (ship.getShield() != null && ship.getShield().isOn()) {
            float currentFlux = ship.getFluxTracker().getCurrFlux();
            float maxFlux = ship.getFluxTracker().getMaxFlux();
            if (currentFlux > maxFlux * FLUX_THRESHOLD) {
                return true;
            }
        }
        // 如果战斗刚开始（10秒内）且附近有舰船，准备部署
        if (engine.getTotalElapsedTime(false) < 10f) {
            // During the first 10 seconds of combat, any other ship within 1000 units counts,
            // friend or foe; the ship itself is removed so it cannot count.
            List<ShipAPI> nearbyShips = CombatUtils.getShipsWithinRange(ship.getLocation(), 1000f);
            nearbyShips.remove(ship);
            if (!nearbyShips.isEmpty()) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * 检查系统是否准备好使用
     */
    private boolean isSystemReady() {
        // 检查系统是否可用
        if (SYSTEM_ID.equals(ship.getSystem().getId())) {
            // An effect level of 0.1 or below means the system has nearly wound down; this is
            // required on top of it being neither on nor cooling down.
            return system.getEffectLevel() <= 0.1f && !system.isCoolingDown() && !system.isOn();
        } 
        else if (ship.getPhaseCloak() != null && SYSTEM_ID.equals(ship.getPhaseCloak().getId())) {
            return !ship.getPhaseCloak().isOn() && !ship.getPhaseCloak().isCoolingDown() && 
                   ship.getPhaseCloak().getEffectLevel() <= 0.1f;
        }
        
        return false;
    }
    
    /**
     * 激活系统
     */
    private void activateSystem() {
        // The phase-cloak path uses the toggle command rather than useSystem; both paths set
        // droneSystemActive.
        if (SYSTEM_ID.equals(ship.getSystem().getId())) {
            ship.useSystem();
            droneSystemActive = true;
        } 
        else if (ship.getPhaseCloak() != null && SYSTEM_ID.equals(ship.getPhaseCloak().getId())) {
            ship.giveCommand(ShipCommand.TOGGLE_SHIELD_OR_PHASE_CLOAK, null, 0);
            droneSystemActive = true;
        }
    }
}
