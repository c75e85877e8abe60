// Stand-in for Minecraft's StatType (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

/** A family of statistics; get(value) always gives the same Stat for the same value. */
public class StatType<T> {
    private final String name;
    private final Map<String, Stat<T>> stats = new HashMap<>();

    StatType(String name) {
        this.name = name;
    }

    public Stat<T> get(T value) {
        return stats.computeIfAbsent(String.valueOf(value), k -> new Stat<>(this, value));
    }

    @Override
    public String toString() {
        return name;
    }
}
