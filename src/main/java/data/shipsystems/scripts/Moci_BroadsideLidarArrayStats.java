package data.shipsystems.scripts;

import com.fs.starfarer.api.combat.BaseShipSystemScript;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;

/**
 * Raises ballistic and energy weapon range by RANGE_BONUS percent at full effect.
 * Moci_BroadsideLidarArrayAI reads the same figure for the boosted side range.
 */
public class Moci_BroadsideLidarArrayStats extends BaseShipSystemScript {

    public static final float RANGE_BONUS = 50f;

    @Override
    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
        stats.getBallisticWeaponRangeBonus().modifyPercent(id, RANGE_BONUS * effectLevel);
        stats.getEnergyWeaponRangeBonus().modifyPercent(id, RANGE_BONUS * effectLevel);
    }

    @Override
    public void unapply(MutableShipStatsAPI stats, String id) {
        stats.getBallisticWeaponRangeBonus().unmodify(id);
        stats.getEnergyWeaponRangeBonus().unmodify(id);
    }
}
