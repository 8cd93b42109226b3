// Stand-in for GraphicsLib's ShaderLib: it draws nothing, so init only marks it ready.
package org.dark.shaders.util;

public class ShaderLib {
    public static boolean initialized;

    public static void init() { initialized = true; }
}
