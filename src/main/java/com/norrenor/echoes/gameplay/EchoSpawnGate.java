package com.norrenor.echoes.gameplay;

import com.norrenor.echoes.Config;
import com.norrenor.echoes.data.PlayerEchoStats;
import com.norrenor.echoes.data.WorldEchoSavedData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Shared helpers for corruption-driven daily rolls and natural boss-spawn
 * gating, so the corruption thresholds and multipliers stay consistent.
 */
public final class EchoSpawnGate {
    /**
     * One in-game day in ticks.
     */
    public static final long DAY_TICKS = 24000L;

    private EchoSpawnGate() {}

    /**
     * The highest corruption value among players in this dimension.
     * Used as the "world tension" input for spawn rolls — a single corrupted
     * player raises the world's threat for everyone.
     */
    public static int maxCorruption(ServerLevel level) {
        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        int max = 0;
        for (ServerPlayer p : level.players()) {
            PlayerEchoStats st = data.getPlayerStats(p.getUUID());
            if (st != null && st.corruption() > max) max = st.corruption();
        }
        return max;
    }

    /**
     * Linear multiplier 1.0 (corruption 0) → CORRUPTION_SPAWN_BOOST_PERCENT / 100 (corruption 100).
     */
    public static double corruptionMultiplier(ServerLevel level) {
        // Clamped to 0..100 so the multiplier never goes beyond the configured boost or below 1.0
        // (for boost ≥ 100).
        int corr = Math.min(100, Math.max(0, maxCorruption(level)));
        double boost = Config.CORRUPTION_SPAWN_BOOST_PERCENT.get() / 100.0;
        // Example: boost 300% gives 3.0; corruption 50 gives 1 + 0.5 * 2.0 = 2.0. A boost under
        // 100% makes corruption lower the chance instead.
        return 1.0 + (corr / 100.0) * (boost - 1.0);
    }

    /**
     * Rolls a daily chance (out of 1000) modulated by world corruption.
     * @param baseChance chance at corruption 0 (out of 1000)
     */
    public static boolean rollDaily(ServerLevel level, int baseChance) {
        if (baseChance <= 0) return false;
        // Example: base 10 at multiplier 2.0 gives 20, a 2% chance. An effective value of 1000 or
        // more always succeeds.
        double effective = baseChance * corruptionMultiplier(level);
        return level.random.nextDouble() * 1000.0 < effective;
    }

    /**
     * Natural boss spawns require the highest corruption among players to
     * reach the configured threshold.
     */
    public static boolean canSpawnBossNaturally(ServerLevel level) {
        return maxCorruption(level) >= Config.BOSS_CORRUPTION_THRESHOLD.get();
    }

    /** Threshold check followed by a corruption-modulated daily roll. */
    public static boolean rollBossNaturalSpawn(ServerLevel level, int baseChance) {
        // The threshold is checked first, so below it no random value is drawn.
        if (!canSpawnBossNaturally(level)) return false;
        return rollDaily(level, baseChance);
    }
}
