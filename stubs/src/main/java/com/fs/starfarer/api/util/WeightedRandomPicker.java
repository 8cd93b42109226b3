// Stand-in for the game's WeightedRandomPicker: picks an item at random by weight.
package com.fs.starfarer.api.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WeightedRandomPicker<T> {
    private static final Random RANDOM = new Random();
    private final List<T> items = new ArrayList<>();
    private final List<Float> weights = new ArrayList<>();

    public void add(T item) { add(item, 1f); }

    public void add(T item, float weight) {
        items.add(item);
        weights.add(weight);
    }

    public boolean isEmpty() { return items.isEmpty(); }

    public void clear() {
        items.clear();
        weights.clear();
    }

    /** null when empty. */
    public T pick() {
        float total = 0f;
        for (float weight : weights) total += weight;
        float roll = RANDOM.nextFloat() * total;
        for (int i = 0; i < items.size(); i++) {
            roll -= weights.get(i);
            if (roll < 0f || i == items.size() - 1) return items.get(i);
        }
        return null;
    }
}
