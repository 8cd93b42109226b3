// Stand-in for the game's ShipSystemAPI: useSystem on an idle system with ammo runs IN, ACTIVE,
// OUT, COOLDOWN and back to IDLE over its durations; its stats script is applied while it is on and
// unapplied when it ends.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.loading.ShipSystemSpecAPI;

public class ShipSystemAPI {
    public enum SystemState { IDLE, IN, ACTIVE, OUT, COOLDOWN }

    private final ShipAPI ship;
    private final ShipSystemSpecAPI spec;
    public BaseShipSystemScript script;
    public SystemState state = SystemState.IDLE;
    public float time;
    public int ammo = 1;

    public ShipSystemAPI(ShipAPI ship, ShipSystemSpecAPI spec) {
        this.ship = ship;
        this.spec = spec;
    }

    public String getId() { return spec.id; }
    public SystemState getState() { return state; }
    public boolean isOn() { return state == SystemState.IN || state == SystemState.ACTIVE; }
    public boolean isActive() { return isOn() || state == SystemState.OUT; }
    public boolean isCoolingDown() { return state == SystemState.COOLDOWN; }
    public int getAmmo() { return ammo; }
    public boolean isOutOfAmmo() { return ammo <= 0; }

    public float getCooldownRemaining() {
        return isCoolingDown() ? Math.max(0f, duration() - time) : 0f;
    }

    public float getEffectLevel() {
        switch (state) {
            case IN: return spec.in > 0f ? Math.min(1f, time / spec.in) : 1f;
            case ACTIVE: return 1f;
            case OUT: return spec.out > 0f ? Math.max(0f, 1f - time / spec.out) : 0f;
            default: return 0f;
        }
    }

    /**
     * Spends no charge, so ammo stays as set. The game uses one up each time a system with charges
     * is used.
     */
    void use() {
        if (state != SystemState.IDLE || isOutOfAmmo()) return;
        state = SystemState.IN;
        time = 0f;
        ship.getFluxTracker().increaseFlux(spec.fluxCost, true);
    }

    private float duration() {
        switch (state) {
            case IN: return spec.in;
            case ACTIVE: return spec.active;
            case OUT: return spec.out;
            default: return ship.getMutableStats().getSystemCooldownBonus().computeEffective(spec.cooldown);
        }
    }

    void advance(float amount) {
        if (state == SystemState.IDLE) return;
        time += amount;
        while (state != SystemState.IDLE && time >= duration()) {
            time -= duration();
            state = SystemState.values()[(state.ordinal() + 1) % SystemState.values().length];
            if (state == SystemState.COOLDOWN && script != null) script.unapply(ship.getMutableStats(), spec.id);
        }
        if (isActive() && script != null) {
            script.apply(ship.getMutableStats(), spec.id, BaseShipSystemScript.State.valueOf(state.name()), getEffectLevel());
        }
    }
}
