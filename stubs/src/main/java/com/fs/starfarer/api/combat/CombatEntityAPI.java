// Stand-in for the game's CombatEntityAPI: one plain class holding an entity's state.
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

public class CombatEntityAPI {
    public final Vector2f location = new Vector2f();
    public final Vector2f velocity = new Vector2f();
    /**
     * Mass and collision radius start at fixed values here; in the game they come from the
     * entity's spec.
     */
    public float facing, angularVelocity, mass = 100f, collisionRadius = 10f;
    public int owner;
    public CollisionClass collisionClass = CollisionClass.SHIP;

    public Vector2f getLocation() { return location; }
    public Vector2f getVelocity() { return velocity; }
    public float getFacing() { return facing; }
    public float getAngularVelocity() { return angularVelocity; }
    public float getMass() { return mass; }
    public void setMass(float mass) { this.mass = mass; }
    public float getCollisionRadius() { return collisionRadius; }
    public int getOwner() { return owner; }
    public CollisionClass getCollisionClass() { return collisionClass; }
    public void setCollisionClass(CollisionClass collisionClass) { this.collisionClass = collisionClass; }

    /** The host moves every entity by its velocity each frame. */
    void move(float amount) {
        location.x += velocity.x * amount;
        location.y += velocity.y * amount;
        facing += angularVelocity * amount;
    }
}
