// Stand-in for the game's IntervalUtil: a random interval between min and max; intervalElapsed is
// true once per elapse, and the next interval is drawn then.
package com.fs.starfarer.api.util;

import java.util.Random;

public class IntervalUtil {
    private static final Random RANDOM = new Random();
    private final float min, max;
    private float interval, elapsed;

    public IntervalUtil(float min, float max) {
        this.min = min;
        this.max = max;
        this.interval = next();
    }

    private float next() { return min + RANDOM.nextFloat() * (max - min); }

    public void advance(float amount) { elapsed += amount; }

    public boolean intervalElapsed() {
        if (elapsed < interval) return false;
        elapsed -= interval;
        interval = next();
        return true;
    }
}
