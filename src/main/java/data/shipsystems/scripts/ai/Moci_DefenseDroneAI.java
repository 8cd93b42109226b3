/*
 * Fires a drone-launcher system, or toggles a phase cloak carrying the same id, whenever it is off
 * and not cooling down, checking every 0.3 to 0.45 seconds. Once set, droneSystemActive blocks
 * repeat activations, and only a launcher whose drones are ordered to RECALL clears it again.
 */
package data.shipsystems.scripts.ai;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DroneLauncherShipSystemAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipSystemAIScript;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.util.IntervalUtil;

import org.lwjgl.util.vector.Vector2f;

public class Moci_DefenseDroneAI implements ShipSystemAIScript {
    private static final float CHECK_INTERVAL = 0.3f;
    private static final String SYSTEM_ID = "Moci_defense_drone"; // 硬编码系统ID
    
    private ShipAPI ship;
    private CombatEngineAPI engine;
    private ShipSystemAPI system;
    private IntervalUtil tracker = new IntervalUtil(CHECK_INTERVAL, CHECK_INTERVAL * 1.5f);
    
    // 上次是否已激活系统标志
    private boolean droneSystemActive = false;
    
    @Override
    public void init(ShipAPI ship, ShipSystemAPI system, ShipwideAIFlags flags, CombatEngineAPI engine) {
        this.ship = ship;
        this.system = system;
        this.engine = engine;
    }
    
    @Override
    public void advance(float amount, Vector2f missileDangerDir, Vector2f collisionDangerDir, ShipAPI target) {
        if (engine == null || engine.isPaused()) {
            return;
        }
        
        // 检查无人机状态，如果处于召回状态则更新标志
        if (system instanceof DroneLauncherShipSystemAPI) {
            DroneLauncherShipSystemAPI droneSystem = (DroneLauncherShipSystemAPI) system;
            // RECALL is the only state that re-arms activation. If the system passed to init is
            // not a drone launcher, the flag is never cleared and activation can happen at most
            // once.
            if (droneSystem.getDroneOrders() == DroneLauncherShipSystemAPI.DroneOrders.RECALL) {
                droneSystemActive = false;
            }
        }
        
        // The timer keeps running while the flag is set, so after a recall the system can be fired
        // again on the next elapsed interval.
        tracker.advance(amount);
        
        // 检查是否应该激活系统
        if (tracker.intervalElapsed() && shouldActivateSystem() && !droneSystemActive) {
            // 使用硬编码ID检查系统
            if (SYSTEM_ID.equals(ship.getSystem().getId())) {
                ship.useSystem();
                droneSystemActive = true;
            } 
            // 检查相位系统
            else if (ship.getPhaseCloak() != null && SYSTEM_ID.equals(ship.getPhaseCloak().getId())) {
                // The phase-cloak slot is driven by the toggle command instead of useSystem.
                ship.giveCommand(ShipCommand.TOGGLE_SHIELD_OR_PHASE_CLOAK, null, 0);
                droneSystemActive = true;
            }
        }
    }
    
    private boolean shouldActivateSystem() {
        // 检查系统是否可用
        if (SYSTEM_ID.equals(ship.getSystem().getId())) {
            // Readiness is read from the system passed to init, while the id check goes through
            // the ship's current system.
            return !system.isCoolingDown() && !system.isOn();
        } 
        else if (ship.getPhaseCloak() != null && SYSTEM_ID.equals(ship.getPhaseCloak().getId())) {
            return !ship.getPhaseCloak().isOn() && !ship.getPhaseCloak().isCoolingDown();
        }
        
        return false;
    }
}
