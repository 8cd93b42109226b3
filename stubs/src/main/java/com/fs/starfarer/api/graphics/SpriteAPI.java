// Stand-in for the game's SpriteAPI: draws nothing, and keeps what it was asked: its size, angle,
// colour, alpha, how often it was rendered and where last.
package com.fs.starfarer.api.graphics;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

public class SpriteAPI {
    public float width, height, angle, alphaMult = 1f;
    public Color color = Color.WHITE;
    public boolean additive;
    public int renders;
    public Vector2f renderedAt;

    public SpriteAPI(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public void setAngle(float angle) { this.angle = angle; }
    public void setColor(Color color) { this.color = color; }
    public void setAlphaMult(float alphaMult) { this.alphaMult = alphaMult; }
    public void setAdditiveBlend() { additive = true; }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void renderAtCenter(float x, float y) {
        renders++;
        renderedAt = new Vector2f(x, y);
    }
}
