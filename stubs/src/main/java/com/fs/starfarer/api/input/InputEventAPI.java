// Stand-in for the game's InputEventAPI: the stand-in host delivers no input.
package com.fs.starfarer.api.input;

public class InputEventAPI {
}
