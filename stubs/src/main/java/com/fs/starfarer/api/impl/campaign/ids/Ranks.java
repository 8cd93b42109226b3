// Stand-in for the game's Ranks.
package com.fs.starfarer.api.impl.campaign.ids;

public class Ranks {
    public static final String SPACE_CAPTAIN = "spaceCaptain";
}
