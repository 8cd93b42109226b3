// Stand-in for the game's FluxTrackerAPI: current and hard flux against the stats' flux capacity;
// the overloaded, venting and engine-boost flags are the host's to set. A vent sheds flux at the
// hull's vent rate and ends at zero flux.
package com.fs.starfarer.api.combat;

public class FluxTrackerAPI {
    private final MutableShipStatsAPI stats;
    public float currFlux, hardFlux;
    public boolean overloaded, venting, engineBoostActive;

    public FluxTrackerAPI(MutableShipStatsAPI stats) { this.stats = stats; }

    public float getCurrFlux() { return currFlux; }
    public float getMaxFlux() { return stats.getFluxCapacity().getModifiedValue(); }
    public float getFluxLevel() { return currFlux / getMaxFlux(); }
    public boolean isOverloaded() { return overloaded; }
    public boolean isVenting() { return venting; }
    public boolean isEngineBoostActive() { return engineBoostActive; }

    public void increaseFlux(float amount, boolean hard) {
        float added = Math.min(amount, getMaxFlux() - currFlux);
        currFlux += added;
        if (hard) hardFlux += added;
    }

    public void decreaseFlux(float amount) {
        currFlux = Math.max(0f, currFlux - amount);
        hardFlux = Math.min(hardFlux, currFlux);
    }

    /** One frame of a vent. */
    void advance(float amount) {
        if (!venting) return;
        decreaseFlux(stats.getVariant().getHullSpec().ventRate * amount);
        venting = currFlux > 0f;
    }
}
