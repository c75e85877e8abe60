/*
 * Runs volcanoes as server-side world events. Once per in-game day a roll may raise a new volcano
 * near a random player. Once a second, each volcano stored for the ticking dimension moves through
 * DORMANT, ACTIVE, UNSTABLE and ERUPTING. Each move is driven by the pressure kept on the Volcano,
 * which block breaks at or below Y 30 raise, or by time spent in the current phase. State lives in
 * WorldEchoSavedData, so each change is followed by touchDirty. Eruptions throw falling blocks,
 * send earthquake packets to nearby players and lift a ring of surface blocks, and phase changes
 * are broadcast to every player in the level.
 */
package com.norrenor.echoes.gameplay.volcano;

import com.norrenor.echoes.Config;
import com.norrenor.echoes.data.WorldEchoSavedData;
import com.norrenor.echoes.gameplay.EchoSpawnGate;
import com.norrenor.echoes.gameplay.MagmaOverlordHandler;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "echoesoftheworld")
public final class EchoVolcanoesHandler {

    /**
     * ejectBlocks picks from this pool uniformly at random for each thrown block, so adding a
     * state lowers the odds of the others.
     */
    private static final BlockState[] EJECTED_BLOCKS = {
            Blocks.MAGMA_BLOCK.defaultBlockState(),
            Blocks.BASALT.defaultBlockState(),
            Blocks.SMOOTH_BASALT.defaultBlockState(),
            Blocks.BLACKSTONE.defaultBlockState(),
    };

    private EchoVolcanoesHandler() {}

    /**
     * Runs after each level tick, on server levels only; client levels and levels without a server
     * return early.
     */
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!Config.VOLCANO_ENABLED.get()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (level.getServer() == null) return;

        long t = level.getGameTime();

        // The natural spawn check runs once per DAY_TICKS period, at offset 100, and sits apart
        // from the 20-tick gate below.
        if (t % EchoSpawnGate.DAY_TICKS == 100L) {
            tryNaturalSpawn(level);
        }

        // Volcano updates run only on multiples of 20 ticks, so phase ages advance in steps of 20
        // and the modulo checks inside tickVolcano only ever see such values.
        if (t % 20L != 0L) return;

        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        // Volcanoes are filtered by this dimension key string, which must match the key stored in
        // each Volcano when it was created.
        String dim = level.dimension().location().toString();
        List<Volcano> here = data.volcanoesIn(dim);
        if (here.isEmpty()) return;

        for (Volcano v : here) {
            tickVolcano(level, data, v, t);
        }
    }

    /**
     * Each block broken at Y 30 or below adds pressure to the nearest volcano in the same
     * dimension within 800 of the break, so it reaches the next phase sooner.
     */
    @SubscribeEvent
    public static void onBlockBreakDeep(BlockEvent.BreakEvent event) {
        if (!Config.VOLCANO_ENABLED.get()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos pos = event.getPos();
        if (pos.getY() > 30) return;

        int delta = Config.VOLCANO_PRESSURE_PER_DEEP_MINE.get();
        // A config value of zero or less turns off pressure from mining.
        if (delta <= 0) return;

        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        String dim = level.dimension().location().toString();
        // If no volcano is in range nothing changes; addPressure clamps at 100, so mining past
        // that point adds nothing.
        data.nearestVolcano(dim, pos, 800.0).ifPresent(v -> {
            v.addPressure(delta);
            data.touchDirty();
        });
    }

    /**
     * Advances one volcano's state machine, once a second. Each threshold pairs a pressure level
     * with a phase-age timeout, so a volcano moves on even if nobody mines: 6000 ticks (5 minutes)
     * dormant, 9600 (8 minutes) active, 2400 (2 minutes) unstable.
     */
    private static void tickVolcano(ServerLevel level, WorldEchoSavedData data, Volcano v, long t) {
        ambientParticles(level, v);

        // phaseAge counts ticks since the last setPhase, so each transition resets it to zero.
        long phaseAge = t - v.phaseStartTick();

        switch (v.phase()) {
            case DORMANT -> {
                if (v.pressure() >= 20 || phaseAge > 20L * 60L * 5L) {
                    v.setPhase(VolcanoPhase.ACTIVE, t);
                    data.touchDirty();
                    announce(level, v, "echoesoftheworld.msg.volcano_active", false);
                }
            }
            case ACTIVE -> {
                if (v.pressure() >= 50 || phaseAge > 20L * 60L * 8L) {
                    v.setPhase(VolcanoPhase.UNSTABLE, t);
                    data.touchDirty();
                    announce(level, v, "echoesoftheworld.msg.volcano_unstable", true);
                }
            }
            case UNSTABLE -> {
                // Because t is always a multiple of 20 here, this rumble fires on every fourth
                // call and is capped at intensity 1.
                if (t % 80L == 0L) {
                    sendQuakeNearby(level, v.craterPos(), 1, 30);
                    level.playSound(null, v.craterPos(), SoundEvents.GENERIC_EXPLODE.value(),
                            SoundSource.HOSTILE, 1.5f, 0.4f);
                }
                long cooldown = Config.VOLCANO_ERUPTION_COOLDOWN_TICKS.get();
                // A negative lastEruptionTick means the volcano has never erupted, so the cooldown
                // applies only after the first eruption. Example: cooldown 24000, last eruption
                // 10000, t 30000 gives 20000 < 24000, so it waits even at pressure 100.
                boolean canErupt = v.lastEruptionTick() < 0
                        || t - v.lastEruptionTick() >= cooldown;
                if (canErupt && (v.pressure() >= 80 || phaseAge > 20L * 60L * 2L)) {
                    // lastEruptionTick is set to the eruption's first tick, so the cooldown counts
                    // from the start of the eruption.
                    v.setPhase(VolcanoPhase.ERUPTING, t);
                    v.setLastEruptionTick(t);
                    data.touchDirty();
                    beginEruption(level, v);
                }
            }
            case ERUPTING -> {
                // An eruption lasts 600 ticks (30 seconds) of phaseAge.
                if (phaseAge < 20L * 30L) {
                    // t is a multiple of 20 here, so this holds on every call: 4 to 7 blocks are
                    // thrown each second.
                    if (t % 10L == 0L) {
                        ejectBlocks(level, v, 4 + level.random.nextInt(4));
                    }
                    if (t % 40L == 0L) {
                        sendQuakeNearby(level, v.craterPos(), 3, 30);
                        // The wave radius grows with eruption age and is capped at 40: phaseAge
                        // 100 gives 10 + 10 = 20, and phaseAge 300 gives 40. The ring is centred
                        // on the volcano base, not the crater.
                        seismicWave(level, v.center(), Math.min(40, 10 + (int) (phaseAge / 10L)));
                    }
                } else {
                    // Ending an eruption resets pressure to 0, so the next cycle starts fresh. The
                    // boss is rolled once per eruption and would spawn two blocks above the
                    // crater.
                    v.setPhase(VolcanoPhase.DORMANT, t);
                    v.setPressure(0);
                    data.touchDirty();
                    announce(level, v, "echoesoftheworld.msg.volcano_dormant", false);
                    int chance = Config.MAGMA_OVERLORD_SPAWN_CHANCE.get();
                    if (EchoSpawnGate.rollBossNaturalSpawn(level, chance)) {
                        MagmaOverlordHandler.spawnMagmaOverlord(level, v.craterPos().above(2));
                    }
                }
            }
        }
    }

    /**
     * Returns early when no player is inside a 200-block box around the crater, which is
     * axis-aligned rather than a sphere, so no particles are sent when nobody is near.
     */
    private static void ambientParticles(ServerLevel level, Volcano v) {
        BlockPos crater = v.craterPos();
        net.minecraft.world.phys.AABB nearby = new net.minecraft.world.phys.AABB(crater).inflate(200);
        if (level.getEntitiesOfClass(ServerPlayer.class, nearby).isEmpty()) return;

        RandomSource r = level.random;
        switch (v.phase()) {
            case DORMANT -> {
                // Dormant smoke appears on about one call in 20.
                if (r.nextInt(20) == 0) {
                    level.sendParticles(ParticleTypes.SMOKE,
                            crater.getX() + 0.5, crater.getY() + 1, crater.getZ() + 0.5,
                            1, 0.4, 0.4, 0.4, 0.02);
                }
            }
            case ACTIVE -> {
                level.sendParticles(ParticleTypes.LARGE_SMOKE,
                        crater.getX() + 0.5, crater.getY() + 2, crater.getZ() + 0.5,
                        4, 0.6, 0.4, 0.6, 0.05);
                if (r.nextInt(8) == 0) {
                    level.sendParticles(ParticleTypes.LAVA,
                            crater.getX() + 0.5, crater.getY() + 1, crater.getZ() + 0.5,
                            1, 0.2, 0.0, 0.2, 0.0);
                }
            }
            case UNSTABLE -> {
                level.sendParticles(ParticleTypes.LARGE_SMOKE,
                        crater.getX() + 0.5, crater.getY() + 3, crater.getZ() + 0.5,
                        8, 1.2, 0.6, 1.2, 0.08);
                level.sendParticles(ParticleTypes.LAVA,
                        crater.getX() + 0.5, crater.getY() + 1, crater.getZ() + 0.5,
                        2, 0.4, 0.0, 0.4, 0.0);
                level.sendParticles(ParticleTypes.FLAME,
                        crater.getX() + 0.5, crater.getY() + 2, crater.getZ() + 0.5,
                        6, 0.8, 0.4, 0.8, 0.03);
            }
            case ERUPTING -> {
                level.sendParticles(ParticleTypes.LAVA,
                        crater.getX() + 0.5, crater.getY() + 4, crater.getZ() + 0.5,
                        8, 1.0, 1.5, 1.0, 0.0);
                level.sendParticles(ParticleTypes.FLAME,
                        crater.getX() + 0.5, crater.getY() + 4, crater.getZ() + 0.5,
                        12, 1.2, 1.5, 1.2, 0.1);
                level.sendParticles(ParticleTypes.LARGE_SMOKE,
                        crater.getX() + 0.5, crater.getY() + 5, crater.getZ() + 0.5,
                        15, 2.0, 2.0, 2.0, 0.15);
            }
        }
    }

    /**
     * Starts an eruption with loud sounds, a title announcement, a 60-tick quake up to intensity 3
     * and 12 blocks thrown at once.
     */
    private static void beginEruption(ServerLevel level, Volcano v) {
        BlockPos crater = v.craterPos();
        level.playSound(null, crater, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 8.0f, 0.4f);
        level.playSound(null, crater, SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 4.0f, 0.5f);
        announce(level, v, "echoesoftheworld.msg.volcano_erupting", true);
        sendQuakeNearby(level, crater, 3, 60);
        ejectBlocks(level, v, 12);
    }

    /**
     * Each block starts 2 above the crater in a random horizontal direction, with horizontal speed
     * 0.6 to 1.8 and upward speed 1.4 to 2.8. It hurts entities it lands on, at 2 per block
     * fallen, capped at 4.
     */
    private static void ejectBlocks(ServerLevel level, Volcano v, int count) {
        BlockPos crater = v.craterPos();
        RandomSource r = level.random;
        // The radius is floored at 20. Any value below 60 scales horizontal speed by 0.7, so
        // blocks land closer. Example: config 30 gives radius 30, and a 1.5 throw becomes 1.05.
        int radius = Math.max(20, Config.VOLCANO_ERUPTION_RADIUS.get());
        for (int i = 0; i < count; i++) {
            double angle = r.nextDouble() * Math.PI * 2.0;
            double horizPower = 0.6 + r.nextDouble() * 1.2;
            double vy = 1.4 + r.nextDouble() * 1.4;
            double vx = Math.cos(angle) * horizPower;
            double vz = Math.sin(angle) * horizPower;
            BlockState ejected = EJECTED_BLOCKS[r.nextInt(EJECTED_BLOCKS.length)];

            FallingBlockEntity fbe = FallingBlockEntity.fall(
                    level, new BlockPos(crater.getX(), crater.getY() + 2, crater.getZ()), ejected);
            fbe.setHurtsEntities(2.0f, 4);
            // With dropItem false, a landed block that cannot be placed vanishes instead of
            // dropping as an item.
            fbe.dropItem = false;
            fbe.setDeltaMovement(vx, vy, vz);

            if (radius < 60) {
                fbe.setDeltaMovement(vx * 0.7, vy, vz * 0.7);
            }

            level.sendParticles(ParticleTypes.FLAME,
                    fbe.getX(), fbe.getY(), fbe.getZ(), 8, 0.3, 0.3, 0.3, 0.02);
        }
    }

    /**
     * Sample a ring of points at the given radius from the epicenter and pop each solid
     * surface block up as a falling block with a slight outward drift. Grounded living
     * entities within the box around the epicenter get pushed upward.
     */
    private static void seismicWave(ServerLevel level, BlockPos epicenter, int waveRadius) {
        if (waveRadius < 4) return;
        // The ring has 16 evenly spaced points, 22.5 degrees apart. At radius 40, neighbouring
        // points are about 16 blocks apart, so the ring is sparse.
        final int samples = 16;
        for (int i = 0; i < samples; i++) {
            double angle = Math.PI * 2.0 * i / samples;
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            int x = epicenter.getX() + (int) Math.round(cos * waveRadius);
            int z = epicenter.getZ() + (int) Math.round(sin * waveRadius);
            // The heightmap gives the first free Y above the top solid non-leaf block, so y - 1 is
            // the block itself.
            int y = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos surface = new BlockPos(x, y - 1, z);
            BlockState state = level.getBlockState(surface);
            // Points whose top block is air or a fluid are left as they are.
            if (state.isAir() || state.liquid()) continue;

            // The surface block itself is taken out and thrown, not a copy of it from the air above.
            FallingBlockEntity fbe = FallingBlockEntity.fall(level, surface, state);
            fbe.setHurtsEntities(0.5f, 1);
            fbe.dropItem = false;
            fbe.time = 50;
            // The block moves mostly straight up at 0.45, with a 0.05 outward drift along its ring
            // direction.
            fbe.setDeltaMovement(cos * 0.05, 0.45, sin * 0.05);
            level.sendParticles(ParticleTypes.CLOUD, x + 0.5, y, z + 0.5, 6, 0.4, 0.05, 0.4, 0.02);
            level.sendParticles(ParticleTypes.SMOKE, x + 0.5, y + 0.2, z + 0.5, 4, 0.3, 0.05, 0.3, 0.02);
        }

        // Knock grounded living entities inside the wave box upward.
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(epicenter).inflate(waveRadius);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box)) {
            if (e.onGround()) {
                e.setDeltaMovement(e.getDeltaMovement().add(0, 0.18, 0));
                // hurtMarked makes the new velocity reach clients, which players need in order to
                // feel the push.
                e.hurtMarked = true;
            }
        }
    }

    /**
     * Pick quake intensity by distance and send an EarthquakePayload to each player
     * within 130 blocks, capped at maxIntensity. Closer players get a stronger quake.
     */
    public static void sendQuakeNearby(ServerLevel level, BlockPos epicenter, int maxIntensity, int durationTicks) {
        // The 200 box only gathers candidates; the true distance, cut off at 130, decides who is
        // shaken. Example: a player 40 away gets intensity 2, lowered to 1 when maxIntensity is 1.
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(epicenter).inflate(200);
        for (ServerPlayer p : level.getEntitiesOfClass(ServerPlayer.class, box)) {
            double d = Math.sqrt(p.distanceToSqr(epicenter.getX() + 0.5, epicenter.getY() + 0.5, epicenter.getZ() + 0.5));
            int intensity;
            if (d < 25) intensity = 3;
            else if (d < 60) intensity = 2;
            else if (d < 130) intensity = 1;
            else continue;
            int actual = Math.min(intensity, maxIntensity);
            // Intensity is sent as a byte and duration as a short, so durationTicks must fit in a
            // short.
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(p,
                    new com.norrenor.echoes.network.EarthquakePayload((byte) actual, (short) durationTicks));
        }
    }

    /**
     * Stops at the per-dimension cap, then needs the daily roll to pass and at least one player in
     * the level; returns whether a volcano was built.
     */
    public static boolean tryNaturalSpawn(ServerLevel level) {
        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        String dim = level.dimension().location().toString();
        if (data.volcanoesIn(dim).size() >= Config.VOLCANO_MAX_PER_DIMENSION.get()) return false;

        int chance = Config.VOLCANO_SPAWN_CHANCE_PER_DAY.get();
        if (!EchoSpawnGate.rollDaily(level, chance)) return false;

        List<ServerPlayer> players = level.players();
        if (players.isEmpty()) return false;
        // Each player in the level is equally likely to be chosen as the anchor.
        ServerPlayer chosen = players.get(level.random.nextInt(players.size()));
        return spawnNear(level, chosen, false);
    }

    /**
     * Tries up to 12 random spots around the player; the first that passes the checks is built,
     * stored and announced, otherwise it returns false. force swaps the distance range for 60 to
     * 200 and skips the biome check.
     */
    public static boolean spawnNear(ServerLevel level, ServerPlayer player, boolean force) {
        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        String dim = level.dimension().location().toString();

        int minD = Config.VOLCANO_MIN_DISTANCE_FROM_PLAYER.get();
        int maxD = Config.VOLCANO_MAX_DISTANCE_FROM_PLAYER.get();
        if (force) {
            minD = 60;
            maxD = 200;
        }

        for (int attempt = 0; attempt < 12; attempt++) {
            double angle = level.random.nextDouble() * Math.PI * 2.0;
            // The distance falls in [minD, maxD). max(1, ...) keeps nextInt valid when maxD <=
            // minD, and then dist is always minD. Example: 100 and 300 give 100 to 299.
            int dist = minD + level.random.nextInt(Math.max(1, maxD - minD));
            int x = (int) Math.round(player.getX() + Math.cos(angle) * dist);
            int z = (int) Math.round(player.getZ() + Math.sin(angle) * dist);
            int y = VolcanoBuilder.findSurfaceY(level, x, z);
            // Surface heights outside 50 to 200 are rejected, and a new spot is tried.
            if (y < 50 || y > 200) continue;
            BlockPos surface = new BlockPos(x, y, z);

            if (!force && !isEligibleBiome(level, surface)) continue;

            // Height is 60 to 120 and radius 12 to 20, both ranges inclusive.
            int height = 60 + level.random.nextInt(61);
            int radius = 12 + level.random.nextInt(9);

            // The volcano starts DORMANT with this tick as its phase start, so the 5-minute
            // timeout counts from its creation.
            Volcano v = Volcano.create(dim, surface, height, radius, level.getGameTime());
            VolcanoBuilder.build(level, surface, height, radius);
            v.setBuilt(true);
            data.addVolcano(v);

            // Visual-only lightning at the peak marks the new crater without fire or damage.
            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
            if (bolt != null) {
                bolt.moveTo(x + 0.5, y + height, z + 0.5);
                bolt.setVisualOnly(true);
                level.addFreshEntity(bolt);
            }
            level.playSound(null, surface, SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 6f, 0.5f);
            announce(level, v, "echoesoftheworld.msg.volcano_emerged", true);
            return true;
        }
        return false;
    }

    /**
     * Mountain and badlands biomes always qualify; elsewhere, the chunk's recorded mined-block
     * count must reach MINED_ZONE_THRESHOLD.
     */
    private static boolean isEligibleBiome(ServerLevel level, BlockPos pos) {
        var biomeHolder = level.getBiome(pos);
        if (biomeHolder.is(net.minecraft.tags.BiomeTags.IS_MOUNTAIN)) return true;
        if (biomeHolder.is(net.minecraft.tags.BiomeTags.IS_BADLANDS)) return true;

        // Otherwise the chunk at pos must have been mined enough.
        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        return data.getChunkStats(pos).blocksMined() >= Config.MINED_ZONE_THRESHOLD.get();
    }

    /**
     * Each player in the level gets a chat line with the centre's X and Z as arguments. withTitle
     * also shows key_title and key_sub as a title that fades in over 10 ticks, stays 50 and fades
     * out over 20. The timing packet is sent before the title so it applies to it.
     */
    private static void announce(ServerLevel level, Volcano v, String key, boolean withTitle) {
        for (ServerPlayer p : level.players()) {
            p.displayClientMessage(Component.translatable(key,
                    v.center().getX(), v.center().getZ()), false);
            if (withTitle) {
                net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket titlePkt =
                        new net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket(
                                Component.translatable(key + "_title"));
                net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket subPkt =
                        new net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket(
                                Component.translatable(key + "_sub", v.center().getX(), v.center().getZ()));
                p.connection.send(new net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket(10, 50, 20));
                p.connection.send(titlePkt);
                p.connection.send(subPkt);
            }
        }
    }
}
