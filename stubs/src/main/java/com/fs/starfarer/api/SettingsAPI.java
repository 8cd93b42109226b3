// Stand-in for the game's SettingsAPI: the mod's data/config/settings.json, the enabled mods, and
// images read from the mod's folder for their size. The textures loaded, and the last sprite handed
// out for each path, are kept, so a run can read what was drawn with it.
package com.fs.starfarer.api;

import com.fs.starfarer.api.graphics.SpriteAPI;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public class SettingsAPI {
    private final File modDir;
    public final JSONObject json;
    private final ModManagerAPI modManager;
    public final Map<String, SpriteAPI> sprites = new HashMap<>();
    public final Set<String> texturesLoaded = new HashSet<>();

    public SettingsAPI(File modDir, JSONObject json, String... enabledMods) {
        this.modDir = modDir;
        this.json = json;
        this.modManager = new ModManagerAPI(new HashSet<>(Arrays.asList(enabledMods)));
    }

    public ModManagerAPI getModManager() { return modManager; }

    public void loadTexture(String path) throws IOException {
        if (ImageIO.read(new File(modDir, path)) == null) throw new IOException("not an image: " + path);
        texturesLoaded.add(path);
    }

    /** A new sprite the size of the image at path, or null when there is no readable image there. */
    public SpriteAPI getSprite(String path) {
        try {
            BufferedImage image = ImageIO.read(new File(modDir, path));
            if (image == null) return null;
            SpriteAPI sprite = new SpriteAPI(image.getWidth(), image.getHeight());
            sprites.put(path, sprite);
            return sprite;
        } catch (IOException e) {
            return null;
        }
    }

    /** The sprite whose path settings.json gives under "graphics", category, key. */
    public SpriteAPI getSprite(String category, String key) {
        return getSprite(json.getJSONObject("graphics").getJSONObject(category).getString(key));
    }

    public static class ModManagerAPI {
        private final Set<String> enabled;

        ModManagerAPI(Set<String> enabled) { this.enabled = enabled; }

        public boolean isModEnabled(String id) { return enabled.contains(id); }
    }
}
