// Stand-in for MagicLib's MagicIncompatibleHullmods.
package org.magiclib.util;

import com.fs.starfarer.api.combat.ShipVariantAPI;

import org.apache.log4j.Logger;

public class MagicIncompatibleHullmods {
    private static final Logger LOG = Logger.getLogger(MagicIncompatibleHullmods.class);

    /** Removes the hullmod from the variant and logs a warning naming both hullmods. */
    public static void removeHullmodWithWarning(ShipVariantAPI variant, String removed, String cause) {
        variant.removeMod(removed);
        LOG.warn(removed + " was removed: it is incompatible with " + cause);
    }
}
