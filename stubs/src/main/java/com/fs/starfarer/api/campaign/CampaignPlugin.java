// Stand-in for the game's CampaignPlugin: its pick priorities.
package com.fs.starfarer.api.campaign;

public interface CampaignPlugin {
    enum PickPriority { LOWEST, HIGHEST }
}
