/*
 * Fires a focus system when a target lies almost straight ahead and within reach of the ship's
 * main guns. init collects, once, the weapons whose slot id starts with MAINGUN_ and their longest
 * range. Every 0.3 to 0.45 seconds, advance asks shouldActivateSystem. That check needs the system
 * idle, the given target present and not a hulk, the target inside a 5-degree arc around the
 * facing and in range, and at least one main gun ready.
 */
package data.shipsystems.scripts.ai;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAIScript;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;

import java.util.HashSet;
import java.util.Set;

import org.lwjgl.util.vector.Vector2f;

public class Moci_HighEnergyFocusAI implements ShipSystemAIScript {
    private static final String MAIN_GUN_SLOT_PREFIX = "MAINGUN_";
    private static final float TARGET_ARC = 5f; // 目标角度范围
    private static final float CHECK_INTERVAL = 0.3f;
    
    private ShipAPI ship;
    private CombatEngineAPI engine;
    private ShipSystemAPI system;
    private IntervalUtil tracker = new IntervalUtil(CHECK_INTERVAL, CHECK_INTERVAL * 1.5f);
    
    // 缓存主炮武器
    private Set<WeaponAPI> mainGuns = new HashSet<>();
    private float maxWeaponRange;
    
    @Override
    public void init(ShipAPI ship, ShipSystemAPI system, ShipwideAIFlags flags, CombatEngineAPI engine) {
        this.ship = ship;
        this.system = system;
        this.engine = engine;
        
        // 缓存主炮武器及最大射程
        cacheMainGuns();
        calculateMaxRange();
    }
    
    @Override
    public void advance(float amount, Vector2f missileDangerDir, Vector2f collisionDangerDir, ShipAPI target) {
        if (engine == null || engine.isPaused()) {
            return;
        }
        
        tracker.advance(amount);
        
        if (tracker.intervalElapsed() && shouldActivateSystem(target)) {
            ship.useSystem();
        }
    }
    
    /**
     * Returns false with no target or with a hulk. A ship with no MAINGUN_ slots has a range of 0
     * and no ready guns, so it never fires.
     */
    private boolean shouldActivateSystem(ShipAPI target) {
        if (system.isActive() || system.isCoolingDown()) {
            return false;
        }
        
        // 检查目标和射程条件
        if (target != null && !target.isHulk()) {
            // 目标在目标角度范围内
            if (!Misc.isInArc(ship.getFacing(), TARGET_ARC, ship.getLocation(), target.getLocation())) {
                return false;
            }
            
            // 目标在最大射程内
            float distance = Misc.getDistance(ship.getLocation(), target.getLocation());
            // The target's collision radius extends the reach: with a best main-gun range of 1200,
            // a target of radius 100 qualifies out to 1300 units from the ship's centre.
            if (distance > maxWeaponRange + target.getCollisionRadius()) {
                return false;
            }
            
            // 确保有可用的主炮
            return hasAvailableMainGuns();
        }
        
        return false;
    }
    
    private void cacheMainGuns() {
        for (WeaponAPI w : ship.getAllWeapons()) {
            if (w.getSlot().getId().startsWith(MAIN_GUN_SLOT_PREFIX)) {
                mainGuns.add(w);
            }
        }
    }
    
    private void calculateMaxRange() {
        maxWeaponRange = 0f;
        // The range is taken once at init from the cached guns and is not refreshed afterwards.
        for (WeaponAPI w : mainGuns) {
            maxWeaponRange = Math.max(maxWeaponRange, w.getRange());
        }
    }
    
    private boolean hasAvailableMainGuns() {
        for (WeaponAPI w : mainGuns) {
            // A gun qualifies if it is energy or has ammo, and it is cooled down and not
            // disabled.
            if ((w.getType() == WeaponAPI.WeaponType.ENERGY ||
                w.getAmmo() > 0) &&
                w.getCooldownRemaining() <= 0 &&
                !w.isDisabled()) {
                return true;
            }
        }
        return false;
    }
}
