/*
 * Gives a ship a flat hard-flux dissipation bonus and sprays short-lived glowing particles from
 * its engines during combat. advanceInCombat attaches one listener per live ship. On each frame
 * the listener gathers the ship's engines into a picker. When its random 0.1–0.2 s timer fires, it
 * picks one engine and registers a layered rendering plugin at that engine's location. Each plugin
 * fades its sprite over about four seconds and expires after a fixed four-second timer. The
 * listener removes itself when the ship dies, and only live ships get a new one.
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

public class Moci_OmegaEngine_old extends BaseHullMod {
    private static final Color Engine_color = new Color(255, 224, 102, 255);    // 引擎颜色

    /**
     * The stat bonus and the tooltip both use this value: 100 × 0.01 = 1.0 is added flat to the
     * hard flux dissipation fraction, and the tooltip shows "100%".
     */
    public static final int HARD_FLUX_DISSIPATION_PERCENT = 100;

    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        // 硬幅能耗散：固定加成 100%
        stats.getHardFluxDissipationFraction().modifyFlat(id, HARD_FLUX_DISSIPATION_PERCENT * 0.01f);

    }

    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        // Supplies the tooltip's single parameter; any index other than 0 returns null.
        if (index == 0) return HARD_FLUX_DISSIPATION_PERCENT + "%";
        return null;
    }

    /**
     * Per-ship spawner. Its timer and picker persist across frames, while the picker's contents
     * only last for one frame.
     */
    public class Moci_Omega_engine_particallistener implements AdvanceableListener {
        private ShipAPI ship;
        private Vector2f shipVelocity = new Vector2f();
        public IntervalUtil interv = new IntervalUtil(0.1f, 0.2f);
        public WeightedRandomPicker<ShipEngineControllerAPI.ShipEngineAPI> engines = new WeightedRandomPicker<>();


        public Moci_Omega_engine_particallistener(ShipAPI ship) {
            this.ship = ship;
        }

        @Override
        public void advance(float amount) {
            // A dead ship drops this listener by class. Since advanceInCombat re-adds it only for
            // live ships, spawning stops for good.
            if(!ship.isAlive()){ship.removeListenerOfClass(this.getClass());return;}
            // Holds whatever vector getVelocity returns. Each particle gets its own copy through
            // new Vector2f when it is spawned.
            shipVelocity=ship.getVelocity();
            // Every engine is added with the default weight, so the later pick is uniform over the
            // ship's current engines.
            for (ShipEngineControllerAPI.ShipEngineAPI engine : ship.getEngineController().getShipEngines()) {
                engines.add(engine);
            }
            interv.advance(amount);
            // The interval fires once every 0.1–0.2 s, about 5 to 10 particles per second. A ship
            // with no engines spawns nothing.
            if(interv.intervalElapsed() && !engines.isEmpty()){
                Global.getCombatEngine().addLayeredRenderingPlugin(new Moci_Omega_engine_partical_1(ship, engines.pick().getLocation(),new Vector2f(shipVelocity)));
            }
            // Clearing here keeps the next frame's picker from holding duplicate entries for the
            // same engines.
            engines.clear();
        }
    }

    /**
     * One particle sprite under the ships, with a fixed random size and tilt, a fading alpha and a
     * 4 s lifetime.
     */
    public class Moci_Omega_engine_partical_1 extends BaseCombatLayeredRenderingPlugin {
        public ShipAPI ship;
        public Vector2f shiplocation = new Vector2f();
        public CombatEngineAPI engine;

        /**
         * Both bounds are 4 s, so the particle's lifetime is exactly four seconds of advanced
         * time.
         */
        public IntervalUtil interv = new IntervalUtil(4f, 4f);
        public boolean should_expired = false;
        public Vector2f engine_location;
        private final Random random = new Random();
        public SpriteAPI particleSprite = Global.getSettings().getSprite("fx", "Moci_engine_partical");
        /**
         * Size is drawn from [20, 30) and the tilt from [−15, 15) degrees, once per particle when
         * it is constructed.
         */
        float particleSize = 20f + random.nextFloat() * 10f;
        float rotationSpeed = -15f + random.nextFloat() * 30f;
        public float rotate_1 = 0f;
        public float fadeout1 = 100f;
        public Vector2f shipVelocity = new Vector2f();


        public Moci_Omega_engine_partical_1(ShipAPI ship, Vector2f engine_location, Vector2f shipVelocity) {
            this.engine_location = engine_location;
            this.ship = ship;
            this.shipVelocity = shipVelocity;
            layer = CombatEngineLayers.UNDER_SHIPS_LAYER;
        }

        @Override
        public boolean shouldPause() {
            // engine stays null until the first advance, so before that the plugin reports itself
            // paused.
            if (engine == null) return true;
            if (engine.isPaused()) return true;
            if (!engine.isEntityInPlay(ship)) return true;

            return false;
        }

        @Override
        public float getRenderRadius() {
            // The maximum radius means the plugin is never culled for being out of view.
            return Float.MAX_VALUE;
        }

        @Override
        public boolean isExpired() {
            return should_expired;
        }

        public void advance(float amount) {
            engine = Global.getCombatEngine();
            // Expiry is counted before the pause check, so the 4 s lifetime keeps running on
            // frames where the fade is held.
            interv.advance(amount);
            if (interv.intervalElapsed()) should_expired = true;
            if(ship!=null){
                shiplocation = ship.getLocation();
            }

            if (shouldPause()) return;
            // rotate_1 grows by 10 degrees per second, but render takes its angle from
            // rotationSpeed instead.
            rotate_1 += 10f * amount;
            // At 25 points per second, alpha falls from 100 to below 3 after about 3.88 s and is
            // then clamped to 0, so the sprite is fully transparent for the last moments before
            // the 4 s expiry.
            if(fadeout1<3){
                fadeout1=0;
            }else{
                fadeout1-=25f*amount;
            }


        }

        public void render(CombatEngineLayers layer, ViewportAPI viewport) {
            particleSprite.setAdditiveBlend();
            particleSprite.setSize(particleSize, particleSize);
            particleSprite.setColor(Engine_color);
            // The angle is the fixed per-particle value from [−15, 15), so each sprite keeps one
            // tilt for its whole life.
            particleSprite.setAngle(rotationSpeed);
            particleSprite.setAlphaMult(fadeout1 / 100f);
            particleSprite.renderAtCenter(engine_location.x, engine_location.y);
        }
    }


    @Override
    public void advanceInCombat(ShipAPI ship, float amount) {
        if (Global.getCombatEngine() == null) {
            return;
        }
        // The class check keeps each ship to one listener even though this method runs every
        // frame.
        if (ship.isAlive() && !ship.hasListenerOfClass(Moci_Omega_engine_particallistener.class)) {
            ship.addListener(new Moci_Omega_engine_particallistener(ship));
        }
    }
}
