// Stand-in for the game's ViewportAPI: the renderer draws nothing, so it holds nothing.
package com.fs.starfarer.api.combat;

public class ViewportAPI {
}
