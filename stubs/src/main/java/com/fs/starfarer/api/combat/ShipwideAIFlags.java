// Stand-in for the game's ShipwideAIFlags: the flags set, with their durations and data.
package com.fs.starfarer.api.combat;

import java.util.EnumMap;
import java.util.Map;

public class ShipwideAIFlags {
    public enum AIFlags { MANEUVER_TARGET, TURN_QUICKLY }

    public final Map<AIFlags, Object> data = new EnumMap<>(AIFlags.class);

    public void setFlag(AIFlags flag, float duration) { setFlag(flag, duration, null); }
    public void setFlag(AIFlags flag, float duration, Object value) { data.put(flag, value); }
}
