// Stand-in for the game's PersonAPI: a captain, with level and skill levels.
package com.fs.starfarer.api.characters;

import java.util.HashMap;
import java.util.Map;

public class PersonAPI {
    public String faction, aiCoreId, portraitSprite, personality, rankId, postId;
    private final MutableCharacterStatsAPI stats = new MutableCharacterStatsAPI();

    public MutableCharacterStatsAPI getStats() { return stats; }
    public void setFaction(String faction) { this.faction = faction; }
    public void setAICoreId(String aiCoreId) { this.aiCoreId = aiCoreId; }
    public void setPortraitSprite(String portraitSprite) { this.portraitSprite = portraitSprite; }
    public void setPersonality(String personality) { this.personality = personality; }
    public void setRankId(String rankId) { this.rankId = rankId; }
    public void setPostId(String postId) { this.postId = postId; }

    public static class MutableCharacterStatsAPI {
        public int level;
        public final Map<String, Float> skills = new HashMap<>();

        public void setLevel(int level) { this.level = level; }
        public void setSkillLevel(String skill, float level) { skills.put(skill, level); }
        public boolean hasSkill(String skill) { return skills.getOrDefault(skill, 0f) > 0f; }
    }
}
