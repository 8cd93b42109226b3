/*
 * On each frame, advance picks a level of 0, 0.5 or 1 from the engine and ship state. render then
 * scales the flame's length and every sprite's alpha by that level, so an idling engine shows a
 * half-length, half-faded flame. All three sprites share one position and one facing, taken from
 * the engine slot's angle plus the ship's facing. The setters change colour and size multipliers,
 * and render reads them on the next draw. Once the ship dies or leaves play, the plugin reports
 * itself expired and its level stops updating.
 */
package data.scripts.weapons.render;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseCombatLayeredRenderingPlugin;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipEngineControllerAPI;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

/**
 * Draws one engine's flame: a circle, a flame along the engine's facing and a glow, in one colour.
 * The flame is full while the ship accelerates or boosts, half while idling, and out while the
 * engine is disabled or the ship is flamed out.
 */
public class Moci_Kratogen_EngineSimulator extends BaseCombatLayeredRenderingPlugin {
    private final ShipAPI ship;
    private final ShipEngineControllerAPI.ShipEngineAPI engine;
    private final SpriteAPI glowSprite, flameSprite, circleSprite;

    /**
     * The colour defaults to white and is applied to all three sprites, which are drawn with
     * additive blending.
     */
    private Color colorOverride = Color.WHITE;
    private float lengthMult = 1f;
    private float widthMult = 1f;
    private float glowSizeMult = 1f;
    /**
     * The level starts at 0, so a render before the first advance draws nothing: alpha is 0 and
     * the flame length is 0.
     */
    private float level = 0f;
    private boolean expired = false;

    public Moci_Kratogen_EngineSimulator(ShipAPI ship, ShipEngineControllerAPI.ShipEngineAPI engine,
                                         CombatEngineLayers layer, SpriteAPI glowSprite,
                                         SpriteAPI flameSprite, SpriteAPI circleSprite) {
        this.ship = ship;
        this.engine = engine;
        this.glowSprite = glowSprite;
        this.flameSprite = flameSprite;
        this.circleSprite = circleSprite;
        // No layer given means under the ships, where the engines are.
        this.layer = layer != null ? layer : CombatEngineLayers.UNDER_SHIPS_LAYER;
    }

    public void setColorOverride(Color color) { this.colorOverride = color; }
    public void setLengthMult(float lengthMult) { this.lengthMult = lengthMult; }
    public void setWidthMult(float widthMult) { this.widthMult = widthMult; }
    public void setGlowSizeMult(float glowSizeMult) { this.glowSizeMult = glowSizeMult; }

    @Override
    public void advance(float amount) {
        // Nothing ever resets expired to false, so once it is set the level keeps its last value.
        if (!ship.isAlive() || !Global.getCombatEngine().isEntityInPlay(ship)) {
            expired = true;
            return;
        }
        ShipEngineControllerAPI controller = ship.getEngineController();
        // A disabled engine or a flameout is checked first, so a flamed-out ship that is still
        // accelerating or boosting shows no flame.
        if (engine.isDisabled() || controller.isFlamedOut()) {
            level = 0f;
        } else if (controller.isAccelerating() || ship.getFluxTracker().isEngineBoostActive()) {
            level = 1f;
        } else {
            level = 0.5f;
        }
    }

    @Override
    public boolean isExpired() {
        return expired;
    }

    @Override
    public void render(CombatEngineLayers layer, ViewportAPI viewport) {
        Vector2f location = engine.getLocation();
        float facing = engine.getEngineSlot().getAngle() + ship.getFacing();
        float width = engine.getEngineSlot().getWidth() * widthMult;
        // Only the length carries the level; the width does not. With a slot length of 40, a
        // lengthMult of 1 and an idle level of 0.5, the flame is 20 long but still full width.
        float length = engine.getEngineSlot().getLength() * lengthMult * level;
        // The circle is a width-by-width square, and the glow is a square scaled by glowSizeMult.
        // Neither one depends on the level except through alpha.
        draw(circleSprite, location, facing, width, width);
        draw(flameSprite, location, facing, width, length);
        draw(glowSprite, location, facing, width * glowSizeMult, width * glowSizeMult);
    }

    private void draw(SpriteAPI sprite, Vector2f location, float facing, float width, float height) {
        // A missing sprite is skipped, so any of the three sprites may be null.
        if (sprite == null) {
            return;
        }
        sprite.setSize(width, height);
        // Sprites are drawn pointing up, so angle - 90 lays the flame along the facing.
        sprite.setAngle(facing - 90f);
        sprite.setColor(colorOverride);
        // Alpha follows the level, so at idle every sprite draws at half opacity, and at level 0
        // nothing is visible.
        sprite.setAlphaMult(level);
        sprite.setAdditiveBlend();
        sprite.renderAtCenter(location.x, location.y);
    }
}
