/*
 * On each new day, when the feature is enabled and players are online, a random online player in
 * the overworld is chosen. A ruin type is rolled from that player's alignment stats, and a surface
 * spot is searched for on a ring around them. The ruin is built there and announced to every
 * online player. onNewDay drives the whole flow and returns early at each failed check, so the day
 * ends with no ruin and no retry. pickSpawnPos signals failure with null, and announceAdventure
 * builds its message components once before sending them to each player.
 */
package com.norrenor.echoes.gameplay;

import com.norrenor.echoes.Config;
import com.norrenor.echoes.data.PlayerEchoStats;
import com.norrenor.echoes.data.WorldEchoSavedData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Daily Adventure: on each new day one Echo Ruin of a random type appears in
 * the world. The location is rolled within an annulus around a random online
 * player — distance between {@link Config#DAILY_ADVENTURE_MIN_DISTANCE} and
 * {@link Config#DAILY_ADVENTURE_MAX_DISTANCE}.
 *
 * <p>Announced via chat + title with coordinates to the whole server (so
 * multiplayer players know to go exploring).
 */
public final class DailyAdventureHandler {

    /**
     * Only static methods are used, so instances are blocked.
     */
    private DailyAdventureHandler() {}

    public static void onNewDay(ServerLevel level, long dayNumber) {
        if (!Config.DAILY_ADVENTURE_ENABLED.get()) return;
        if (!level.dimension().equals(Level.OVERWORLD)) return;
        List<ServerPlayer> players = level.getServer().getPlayerList().getPlayers();
        if (players.isEmpty()) return;

        RandomSource rng = level.random;
        // Pick random player and place the structure near them.
        ServerPlayer chosen = players.get(rng.nextInt(players.size()));
        // The chosen player may be in another dimension even though the passed level is the
        // overworld, so their own level is checked again.
        ServerLevel targetLevel = chosen.serverLevel();
        if (!targetLevel.dimension().equals(Level.OVERWORLD)) return;
        // Structure type is influenced by the chosen player's alignment stats.
        PlayerEchoStats stats =
                WorldEchoSavedData.get(targetLevel).getPlayerStats(chosen.getUUID());
        EchoStructures.Type type = EchoStructures.randomTypeForAlignment(rng, stats);

        BlockPos anchor = pickSpawnPos(targetLevel, chosen.blockPosition(), rng);
        if (anchor == null) return;
        // The announcement uses the position that build returns rather than the anchor, so the
        // coordinates shown come from build.
        BlockPos placed = EchoStructures.build(targetLevel, anchor, type, stats);
        announceAdventure(targetLevel, placed, type, dayNumber, chosen, stats);
    }

    private static BlockPos pickSpawnPos(ServerLevel level, BlockPos playerPos, RandomSource rng) {
        int minDist = Config.DAILY_ADVENTURE_MIN_DISTANCE.get();
        // The upper bound is raised to at least minDist + 32, so the ring keeps a width even if
        // the configured max is below the min; for example, min 500 and max 400 give a max of 532.
        int maxDist = Math.max(minDist + 32, Config.DAILY_ADVENTURE_MAX_DISTANCE.get());
        for (int attempt = 0; attempt < 12; attempt++) {
            double angle = rng.nextDouble() * Math.PI * 2;
            // The bound maxDist - minDist + 1 makes both ends reachable, so dist lies in [minDist,
            // maxDist].
            int dist = minDist + rng.nextInt(maxDist - minDist + 1);
            // Polar offsets are rounded to whole blocks; for example, an angle of 0 and dist 600
            // give dx 600 and dz 0.
            int dx = (int) Math.round(Math.cos(angle) * dist);
            int dz = (int) Math.round(Math.sin(angle) * dist);
            int x = playerPos.getX() + dx;
            int z = playerPos.getZ() + dz;
            // The heightmap gives the first free y above the surface, ignoring leaves, so
            // candidate.below() is the ground or fluid block checked next.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos candidate = new BlockPos(x, y, z);
            // avoid placing on fluid source blocks
            if (level.getBlockState(candidate.below()).getFluidState().isSource()) continue;
            // Spots within 8 blocks of the bottom or 16 blocks of the top of the build range are
            // rejected.
            if (y <= level.getMinBuildHeight() + 8 || y >= level.getMaxBuildHeight() - 16) continue;
            return candidate;
        }
        // All 12 attempts failed, and the caller then skips the day.
        return null;
    }

    private static void announceAdventure(ServerLevel level, BlockPos pos,
                                          EchoStructures.Type type, long dayNumber,
                                          ServerPlayer chosen, PlayerEchoStats stats) {
        String key = "echoesoftheworld.adventure." + EchoStructures.typeKey(type);
        Component name = Component.translatable(key);
        // Coordinates are built as literal text, so they are not passed through translation.
        Component coords = Component.literal("X=" + pos.getX() + " Y=" + pos.getY() + " Z=" + pos.getZ());
        Component chatMsg = Component.translatable(
                "echoesoftheworld.msg.adventure_announce",
                dayNumber, name, chosen.getName().getString(), coords);
        Component subtitle = Component.translatable(
                "echoesoftheworld.msg.adventure_subtitle", name);
        // Alignment-flavored hint, subtle
        Component alignmentHint = null;
        if (stats != null) {
            // Harmony 7 and corruption 1 give 6, which adds the light hint; deltas from -4 to 4,
            // or null stats, add no hint.
            int delta = stats.harmony() - stats.corruption();
            if (delta >= 5) {
                alignmentHint = Component.translatable("echoesoftheworld.msg.adventure_aligned_light");
            } else if (delta <= -5) {
                alignmentHint = Component.translatable("echoesoftheworld.msg.adventure_aligned_dark");
            }
        }
        for (ServerPlayer p : level.getServer().getPlayerList().getPlayers()) {
            p.sendSystemMessage(chatMsg);
            if (alignmentHint != null) p.sendSystemMessage(alignmentHint);
            sendTitle(p,
                    Component.translatable("echoesoftheworld.msg.adventure_title"),
                    subtitle);
        }
    }

    /** Sends a title + subtitle via packets. */
    private static void sendTitle(ServerPlayer player, Component title, Component subtitle) {
        // Timing is 10 ticks fade-in, 70 ticks stay and 20 ticks fade-out, and it is sent before
        // the title and subtitle text.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 70, 20));
        player.connection.send(new ClientboundSetTitleTextPacket(title));
        player.connection.send(new ClientboundSetSubtitleTextPacket(subtitle));
    }
}
