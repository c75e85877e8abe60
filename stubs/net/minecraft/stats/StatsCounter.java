// Stand-in for Minecraft's StatsCounter (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

/** Counts per statistic. */
public class StatsCounter {
    protected final Map<Stat<?>, Integer> values = new HashMap<>();

    public int getValue(Stat<?> stat) {
        return values.getOrDefault(stat, 0);
    }
}
