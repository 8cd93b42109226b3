// Stand-in for the game's Global: what the host has loaded and started (host.Host sets these).
package com.fs.starfarer.api;

import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.CombatEngineAPI;

import org.apache.log4j.Logger;

public class Global {
    public static SettingsAPI settings;
    public static SectorAPI sector;
    public static CombatEngineAPI combatEngine;
    public static final SoundPlayerAPI soundPlayer = new SoundPlayerAPI();
    private static final FactoryAPI factory = new FactoryAPI();

    public static Logger getLogger(Class<?> type) { return Logger.getLogger(type); }
    public static SettingsAPI getSettings() { return settings; }
    public static SectorAPI getSector() { return sector; }
    public static CombatEngineAPI getCombatEngine() { return combatEngine; }
    public static FactoryAPI getFactory() { return factory; }
    public static SoundPlayerAPI getSoundPlayer() { return soundPlayer; }

    public static class FactoryAPI {
        public PersonAPI createPerson() { return new PersonAPI(); }
    }
}
