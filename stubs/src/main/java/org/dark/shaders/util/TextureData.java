// Stand-in for GraphicsLib's TextureData: reads a texture data CSV from the mod's folder and keeps
// its lines.
package org.dark.shaders.util;

import java.util.ArrayList;
import java.util.List;

import org.dark.shaders.light.LightData;

public class TextureData {
    public static final List<String> lines = new ArrayList<>();

    public static void readTextureDataCSV(String path) { lines.addAll(LightData.read(path)); }
}
