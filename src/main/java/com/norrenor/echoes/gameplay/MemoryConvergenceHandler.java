/*
 * Runs "convergence" events in the overworld. A level tick handler checks, every 200 ticks once
 * the first day has passed, whether the globally most dangerous tracked chunk meets the configured
 * score and whether the cooldown has run out. It then plays the cinematic at that chunk's surface
 * and spawns three named echo mobs around it. Two manual triggers reuse the same cinematic and
 * spawn path, one at the top chunk and one at a player's column. Each path stamps the game time in
 * WorldEchoSavedData before spawning, and that stamp is what the automatic cooldown reads.
 */
package com.norrenor.echoes.gameplay;

import com.norrenor.echoes.Config;
import com.norrenor.echoes.data.WorldEchoSavedData;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "echoesoftheworld")
public final class MemoryConvergenceHandler {
    private MemoryConvergenceHandler() {
    }

    /**
     * Bypasses the enabled, dimension, day and cooldown checks of onLevelTick; only an empty
     * danger list stops it. It still stamps the convergence time, so it restarts the automatic
     * cooldown.
     */
    public static Optional<BlockPos> triggerConvergenceForDebug(ServerLevel level) {
        Optional<WorldEchoSavedData.DangerChunk> top = WorldEchoSavedData.get(level).globalTopDangerChunk();
        if (top.isEmpty()) {
            return Optional.empty();
        }
        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        data.setLastConvergenceGameTime(level.getGameTime());
        BlockPos base = data.surfaceAtChunkCenter(level, top.get().chunkX(), top.get().chunkZ());
        CinematicConvergence.play(level, base, top.get().score());
        spawnTrinity(level, data, base);
        return Optional.of(base);
    }

    /** Triggers a convergence cinematic anchored on the player's current position rather than the global
     *  most-dangerous chunk. Requires a tracked danger chunk but skips the dimension, time, cooldown and
     *  min-danger-score gates of the automatic path. */
    public static Optional<BlockPos> triggerConvergenceAtPlayer(ServerLevel level, BlockPos playerFeet) {
        Optional<WorldEchoSavedData.DangerChunk> top = WorldEchoSavedData.get(level).globalTopDangerChunk();
        if (top.isEmpty()) {
            return Optional.empty();
        }
        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        data.setLastConvergenceGameTime(level.getGameTime());
        // Uses the top surface of the player's column, so underground the base lands above the
        // player, not at their feet; the cinematic still takes its score from the global top
        // chunk.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, playerFeet.getX(), playerFeet.getZ());
        BlockPos base = new BlockPos(playerFeet.getX(), y, playerFeet.getZ());
        CinematicConvergence.play(level, base, top.get().score());
        spawnTrinity(level, data, base);
        return Optional.of(base);
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!level.dimension().equals(Level.OVERWORLD)) {
            return;
        }
        if (!Config.CONVERGENCE_ENABLED.get()) {
            return;
        }
        long gameTime = level.getGameTime();
        // No convergence can start until game time reaches EchoSpawnGate.DAY_TICKS.
        if (gameTime < EchoSpawnGate.DAY_TICKS) {
            return;
        }
        // Evaluated only on multiples of 200, e.g. game time 24200 continues while 24201 returns.
        if (gameTime % 200L != 0L) {
            return;
        }
        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        Optional<WorldEchoSavedData.DangerChunk> top = data.globalTopDangerChunk();
        if (top.isEmpty() || top.get().score() < Config.CONVERGENCE_MIN_DANGER_SCORE.get()) {
            return;
        }
        long last = data.getLastConvergenceGameTime();
        // A negative stored time bypasses the cooldown entirely; otherwise, with a cooldown of
        // 24000 and last = 30000, every check before 54000 returns here.
        if (last >= 0 && gameTime - last < Config.CONVERGENCE_COOLDOWN_TICKS.get()) {
            return;
        }
        // Stamped before anything spawns, so a convergence whose mobs all fail placement still
        // starts the cooldown.
        data.setLastConvergenceGameTime(gameTime);
        BlockPos base = data.surfaceAtChunkCenter(level, top.get().chunkX(), top.get().chunkZ());
        CinematicConvergence.play(level, base, top.get().score());
        spawnTrinity(level, data, base);
    }

    private static void spawnTrinity(ServerLevel level, WorldEchoSavedData data, BlockPos base) {
        UUID strongId = data.strongestPlayerId();
        // PlayerList.getPlayer yields null for an offline id, in which case the warrior falls back
        // to the nearest player.
        ServerPlayer warTarget = strongId != null ? level.getServer().getPlayerList().getPlayer(strongId) : null;
        Optional<UUID> deadOpt = data.playerIdWithMostDeaths();
        ServerPlayer deathTarget = deadOpt
                .map(id -> level.getServer().getPlayerList().getPlayer(id))
                .orElse(null);

        // Each of the three points is offset from base and then snapped to its own column's
        // surface, so uneven terrain does not leave mobs buried or floating.
        BlockPos pMine = toSurface(level, base.offset(-6, 0, -4));
        BlockPos pWar = toSurface(level, base.offset(6, 0, -4));
        BlockPos pDeath = toSurface(level, base.offset(0, 0, 7));

        Zombie miner = EntityType.ZOMBIE.create(level);
        if (miner != null) {
            miner.setCustomName(Component.translatable("echoesoftheworld.echo.miner_convergence"));
            EchoMobs.initEcho(miner, "miner", 2);
            // Targets are set only after the mob is in the world; a mob whose placement fails is
            // discarded, not retried elsewhere.
            if (spawn(miner, pMine, level)) {
                assignNearestPlayer(level, miner);
            }
        }

        Stray warrior = EntityType.STRAY.create(level);
        if (warrior != null) {
            warrior.setCustomName(Component.translatable("echoesoftheworld.echo.warrior_convergence"));
            EchoMobs.initEcho(warrior, "warrior", 2);
            if (spawn(warrior, pWar, level)) {
                if (warTarget != null) {
                    warrior.setTarget(warTarget);
                } else {
                    assignNearestPlayer(level, warrior);
                }
            }
        }

        Husk husk = EntityType.HUSK.create(level);
        if (husk != null) {
            husk.setCustomName(Component.translatable("echoesoftheworld.echo.death_convergence"));
            EchoMobs.initEcho(husk, "death", 2);
            if (spawn(husk, pDeath, level)) {
                if (deathTarget != null) {
                    husk.setTarget(deathTarget);
                } else {
                    assignNearestPlayer(level, husk);
                }
            }
        }
    }

    private static BlockPos toSurface(ServerLevel level, BlockPos p) {
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, p.getX(), p.getZ());
        return new BlockPos(p.getX(), y, p.getZ());
    }

    /**
     * Rejects the spawn when the mob's box at the block centre collides with anything, returning
     * false without adding the entity.
     */
    private static boolean spawn(Mob mob, BlockPos pos, ServerLevel level) {
        mob.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        if (!level.noCollision(mob)) {
            return false;
        }
        return level.addFreshEntity(mob);
    }

    /**
     * Scans every online player and skips those in other levels, comparing squared distances; on a
     * tie the first player found wins, and with no player in this level the mob keeps its current
     * target.
     */
    private static void assignNearestPlayer(ServerLevel level, Mob mob) {
        ServerPlayer best = null;
        double bestD = Double.MAX_VALUE;
        for (ServerPlayer p : level.getServer().getPlayerList().getPlayers()) {
            if (p.level() != level) {
                continue;
            }
            double d = p.distanceToSqr(mob);
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        if (best != null) {
            mob.setTarget(best);
        }
    }
}
