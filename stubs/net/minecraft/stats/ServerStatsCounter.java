// Stand-in for Minecraft's ServerStatsCounter (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.stats;

/** A server player's statistics. */
public class ServerStatsCounter extends StatsCounter {
    /** Internal: adds to a statistic (the console's trade line uses it). */
    public void increment(Stat<?> stat, int by) {
        values.merge(stat, by, Integer::sum);
    }
}
