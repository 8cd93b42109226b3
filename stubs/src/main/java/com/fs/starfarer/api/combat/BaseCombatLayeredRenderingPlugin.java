// Stand-in for the game's BaseCombatLayeredRenderingPlugin: the host advances and renders it
// every frame on its layer and drops it once expired.
package com.fs.starfarer.api.combat;

public class BaseCombatLayeredRenderingPlugin {
    protected CombatEngineLayers layer = CombatEngineLayers.ABOVE_SHIPS_LAYER;

    public CombatEngineLayers getLayer() { return layer; }
    public void advance(float amount) { }
    public void render(CombatEngineLayers layer, ViewportAPI viewport) { }
    public boolean isExpired() { return false; }
    public boolean shouldPause() { return false; }
    public float getRenderRadius() { return 0f; }
}
