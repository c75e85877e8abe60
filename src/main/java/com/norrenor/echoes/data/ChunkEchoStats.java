/*
 * Immutable per-chunk tally of five counters. Each with-method returns a fresh record with one
 * field shifted by the delta and the other four copied, so callers must store the returned value,
 * starting from empty() for a chunk with no history.
 */
package com.norrenor.echoes.data;

/**
 * Statistiche di un singolo chunk ("memoria del luogo").
 * Tutti i contatori sono cumulativi e mai azzerati.
 */
public record ChunkEchoStats(
        int blocksMined,
        int mobKills,
        int deaths,
        int pvpEvents,
        int visits
) {
    public static ChunkEchoStats empty() {
        return new ChunkEchoStats(0, 0, 0, 0, 0);
    }

    /**
     * The delta is added as given, with no floor at zero; for example 5 with a delta of -7 gives
     * -2.
     */
    public ChunkEchoStats withBlocksMined(int delta) {
        return new ChunkEchoStats(blocksMined + delta, mobKills, deaths, pvpEvents, visits);
    }

    public ChunkEchoStats withMobKills(int delta) {
        return new ChunkEchoStats(blocksMined, mobKills + delta, deaths, pvpEvents, visits);
    }

    public ChunkEchoStats withDeaths(int delta) {
        return new ChunkEchoStats(blocksMined, mobKills, deaths + delta, pvpEvents, visits);
    }

    public ChunkEchoStats withPvpEvents(int delta) {
        return new ChunkEchoStats(blocksMined, mobKills, deaths, pvpEvents + delta, visits);
    }

    public ChunkEchoStats withVisits(int delta) {
        return new ChunkEchoStats(blocksMined, mobKills, deaths, pvpEvents, visits + delta);
    }
}
