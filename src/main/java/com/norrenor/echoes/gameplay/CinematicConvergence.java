package com.norrenor.echoes.gameplay;

import com.norrenor.echoes.Config;
import com.norrenor.echoes.EchoesoftheWorld;
import com.norrenor.echoes.network.ConvergenceShakePayload;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Cinematic engine for the full-power {@code Convergence} event.
 *
 * <p>Uses titles, weather, sounds, particles, lightning and a camera shake. The shake is the
 * only client-side piece and is triggered via {@link ConvergenceShakePayload}.
 *
 * <p>The storm is only forced when {@link Config#CINEMATIC_STORM} is enabled.
 */
public final class CinematicConvergence {

    /** Range (in blocks) within which players hear the thunder. */
    public static final double NEAR_RANGE = 128.0;
    public static final double SHAKE_RANGE = 96.0;
    /** Distance² threshold (blocks²) within which players receive the shake packet. */
    private static final double SHAKE_RANGE_SQ = SHAKE_RANGE * SHAKE_RANGE;

    private CinematicConvergence() {}

    /**
     * Play the convergence cinematic at the given epicentre.
     *
     * @param level            server level
     * @param epicenter        where particles / bolts converge
     * @param echoScore        echo score of the convergence (not used by the cinematic)
     */
    public static void play(ServerLevel level, BlockPos epicenter, int echoScore) {
        // Title + subtitle for every player in this level (vanilla title channel).
        Component title = Component.translatable("echoesoftheworld.event.convergence.title");
        Component sub = Component.translatable("echoesoftheworld.event.convergence.sub");
        for (ServerPlayer p : level.getServer().getPlayerList().getPlayers()) {
            // Players in other dimensions are skipped even though the server-wide list is walked.
            if (p.level() != level) continue;
            int fade = 8;
            int stay = 60;
            int out = 20;
            p.connection.send(new ClientboundSetTitlesAnimationPacket(fade, stay, out));
            p.connection.send(new ClientboundSetTitleTextPacket(title));
            p.connection.send(new ClientboundSetSubtitleTextPacket(sub));
        }

        // 1) Storm start (only when the weather toggle is on).
        if (Config.CINEMATIC_STORM.get()) {
            int rainTicks = Config.CINEMATIC_STORM_RAIN_TICKS.get();
            // Clear time 0, at least 20 ticks of rain, raining and thundering all forced on.
            level.setWeatherParameters(0, Math.max(20, rainTicks), true, true);
        }

        // 2) Thunder: 3 rumbles of rising pitch for every player near the epicenter.
        AABB area = new AABB(epicenter).inflate(NEAR_RANGE);
        for (ServerPlayer p : level.getServer().getPlayerList().getPlayers()) {
            if (p.level() != level) continue;
            if (!area.contains(p.getX(), p.getY(), p.getZ())) continue;
            for (int i = 0; i < 3; i++) {
                // Sent to p alone: p hears it anywhere within NEAR_RANGE, and players standing
                // together do not hear each other's rumbles on top of their own.
                p.playNotifySound(SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.WEATHER, 1.0f, 0.45f + 0.08f * i);
            }
        }
        // Beacon activation sound at the epicenter.
        level.playSound(null, epicenter, SoundEvents.BEACON_ACTIVATE, SoundSource.AMBIENT, 4.0f, 0.5f);

        // 3) Particles: soul particles around the epicenter.
        for (int i = 0; i < 12; i++) {
            level.sendParticles(ParticleTypes.SOUL,
                    epicenter.getX() + 0.5, epicenter.getY() + 1.2, epicenter.getZ() + 0.5,
                    5, 3.0, 1.0, 3.0, 0.01);
        }

        // 4) Camera shake payload to nearby players.
        for (ServerPlayer p : level.getServer().getPlayerList().getPlayers()) {
            if (p.level() != level) continue;
            // Measured from the block centre in x and z but from the block's base in y.
            if (p.distanceToSqr(epicenter.getX() + 0.5, epicenter.getY(), epicenter.getZ() + 0.5) < SHAKE_RANGE_SQ) {
                PacketDistributor.sendToPlayer(p,
                        ConvergenceShakePayload.INSTANCE);
            }
        }

        // 5) Lightning ring. Real bolts so the level audibly crashes. Use randomised offsets.
        for (int i = 0; i < 5; i++) {
            // nextInt(11) - 5 gives offsets -5..5 in each axis.
            int dx = level.random.nextInt(11) - 5;
            int dz = level.random.nextInt(11) - 5;
            BlockPos b = epicenter.offset(dx, 0, dz);
            // Surface height ignoring leaves, so bolts land on ground or solid blocks instead of
            // mid-canopy.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    b.getX(), b.getZ());
            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
            if (bolt != null) {
                bolt.moveTo(b.getX() + 0.5, y, b.getZ() + 0.5);
                // Bolts 0..2 are real and can damage or ignite; 3 and 4 are visual only.
                bolt.setVisualOnly(i >= 3); // 3 real, 2 visual-only
                level.addFreshEntity(bolt);
            }
        }

        // 6) Echo shards: scatter a few drops around the epicenter.
        for (int i = 0; i < 6; i++) {
            // Offsets -3..3; each stack holds 1 to 3 shards.
            int dx = level.random.nextInt(7) - 3;
            int dz = level.random.nextInt(7) - 3;
            BlockPos b = epicenter.offset(dx, 1, dz);
            ItemStack shards = new ItemStack(
                    EchoesoftheWorld.ECHO_SHARD.get(),
                    1 + level.random.nextInt(3));
            ItemEntity drop = new ItemEntity(
                    level, b.getX() + 0.5, b.getY() + 0.5, b.getZ() + 0.5, shards);
            // Standard pickup delay stops the drops being picked up on the same tick they appear.
            drop.setDefaultPickUpDelay();
            level.addFreshEntity(drop);
        }
    }
}
