// Stand-in for the game's AutofireAIPlugin: what the host calls.
package com.fs.starfarer.api.combat;

public interface AutofireAIPlugin {
    void advance(float amount);
    boolean shouldFire();
}
