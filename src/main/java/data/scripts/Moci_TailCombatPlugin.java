/*
 * Animates a multi-segment tail for one hull type in combat. `init` loads three tail sprites and
 * uses their heights as segment lengths. It then registers a layered renderer that receives the
 * same `tailStates` map. Each unpaused frame, `advance` drops dead or out-of-play ships from both
 * maps and hides the sprites of the weapon in the tail slot of every live ship of that hull. It
 * then resizes the ship's segment list and recomputes each segment's angle and centre as a chain
 * hanging from a followed weapon slot or a fixed body mount. `advance` does nothing until `init`
 * has stored a non-null engine.
 */
package data.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.input.InputEventAPI;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * Moci_TailCombatPlugin.java
 * <p>
 * Combat-side logic for the tail. This script is responsible for:
 * 1. Managing the lifecycle of the tail rendering layer.
 * 2. Calculating the real-time state of each tail segment using a physics-based model
 * (position and angle) to make the tail appear to drag behind the ship.
 * It stores this state in a map for the renderer.
 * 3. Making the original in-engine "weapon" sprite invisible by setting its
 * alpha and color to transparent. The actual tail is drawn manually by the renderer script.
 */
public class Moci_TailCombatPlugin extends BaseEveryFrameCombatPlugin {

    // ==================================================================================================================
    // CONFIGURABLE TAIL PARAMETERS ("TWEAK POINTS")
    // ==================================================================================================================

    // --- Core Identifiers ---
    private static final String SHIP_ID = "Moci_ReinWeissRitter";
    /**
     * Matched against the slot id (`w.getSlot().getId()`), not the weapon id.
     */
    private static final String TAIL_WEAPON_ID = "TAIL";

    // --- Asset Paths ---
    private static final String TAIL_S_SPRITE_PATH = "graphics/ships/Mobile_Suit/Moci_ReinWeissRitter/tail/ReinWeissRitter_tail_s.png";
    private static final String TAIL_M_SPRITE_PATH = "graphics/ships/Mobile_Suit/Moci_ReinWeissRitter/tail/ReinWeissRitter_tail_m.png";
    private static final String TAIL_L_SPRITE_PATH = "graphics/ships/Mobile_Suit/Moci_ReinWeissRitter/tail/ReinWeissRitter_tail_l.png";

    /**
     * The chain holds this many small segments, then one medium and one large, so 18 + 2 = 20
     * segments.
     */
    private static final int NUM_S_SEGMENTS = 18;
    /**
     * Per-second rate at which an angle closes its gap to the target; at 60 fps the root closes
     * 6/60 = 10% of the gap per frame.
     */
    private static final float SMOOTHING_FACTOR = 6.0f;
    /**
     * Degrees of counter-swing per degree/second of ship turn rate; turning at 30°/s shifts the
     * root target by -15°.
     */
    private static final float INERTIA_FACTOR = 0.5f;
    /**
     * Ship-local offset, rotated by facing and added to the ship location; used only when no slot
     * matches `FOLLOW_WEAPON_ID`.
     */
    private static final Vector2f MOUNT_LOCATION = new Vector2f(-46f, -34f);

    // --- [FOLLOW MODIFIER] ---
    // The ID of the weapon slot to follow for position and facing.
    // Leave it as an empty string "" to follow the main body.
    // The ID must exactly match the one in your ship's .ship file (e.g., "WS0001").
    private static final String FOLLOW_WEAPON_ID = "ARM_R_MAIN"; // 跟随右前臂


    // --- Internal Fields ---
    private CombatEngineAPI engine;
    private SpriteAPI spriteS, spriteM, spriteL;
    /**
     * Sprite heights serve as segment lengths along the tail axis; a null sprite gives 0.
     */
    private float lengthS = 0f;
    private float lengthM = 0f;
    private float lengthL = 0f;
    /**
     * The renderer holds this same map instance, so updates made in `advance` reach it without
     * re-registration.
     */
    private Map<ShipAPI, Moci_ReinWeissRitterTailRenderer.TailState> tailStates = new HashMap<>();
    private Map<ShipAPI, Boolean> originalTailHidden = new HashMap<>();
    private boolean rendererAdded = false;
    private Moci_ReinWeissRitterTailRenderer rendererInstance;

    @Override
    public void init(CombatEngineAPI engine) {
        this.engine = engine;

        // Clears state left by a previous combat before the maps are handed to a new renderer.
        tailStates.clear();
        originalTailHidden.clear();
        this.rendererAdded = false;

        try {
            spriteS = Global.getSettings().getSprite(TAIL_S_SPRITE_PATH);
            spriteM = Global.getSettings().getSprite(TAIL_M_SPRITE_PATH);
            spriteL = Global.getSettings().getSprite(TAIL_L_SPRITE_PATH);

            lengthS = (spriteS != null) ? spriteS.getHeight() : 0f;
            lengthM = (spriteM != null) ? spriteM.getHeight() : 0f;
            lengthL = (spriteL != null) ? spriteL.getHeight() : 0f;
        } catch (Exception e) {
            spriteS = null;
            spriteM = null;
            spriteL = null;
        }

        // If construction or registration throws, the exception is swallowed and no tail is drawn,
        // while segment state is still computed.
        if (!rendererAdded && engine != null) {
            try {
                rendererInstance = new Moci_ReinWeissRitterTailRenderer(
                        spriteS, spriteM, spriteL,
                        lengthS, lengthM, lengthL,
                        tailStates
                );
                engine.addLayeredRenderingPlugin(rendererInstance);
                this.rendererAdded = true;
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void advance(float amount, List<InputEventAPI> events) {
        // Returning while paused freezes every segment where it is.
        if (engine == null || engine.isPaused()) {
            return;
        }

        // Removing through the iterator avoids a `ConcurrentModificationException` while pruning.
        Iterator<ShipAPI> tailIter = tailStates.keySet().iterator();
        while (tailIter.hasNext()) {
            ShipAPI ship = tailIter.next();
            if (!ship.isAlive() || !engine.isEntityInPlay(ship)) {
                tailIter.remove();
            }
        }
        Iterator<ShipAPI> hiddenIter = originalTailHidden.keySet().iterator();
        while (hiddenIter.hasNext()) {
            ShipAPI ship = hiddenIter.next();
            if (!ship.isAlive() || !engine.isEntityInPlay(ship)) {
                hiddenIter.remove();
            }
        }

        for (ShipAPI ship : engine.getShips()) {
            if (!ship.isAlive() || !ship.getHullSpec().getHullId().equals(SHIP_ID)) {
                continue;
            }

            // Only the first weapon in the tail slot is hidden, and this runs again every frame
            // for each matching ship.
            for (WeaponAPI w : ship.getAllWeapons()) {
                if (TAIL_WEAPON_ID.equals(w.getSlot().getId())) {
                    try {
                        Color transparent = new Color(0, 0, 0, 0);
                        if (w.getSprite() != null) {
                            w.getSprite().setAlphaMult(0f);
                            w.getSprite().setColor(transparent);
                        }
                        if (w.getBarrelSpriteAPI() != null) {
                            w.getBarrelSpriteAPI().setAlphaMult(0f);
                            w.getBarrelSpriteAPI().setColor(transparent);
                        }
                        if (w.getUnderSpriteAPI() != null) {
                            w.getUnderSpriteAPI().setAlphaMult(0f);
                            w.getUnderSpriteAPI().setColor(transparent);
                        }
                    } catch (Exception e) {
                    }
                    break;
                }
            }

            originalTailHidden.put(ship, true);

            // A new state starts with zeroed segments, which `calculateTailSegments` treats as
            // uninitialised.
            Moci_ReinWeissRitterTailRenderer.TailState state = tailStates.get(ship);
            if (state == null) {
                state = new Moci_ReinWeissRitterTailRenderer.TailState();
                tailStates.put(ship, state);
            }

            // Resizing first keeps every index within the range `getSegmentLength` maps to a
            // sprite.
            ensureSegmentListSize(state);
            calculateTailSegments(ship, state, amount);
        }
    }

    private void ensureSegmentListSize(Moci_ReinWeissRitterTailRenderer.TailState state) {
        // Any index past NUM_S_SEGMENTS + 1 would get length 0 from getSegmentLength.
        final int totalSegments = NUM_S_SEGMENTS + 2;
        // Pads with fresh zeroed segments, which snap to their target angle on their first frame.
        while (state.segments.size() < totalSegments) {
            state.segments.add(new Moci_ReinWeissRitterTailRenderer.SegmentData());
        }
        // Extra entries are trimmed from the tail end.
        while (state.segments.size() > totalSegments) {
            state.segments.remove(state.segments.size() - 1);
        }
    }

    /**
     * Calculates the position and angle of each tail segment every frame.
     * The starting point and initial angle for the chain are determined
     * by the FOLLOW_WEAPON_ID weapon slot when the ship has it,
     * otherwise by MOUNT_LOCATION on the ship body.
     */
    private void calculateTailSegments(ShipAPI ship, Moci_ReinWeissRitterTailRenderer.TailState state, float amount) {
        Vector2f shipLocation = ship.getLocation();
        float shipFacing = ship.getFacing();
        float shipAngularVelocity = ship.getAngularVelocity();

        // --- 查找并使用指定的跟随武器 ---
        WeaponAPI followWeapon = null;
        for (WeaponAPI w : ship.getAllWeapons()) {
            if (w.getSlot().getId().equals(FOLLOW_WEAPON_ID)) {
                followWeapon = w;
                break;
            }
        }

        Vector2f baseMountPoint;
        float targetWeaponAngle; // 用于存储目标角度

        // The weapon location is used directly as the chain root, and the tail points opposite the
        // weapon's current aim.
        if (followWeapon != null) {
            // 如果找到了武器，使用武器的位置和当前瞄准角度
            baseMountPoint = followWeapon.getLocation();
            // 尾巴的朝向应该与武器瞄准方向相反
            targetWeaponAngle = MathUtils.clampAngle(followWeapon.getCurrAngle() + 180f);
        } else {
            // 如果找不到武器或 FOLLOW_WEAPON_ID 为空，则使用默认的主体安装点
            baseMountPoint = VectorUtils.rotateAroundPivot(MOUNT_LOCATION, new Vector2f(), shipFacing);
            // Converts the rotated offset to world space; with facing 90 the offset (-46,-34)
            // becomes (34,-46) plus ship location, and the target angle is 270.
            Vector2f.add(baseMountPoint, shipLocation, baseMountPoint);
            targetWeaponAngle = MathUtils.clampAngle(shipFacing + 180f);
        }

        // Cursor for where the current segment starts; each iteration advances it along the chain.
        Vector2f currentAttachPoint = baseMountPoint;

        for (int i = 0; i < state.segments.size(); i++) {
            Moci_ReinWeissRitterTailRenderer.SegmentData currentSegment = state.segments.get(i);
            float segmentLength = getSegmentLength(i);
            // With a missing sprite the length falls back to 1, so positions still spread out.
            if (segmentLength <= 0f) {
                segmentLength = 1f;
            }

            float currentTargetAngle;

            if (i == 0) {
                float currentAngle = currentSegment.angle;
                // An angle of 0 with a position at the origin counts as uninitialised, so the
                // segment snaps to the target instead of swinging in from 0°.
                if (currentAngle == 0 && currentSegment.position.lengthSquared() == 0) {
                    currentAngle = currentSegment.angle = targetWeaponAngle; // 初始化时使用目标武器角度
                }
                float angleDiff = MathUtils.getShortestRotation(currentAngle, targetWeaponAngle);
                // The root target is smoothed toward the aim angle here, and the inertia offset
                // then pushes it against the ship's turn.
                float smoothedAngle = MathUtils.clampAngle(currentAngle + angleDiff * SMOOTHING_FACTOR * amount);
                float inertiaOffset = -shipAngularVelocity * INERTIA_FACTOR;
                currentTargetAngle = smoothedAngle + inertiaOffset;

            } else {
                Moci_ReinWeissRitterTailRenderer.SegmentData prevSegment = state.segments.get(i - 1);
                // Each later segment chases the previous segment's angle as already updated this
                // frame, so lag accumulates down the chain.
                if (currentSegment.angle == 0 && currentSegment.position.lengthSquared() == 0) {
                    currentSegment.angle = prevSegment.angle;
                }
                currentTargetAngle = prevSegment.angle;
            }

            float angleDiffToTarget = MathUtils.getShortestRotation(currentSegment.angle, currentTargetAngle);
            float damping = 0.1f;
            // The effective rate is 6 × 0.9 = 5.4/s; a 30° gap at 1/60 s moves 30 × 5.4 / 60 =
            // 2.7°.
            float effectiveSmoothing = SMOOTHING_FACTOR * (1f - damping);
            float finalAngle = MathUtils.clampAngle(currentSegment.angle + angleDiffToTarget * effectiveSmoothing * amount);

            if (i == 0) {
                // Keeps the root within 15° of the aim-derived angle; target 180 with final 200
                // gives swingDiff 20, so final becomes 195.
                float maxSwingAngle = 15.0f;
                float swingDiff = MathUtils.getShortestRotation(targetWeaponAngle, finalAngle);
                if (Math.abs(swingDiff) > maxSwingAngle) {
                    finalAngle = MathUtils.clampAngle(targetWeaponAngle + Math.signum(swingDiff) * maxSwingAngle);
                }
            }

            // The stored position is the segment centre: half its length out from the attach
            // point.
            Vector2f centerOffset = MathUtils.getPointOnCircumference(null, segmentLength / 2f, finalAngle);
            Vector2f currentPosition = Vector2f.add(currentAttachPoint, centerOffset, null);

            currentSegment.angle = finalAngle;
            currentSegment.position.set(currentPosition);

            float overlapFactor = 0.5f;
            // The next segment starts only half a length further on, at this segment's centre. For
            // a length of 20, the centre and the next base are both 10 out, so segments overlap by
            // half.
            Vector2f nextBaseOffset = MathUtils.getPointOnCircumference(null, segmentLength * overlapFactor, finalAngle);
            currentAttachPoint = Vector2f.add(currentAttachPoint, nextBaseOffset, null);
        }
    }

    /**
     * Indices 0–17 use the small length, 18 the medium and 19 the large; anything beyond gets 0,
     * which the caller turns into 1.
     */
    private float getSegmentLength(int index) {
        if (index < NUM_S_SEGMENTS) {
            return lengthS;
        }
        if (index == NUM_S_SEGMENTS) {
            return lengthM;
        }
        if (index == NUM_S_SEGMENTS + 1) {
            return lengthL;
        }
        return 0f;
    }
}
