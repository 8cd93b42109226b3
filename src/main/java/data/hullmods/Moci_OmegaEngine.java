/*
 * Gives a ship a flat hard-flux dissipation bonus and, in combat, a stream of short-lived glowing
 * particles at its engines. advanceInCombat attaches one listener per ship. On each frame the
 * listener refills a picker with the ship's engines. When its 0.1–0.2 s timer fires, it picks one
 * engine at random and registers a new layered rendering plugin that draws a particle there. Each
 * particle spins, fades over about four seconds, and then expires on its own fixed timer. The
 * listener removes itself once the ship is dead.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseCombatLayeredRenderingPlugin;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipEngineControllerAPI;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.combat.listeners.AdvanceableListener;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.WeightedRandomPicker;

import java.awt.Color;
import java.util.Random;

import org.lwjgl.util.vector.Vector2f;

public class Moci_OmegaEngine extends BaseHullMod {
    private static final Color Engine_color = new Color(255, 224, 102, 255);    // 引擎颜色

    /**
     * Both the stat bonus and the tooltip figure read this constant, so they stay in step: 100 ×
     * 0.01 adds a flat 1.0 to the hard flux dissipation fraction, and the tooltip shows "100%".
     */
    public static final int HARD_FLUX_DISSIPATION_PERCENT = 100;

    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        // 硬幅能耗散：固定加成 100%
        stats.getHardFluxDissipationFraction().modifyFlat(id, HARD_FLUX_DISSIPATION_PERCENT * 0.01f);

    }

    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        // Only index 0 has a value; any other index gets null.
        if (index == 0) return HARD_FLUX_DISSIPATION_PERCENT + "%";
        return null;
    }

    /**
     * Per-ship spawner that runs as an advanceable listener on the ship. It keeps its own timer
     * and engine picker across frames.
     */
    private class Moci_Omega_engine_particallistener implements AdvanceableListener {
        private final ShipAPI ship;
        private final Vector2f shipVelocity = new Vector2f();
        private final IntervalUtil interv = new IntervalUtil(0.1f, 0.2f);
        /**
         * The picker is refilled from the ship's current engine list on every frame and cleared at
         * the end. add is called without a weight, so every engine has an equal chance of being
         * picked.
         */
        private final WeightedRandomPicker<ShipEngineControllerAPI.ShipEngineAPI> engines = new WeightedRandomPicker<>();

        public Moci_Omega_engine_particallistener(ShipAPI ship) {
            this.ship = ship;
        }

        @Override
        public void advance(float amount) {
            // Removing the listener by class ends spawning. advanceInCombat only adds a listener
            // while the ship is alive, so a dead ship never gets a new one.
            if (!ship.isAlive()) {
                ship.removeListenerOfClass(this.getClass());
                return;
            }
            // set copies the components into this listener's own vector, so later changes to the
            // ship's velocity do not reach the stored value.
            shipVelocity.set(ship.getVelocity());

            for (ShipEngineControllerAPI.ShipEngineAPI engine : ship.getEngineController().getShipEngines()) {
                engines.add(engine);
            }
            interv.advance(amount);
            if(interv.intervalElapsed()){
                // pick needs a non-empty picker; a ship with no engines spawns nothing, even when
                // the timer fires.
                if (!engines.isEmpty()) {
                    Vector2f engineLoc = engines.pick().getLocation();
                    // The velocity is copied again here, so each particle holds its own snapshot,
                    // separate from the listener's reused vector.
                    Global.getCombatEngine().addLayeredRenderingPlugin(new Moci_Omega_engine_partical_1(ship, engineLoc, new Vector2f(shipVelocity)));
                }
            }
            engines.clear();
        }
    }

    /**
     * One particle, drawn under the ships as a spinning, fading sprite until its lifetime timer
     * runs out.
     */
    private class Moci_Omega_engine_partical_1 extends BaseCombatLayeredRenderingPlugin {
        private final ShipAPI ship;
        private final Vector2f engine_location;
        private final Vector2f shipVelocity;

        private CombatEngineAPI engine;
        /**
         * Fixed lifetime: both bounds are 4 s, so every particle expires 4 s of advanced time
         * after it is created.
         */
        private final IntervalUtil interv = new IntervalUtil(4f, 4f);
        private final Random random = new Random();
        private final SpriteAPI particleSprite = Global.getSettings().getSprite("fx", "Moci_engine_partical");
        private final float particleSize;
        private float rotate_1 = 0;
        /**
         * Opacity in percent. render divides it by 100 to get the alpha multiplier.
         */
        private float fadeout1 = 100f;
        private boolean should_expired = false;
        private Vector2f shiplocation = new Vector2f();

        public Moci_Omega_engine_partical_1(ShipAPI ship, Vector2f engine_location, Vector2f shipVelocity) {
            this.ship = ship;
            this.engine_location = engine_location;
            this.shipVelocity = shipVelocity;
            this.layer = CombatEngineLayers.UNDER_SHIPS_LAYER;
            // Random size from 20 up to, but not including, 30 units, chosen once per particle.
            this.particleSize = 20f + random.nextFloat() * 10f;
        }

        @Override
        public boolean shouldPause() {
            // engine is only set on the first advance call, so the plugin counts as paused until
            // then.
            if (engine == null) return true;
            if (engine.isPaused()) return true;
            return !engine.isEntityInPlay(ship);
        }

        @Override
        public float getRenderRadius() {
            // With the largest possible render radius, the plugin is never skipped because it is
            // far from the view.
            return Float.MAX_VALUE;
        }

        @Override
        public boolean isExpired() {
            return should_expired;
        }

        @Override
        public void advance(float amount) {
            engine = Global.getCombatEngine();
            // The lifetime timer advances before the pause check, so the particle expires on
            // schedule even on frames where spin and fade are held.
            interv.advance(amount);
            if (interv.intervalElapsed()) should_expired = true;
            if (ship != null) shiplocation.set(ship.getLocation());
            if (shouldPause()) return;
            // Spins at 15 degrees per second of unpaused time.
            rotate_1 += 15f * amount;
            // Fades at 25 points per second. Starting from 100, it takes (100 − 3) / 25 ≈ 3.88 s
            // to fall below 3, at which point it snaps to 0. The alpha therefore never goes
            // negative, and the last fraction of a second before the 4 s expiry is invisible.
            if (fadeout1 < 3f) {
                fadeout1 = 0f;
            } else {
                fadeout1 -= 25f * amount;
            }
        }

        @Override
        public void render(CombatEngineLayers layer, ViewportAPI viewport) {
            particleSprite.setAdditiveBlend();
            particleSprite.setSize(particleSize, particleSize);
            particleSprite.setColor(Engine_color);
            particleSprite.setAngle(rotate_1);
            particleSprite.setAlphaMult(fadeout1 / 100f);
            // Drawn centred on the engine location that was passed in when the particle was
            // created.
            particleSprite.renderAtCenter(engine_location.x, engine_location.y);
        }
    }


    @Override
    public void advanceInCombat(ShipAPI ship, float amount) {
        if (Global.getCombatEngine() == null) {
            return;
        }
        // This runs every frame, but the class check keeps each ship to a single listener.
        if (ship.isAlive() && !ship.hasListenerOfClass(Moci_Omega_engine_particallistener.class)) {
            ship.addListener(new Moci_Omega_engine_particallistener(ship));
        }
    }
}
