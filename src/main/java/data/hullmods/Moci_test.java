package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.loading.DamagingExplosionSpec;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

/**
 * Every second of unpaused combat, spawns a damaging explosion at the living ship's location.
 */
public class Moci_test extends BaseHullMod {

	@Override
	public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
		// Logs the hull id whenever a ship with this mod is created.
		Global.getLogger(getClass()).info(ship.getHullSpec().getHullId());
	}

	@Override
	public void advanceInCombat(ShipAPI ship, float amount) {
		CombatEngineAPI engine = Global.getCombatEngine();
		if (engine != null && !engine.isPaused() && ship.isAlive()) {

			// Each ship keeps its own timer in its custom data: one instance of this hullmod
			// serves every ship that carries it.
			Float saved = (Float) ship.getCustomData().get("Moci_test_timer");
			float timer = saved == null ? 0f : saved;
			// The timer resets to zero instead of subtracting 1, so overshoot is dropped. For
			// example, 0.98 + 0.05 fires, and counting restarts at 0.
			timer += amount;

			if (timer >= 1) {
				timer = 0f;

				Vector2f loc = ship.getLocation();

				// Damage runs from 4000 inside the 75 core radius down to 2000 at the 150 edge.
				DamagingExplosionSpec spec = new DamagingExplosionSpec(
						0.1f,												//duration
						150,												//radius
						75,													//coreRadius
						4000,												//maxDamage
						2000,												//minDamage
						CollisionClass.MISSILE_FF,							//collisionClass
						CollisionClass.MISSILE_FF,							//collisionClassByFighter
						3,													//particleSizeMin
						20f,												//particleSizeRange
						0.5f,												//particleDuration
						25,													//particleCount
						new Color(255, 159, 15, 255),	  					//explosion particle color
						new Color(255, 227, 185, 255));						//explosion color

				// The ship is the explosion's source, so the blast is its own and spares it.
				Global.getCombatEngine().spawnDamagingExplosion(spec, ship, loc);
			}
			ship.setCustomData("Moci_test_timer", timer);
		}
	}
}
