/*
 * Adds bonus hits to a beam: while the beam has a damage target and brightness above 0.1, a 0.2 to
 * 0.3 second timer runs, and each time it elapses the target takes high-explosive damage at the
 * beam tip, marked by two flash particles.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.BeamEffectPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.util.IntervalUtil;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

public class Moci_RX_93_BeamEffect implements BeamEffectPlugin {
    /**
     * Each cycle picks a span between 0.2 and 0.3 s, and the timer only advances while the beam is
     * on a target.
     */
    private IntervalUtil effectInterval = new IntervalUtil(0.2f, 0.3f);
    @Override
    public void advance(float amount, CombatEngineAPI engine, BeamAPI beam) {
        if (engine == null || engine.isPaused()) return;
        CombatEntityAPI target = beam.getDamageTarget();
        if (target != null && beam.getBrightness() > 0.1f) {
            effectInterval.advance(amount);
            if (effectInterval.intervalElapsed() && beam.getDamage().getDpsDuration()>0f) {
                float duration = beam.getDamage().getDpsDuration();
                // The bonus is the damage value times the DPS duration, so 400 times 0.1 gives 40.
                float dmg = beam.getDamage().getDamage() * duration;
                Vector2f loc = beam.getTo();
                engine.applyDamage(target, loc, dmg, DamageType.HIGH_EXPLOSIVE,
                        0f, false, true, beam.getSource());
                engine.addSmoothParticle(loc, new Vector2f(), 125f, 1f, 0.25f, new Color(207, 30, 255, 100));
                engine.addSmoothParticle(loc, new Vector2f(), 50f, 1f, 0.25f, new Color(255, 255, 255, 220));
            }
        }
    }
}
