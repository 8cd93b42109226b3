package data.scripts;

import com.fs.starfarer.api.combat.BaseCombatLayeredRenderingPlugin;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.lwjgl.util.vector.Vector2f;

/**
 * Draws every ship's tail above the ships, from the segment states Moci_TailCombatPlugin computes
 * each frame into the map it hands over. Ships the plugin drops from the map are no longer drawn.
 */
public class Moci_ReinWeissRitterTailRenderer extends BaseCombatLayeredRenderingPlugin {

    /**
     * Indices 0-17 are small, 18 medium and 19 large, the same split as the plugin's
     * getSegmentLength.
     */
    private static final int NUM_S_SEGMENTS = 18;

    private final SpriteAPI spriteS, spriteM, spriteL;
    private final float lengthS, lengthM, lengthL;
    private final Map<ShipAPI, TailState> tailStates;

    public Moci_ReinWeissRitterTailRenderer(SpriteAPI spriteS, SpriteAPI spriteM, SpriteAPI spriteL,
                                            float lengthS, float lengthM, float lengthL,
                                            Map<ShipAPI, TailState> tailStates) {
        this.spriteS = spriteS;
        this.spriteM = spriteM;
        this.spriteL = spriteL;
        this.lengthS = lengthS;
        this.lengthM = lengthM;
        this.lengthL = lengthL;
        this.tailStates = tailStates;
        this.layer = CombatEngineLayers.ABOVE_SHIPS_LAYER;
    }

    public static class TailState {
        public final List<SegmentData> segments = new ArrayList<>();
    }

    /**
     * A segment's centre and angle. Angle 0 at the origin is what the plugin reads as a fresh
     * segment.
     */
    public static class SegmentData {
        public float angle = 0f;
        public final Vector2f position = new Vector2f();
    }

    @Override
    public float getRenderRadius() {
        // Never culled, so the tail is drawn wherever the ship is.
        return Float.MAX_VALUE;
    }

    @Override
    public void render(CombatEngineLayers layer, ViewportAPI viewport) {
        for (TailState state : tailStates.values()) {
            for (int i = 0; i < state.segments.size(); i++) {
                SpriteAPI sprite = i < NUM_S_SEGMENTS ? spriteS : (i == NUM_S_SEGMENTS ? spriteM : spriteL);
                float length = i < NUM_S_SEGMENTS ? lengthS : (i == NUM_S_SEGMENTS ? lengthM : lengthL);
                if (sprite == null) {
                    continue;
                }
                SegmentData segment = state.segments.get(i);
                // Sprites are drawn pointing up, so turning by angle - 90 lays the length along the
                // segment's angle.
                sprite.setSize(sprite.getWidth(), length);
                sprite.setAngle(segment.angle - 90f);
                sprite.renderAtCenter(segment.position.x, segment.position.y);
            }
        }
    }
}
