package com.norrenor.echoes.gameplay;

import com.norrenor.echoes.data.ChunkEchoStats;
import com.norrenor.echoes.data.WorldEchoSavedData;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Ambient chunk feedback. For players who are in chunks with
 * meaningful Echo history (weighted score ≥ 30), sends small particle
 * bursts around them + faint environment sounds. The effect scales
 * with intensity (higher score → more frequent + more ethereal
 * particles/sounds).
 *
 * <p>Runs once per second per player to avoid particle spam.
 */
@EventBusSubscriber(modid = "echoesoftheworld")
public final class EchoAmbientHandler {

    private EchoAmbientHandler() {}

    @SubscribeEvent
    public static void onPlayerAmbient(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        // Tick throttle: once per second.
        long t = level.getGameTime();
        // Player ticks run every tick, so this filter lets the work through only on whole-second
        // game times; all players fire on the same tick.
        if (t % 20L != 0L) return;

        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        ChunkEchoStats chunk = data.getChunkStats(player.blockPosition());
        // Weighted "intensity" of the events recorded in this chunk.
        int score = chunk.pvpEvents() * 8 + chunk.deaths() * 6 +
                chunk.mobKills() * 2 + chunk.blocksMined() / 40;
        if (score < 30) return;

        // Pick particle density + sound based on tier.
        int tier = score >= 200 ? 3 : score >= 100 ? 2 : 1;
        // The spread grows with tier: 1.8, 2.2 or 2.6 blocks each side of the player.
        double r = 1.4 + 0.4 * tier; // radius
        for (int i = 0; i < tier; i++) {
            double ox = (level.random.nextDouble() - 0.5) * 2.0 * r;
            double oz = (level.random.nextDouble() - 0.5) * 2.0 * r;
            level.sendParticles(tier >= 2 ? ParticleTypes.SOUL : ParticleTypes.SMOKE,
                    player.getX() + ox, player.getY() + 0.2, player.getZ() + oz,
                    1, 0d, 0.05d, 0d, 0.005d);
        }
        // Short, subtle ambient sound every ~4 seconds
        if (tier >= 2 && (t % 80L == 0L)) {
            level.playSound(null, player.blockPosition(),
                    SoundEvents.WARDEN_HEARTBEAT, SoundSource.AMBIENT,
                    0.6f, 1.0f);
        }
        if (tier >= 3 && (t % 160L == 0L)) {
            SoundEvent whisper = level.random.nextBoolean()
                    ? SoundEvents.SOUL_ESCAPE.value()
                    : SoundEvents.SCULK_BLOCK_PLACE;
            level.playSound(null, player.blockPosition(), whisper,
                    SoundSource.AMBIENT, 0.5f, 0.6f + level.random.nextFloat() * 0.4f);
        }
        // Tier 2+: action-bar hint every 30 seconds
        if (tier >= 3 && (t % 600L == 0L)) {
            player.displayClientMessage(
                    Component.translatable("echoesoftheworld.msg.ambient_high"),
                    /*actionBar=*/true);
        } else if (tier >= 2 && (t % 600L == 0L)) {
            player.displayClientMessage(
                    Component.translatable("echoesoftheworld.msg.ambient_mid"),
                    /*actionBar=*/true);
        }
    }
}
