/*
 * Turns a beam into a tractor beam that pulls the target back along the beam toward the firing
 * ship, and slows the firing ship while it works. The first frame captures the source ship and
 * gives it one shared WarpDebuff listener. Each frame the beam deals damage, the target is pulled,
 * or only slowed when it is already close, and the debuff timer is refreshed. The listener cuts
 * the host's top speed and turning to 0.9 times normal until its timer runs out. When the source
 * dies, the debuff is removed and the source reference cleared.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.BeamEffectPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.listeners.AdvanceableListener;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

public class Moci_WarpBeamEffect implements BeamEffectPlugin {
    // 配置参数
    private static final float BASE_MOMENTUM = -110f;
    private static final float DEBUFF_DURATION = 2f;
    /**
     * Targets whose mass plus one reaches this multiple of the source's mass are not pulled at
     * all.
     */
    private static final float CRITICAL_MASS_RATIO = 2f;
    private static final float SAFE_DISTANCE_MULT = 1.4f;
    private static final float SPEED_DAMPING_FACTOR = 0.7f;

    private ShipAPI sourceShip;
    /**
     * Set by this plugin instance only, and used to call applyEffects once per hit streak.
     */
    private boolean isEffectApplied = false;

    @Override
    public void advance(float amount, CombatEngineAPI engine, BeamAPI beam) {
        if (engine.isPaused()) return;

        // The hasListenerOfClass check keeps one debuff per ship, shared by every warp beam that
        // ship fires.
        if (sourceShip == null) {
            sourceShip = beam.getSource();
            if (!sourceShip.hasListenerOfClass(WarpDebuff.class)) {
                sourceShip.addListener(new WarpDebuff(sourceShip));
            }
        }

        CombatEntityAPI target = beam.getDamageTarget();
        // Self hits and frames without damage count as inactive, which lets the debuff run out.
        boolean isActive = target != null && target != sourceShip
                && beam.didDamageThisFrame();

        if (isActive) {
            applyDynamicMomentum(target, beam, amount);
            updateDebuffState(true);
        } else {
            updateDebuffState(false);
        }

        cleanUpIfNeeded();
    }

    private void applyDynamicMomentum(CombatEntityAPI target, BeamAPI beam, float amount) {
        // 距离过近时不再牵引，只做减速
        float safeDistance = (sourceShip.getCollisionRadius() +
                (target instanceof ShipAPI ? ((ShipAPI)target).getCollisionRadius() : 0f))
                * SAFE_DISTANCE_MULT;

        float actualDistance = MathUtils.getDistance(
                sourceShip.getLocation(),
                target.getLocation()
        );

        if (actualDistance <= safeDistance) {
            applyDampingEffect(target, amount);
            return;
        }
        // The added 1 avoids a ratio of zero for massless targets. Example: a target of mass 100
        // and a source of mass 200 give 101/200 = 0.505, an effectiveness of 1 - 0.2525 = 0.7475,
        // and a momentum of about -82.2.
        float originalMass = target.getMass() + 1f;
        float sourceMass = sourceShip.getMass();

        // 计算动量衰减曲线
        float massRatio = originalMass / sourceMass;
        float effectiveness = Math.max(0f, 1f - (massRatio / CRITICAL_MASS_RATIO));
        float scaledMomentum = BASE_MOMENTUM * effectiveness;

        // 临时增加质量，施加动量后再恢复
        target.setMass(target.getMass() + 100);
        applyWarpMomentum(
                target,
                beam.getTo(),//PointOfImpact
                Vector2f.sub(beam.getTo(),beam.getFrom(),null),
                scaledMomentum,
                false
        );
        target.setMass(target.getMass() - 100);

    }

    /**
     * With elasticCollision off, as called here, velocity gains the full force vector divided by
     * mass. With it on, only the part along the line from impact to the centre is added.
     */
    private static void applyWarpMomentum(CombatEntityAPI entity,
                                          Vector2f pointOfImpact,
                                          Vector2f direction,
                                          float momentum,
                                          boolean elasticCollision) {
        if (entity == null || direction.lengthSquared() == 0.0F) {
            return;
        }

        float mass = entity.getMass();
        if (entity instanceof ShipAPI) {
            ShipAPI ship = (ShipAPI) entity;
            // Stations, modules of a station, and shuttle pods are never pushed.
            if (ship.isStation()
                    || ship.isStationModule() && ship.getParentStation().isStation()
                    || ship.isShuttlePod()) {
                return;
            }

            // For a module that carries modules, the parent is moved, using the mass of the whole
            // assembly.
            if (ship.isStationModule() && ship.isShipWithModules()) {
                ShipAPI parent = ship.getParentStation();
                if (parent != null) {
                    entity = parent;
                    mass = parent.getMassWithModules();
                }
            }
        }

        mass = Math.max(1.0F, mass);
        // Scales the momentum up, so -82.2 becomes -8220.
        momentum *= 100.0F;

        Vector2f BPtoMC = Vector2f.sub(entity.getLocation(), pointOfImpact, null);
        Vector2f forceV = new Vector2f(direction);
        forceV.normalise().scale(momentum);

        BPtoMC.normalise();
        float dotProduct = Vector2f.dot(forceV, BPtoMC);
        BPtoMC.scale(dotProduct / mass);

        if (elasticCollision) {
            Vector2f.add(entity.getVelocity(), BPtoMC, entity.getVelocity());
        } else {
            Vector2f impulse = new Vector2f(forceV);
            impulse.scale(1.0F / mass);
            Vector2f.add(entity.getVelocity(), impulse, entity.getVelocity());
        }
    }

    private void applyDampingEffect(CombatEntityAPI target, float amount) {
        Vector2f currentVel = new Vector2f(target.getVelocity());
        // Raising 0.7 to the power of (amount * 60) keeps the slowdown tied to time, so at 60 fps
        // velocity is cut to 0.7 each frame. Speeds under 1 then snap to zero.
        currentVel.scale((float) Math.pow(SPEED_DAMPING_FACTOR, amount * 60f));
        target.getVelocity().set(currentVel);

        if (currentVel.length() < 1f) {
            target.getVelocity().set(0f, 0f);
        }
    }

    private void updateDebuffState(boolean activate) {
        if (sourceShip == null) return;
        WarpDebuff debuff = getExistingDebuff();
        if (debuff == null) return;

        if (activate) {
            // The timer can only grow to 2 s. A hit does not shorten a longer remaining time.
            debuff.refreshDuration(DEBUFF_DURATION);
            if (!isEffectApplied) {
                debuff.applyEffects();
                isEffectApplied = true;
            }
        } else if (isEffectApplied) {
            isEffectApplied = false;
        }
    }

    private WarpDebuff getExistingDebuff() {
        // Returns the first WarpDebuff among the source's AdvanceableListeners, or null if it has
        // none.
        for (AdvanceableListener listener : sourceShip.getListeners(AdvanceableListener.class)) {
            if (listener instanceof WarpDebuff) {
                return (WarpDebuff) listener;
            }
        }
        return null;
    }

    private void cleanUpIfNeeded() {
        if (sourceShip != null && !sourceShip.isAlive()) {
            WarpDebuff debuff = getExistingDebuff();
            if (debuff != null) {
                debuff.forceRemove();
                sourceShip.removeListener(debuff);
            }
            // Clearing the source lets a later frame capture the beam's source again and attach a
            // new listener.
            sourceShip = null;
        }
    }

    private static class WarpDebuff implements AdvanceableListener {
        private static final String DEBUFF_ID = "moci_warp_debuff";
        private final ShipAPI hostShip;
        private float remainingTime = 0f;
        private boolean isApplied = false;

        // 可调整的降低倍数
        private static final float SPEED_MULT = 0.9f;
        private static final float TURN_MULT = 0.9f;

        WarpDebuff(ShipAPI ship) {
            this.hostShip = ship;
        }

        @Override
        public void advance(float amount) {
            if (hostShip == null || !hostShip.isAlive() ||
                    Global.getCombatEngine().isPaused()) {
                forceRemove();
                return;
            }

            // The timer counts down in combat time. Effects are kept on while it is positive and
            // removed once it reaches zero.
            if (remainingTime > 0f) {
                remainingTime -= amount;
                if (!isApplied) applyEffects();
            } else if (isApplied) {
                removeEffects();
            }
        }

        void refreshDuration(float duration) {
            // Takes the larger of the current and new time, so a refresh never cuts time short.
            remainingTime = Math.max(remainingTime, duration);
        }

        void applyEffects() {
            // The guard stops the multipliers from being applied twice under the same ID.
            if (isApplied) return;

            MutableShipStatsAPI stats = hostShip.getMutableStats();
            stats.getMaxSpeed().modifyMult(DEBUFF_ID, SPEED_MULT);
            stats.getTurnAcceleration().modifyMult(DEBUFF_ID, TURN_MULT);
            stats.getMaxTurnRate().modifyMult(DEBUFF_ID, TURN_MULT);
            isApplied = true;
        }

        void removeEffects() {
            MutableShipStatsAPI stats = hostShip.getMutableStats();
            stats.getMaxSpeed().unmodify(DEBUFF_ID);
            stats.getTurnAcceleration().unmodify(DEBUFF_ID);
            stats.getMaxTurnRate().unmodify(DEBUFF_ID);
            isApplied = false;
        }

        void forceRemove() {
            removeEffects();
            // Takes the effects off first, then detaches the listener so it stops advancing.
            hostShip.removeListener(this);
        }
    }

}
