package com.norrenor.echoes.gameplay.tsunami;

import com.norrenor.echoes.Config;
import com.norrenor.echoes.data.PlayerEchoStats;
import com.norrenor.echoes.data.WorldEchoSavedData;
import com.norrenor.echoes.gameplay.EchoSpawnGate;
import com.norrenor.echoes.gameplay.volcano.EchoVolcanoesHandler;

import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "echoesoftheworld")
public final class EchoTsunamiHandler {

    /** Cap on how many water blocks a single tsunami places per tick. */
    private static final int MAX_WATER_PLACED_PER_TICK = 200;

    /** Phase durations and caps for the warning and rolling phases. */
    private static final long WARNING_CAP_TICKS       = 200L;
    private static final long CRESTING_TICKS          = 100L;
    private static final long ROLLING_CAP_TICKS       = 700L;
    private static final long DISSIPATING_TICKS       = 200L;

    /** Corridor margins for the cleanup sweep beyond the flood strip. */
    private static final int SWEEP_MARGIN_PERP = 12;   // extra perpendicular blocks
    private static final int SWEEP_MARGIN_FWD  = 8;    // extra forward blocks behind origin
    private static final int SWEEP_Y_BELOW     = 12;
    private static final int SWEEP_Y_ABOVE_EXTRA = 16; // above flood height

    /** Range used to decide if the corridor is "near a player" enough to be
     * worth sweeping. Other (distant) tsunamis idle until someone approaches. */
    private static final double SWEEP_PLAYER_RANGE = 1024.0;

    private EchoTsunamiHandler() {}

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!Config.TSUNAMI_ENABLED.get()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (level.getServer() == null) return;

        long t = level.getGameTime();

        // Try to roll a natural spawn once per in-game day (only effective if conditions met)
        if (t % EchoSpawnGate.DAY_TICKS == 300L) {
            tryNaturalSpawn(level);
        }

        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        String dim = level.dimension().location().toString();
        List<Tsunami> here = data.tsunamisIn(dim);
        if (here.isEmpty()) return;

        Iterator<Tsunami> it = here.iterator();
        while (it.hasNext()) {
            Tsunami ts = it.next();
            tickTsunami(level, data, ts, t);
            // Drop tsunamis that finished their sweep in EVAPORATING phase.
            if (ts.phase() == TsunamiPhase.EVAPORATING
                    && ts.placedWater().isEmpty()
                    && sweepIsDone(ts)) {
                data.removeTsunami(ts.id());
            }
        }
    }

    // ---- per-tsunami tick ---------------------------------------------------

    private static void tickTsunami(ServerLevel level, WorldEchoSavedData data, Tsunami ts, long now) {
        long age = ts.ageTicks();

        // Phase progression
        switch (ts.phase()) {
            case WARNING -> tickWarning(level, ts, age);
            case CRESTING -> tickCresting(level, ts, age);
            case ROLLING -> tickRolling(level, ts, age);
            case DISSIPATING -> tickDissipating(level, ts);
            case EVAPORATING -> tickEvaporating(level, ts);
        }

        // State machine transitions
        long warningEnd = ts.warningTicks();
        long crestingEnd = warningEnd + CRESTING_TICKS;
        long rollingEnd = crestingEnd + ts.lifetimeTicks();
        long dissipatingEnd = rollingEnd + DISSIPATING_TICKS;

        if (ts.phase() == TsunamiPhase.WARNING && age >= warningEnd) {
            ts.setPhase(TsunamiPhase.CRESTING);
            announce(level, ts, "echoesoftheworld.msg.tsunami_cresting", true);
        } else if (ts.phase() == TsunamiPhase.CRESTING && age >= crestingEnd) {
            ts.setPhase(TsunamiPhase.ROLLING);
            announce(level, ts, "echoesoftheworld.msg.tsunami_rolling", true);
        } else if (ts.phase() == TsunamiPhase.ROLLING && age >= rollingEnd) {
            ts.setPhase(TsunamiPhase.DISSIPATING);
            announce(level, ts, "echoesoftheworld.msg.tsunami_dissipating", false);
        } else if (ts.phase() == TsunamiPhase.DISSIPATING && age >= dissipatingEnd) {
            ts.setPhase(TsunamiPhase.EVAPORATING);
            announceEnd(level, ts);
        }

        // Age is incremented after the transition check, so the phase handlers and the transition
        // both see the pre-increment age.
        ts.incrementAge();
        data.touchDirty();
    }

    // ---- WARNING ------------------------------------------------------------
    // Water swirls at origin, low rumble periodically, "something is coming"

    private static void tickWarning(ServerLevel level, Tsunami ts, long age) {
        double cx = ts.x(), cy = ts.y(), cz = ts.z();

        // Swirling water particle field
        if (age % 4L == 0L) {
            sendParticleLong(level, ParticleTypes.SPLASH, cx, cy + 1, cz, 40, 6, 1.5, 6, 0.4);
            sendParticleLong(level, ParticleTypes.BUBBLE_POP, cx, cy + 0.5, cz, 30, 6, 0.8, 6, 0.2);
            sendParticleLong(level, ParticleTypes.RAIN, cx, cy + 4, cz, 50, 8, 4, 8, 0.0);
        }

        // Rumble at random points around the zone
        if (age % 24L == 0L) {
            double ex = cx + (level.random.nextDouble() - 0.5) * 12;
            double ez = cz + (level.random.nextDouble() - 0.5) * 12;
            int ey = safeGroundY(level, (int) ex, (int) ez, (int) cy);
            // For an unloaded column, the rumble falls back to the tsunami's own height.
            if (ey == Integer.MIN_VALUE) ey = (int) cy;
            sendParticleLong(level, ParticleTypes.EXPLOSION_EMITTER, ex, ey + 1, ez, 1, 0, 0, 0, 0);
            sendParticleLong(level, ParticleTypes.LARGE_SMOKE, ex, ey + 1.5, ez, 12, 1.5, 1.5, 1.5, 0.1);
            level.playSound(null, ex, ey, ez, SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.WEATHER, 4f, 0.5f);
        }

        // Continuous low screen shake
        if (age % 60L == 0L) {
            EchoVolcanoesHandler.sendQuakeNearby(level, new BlockPos((int) cx, (int) cy, (int) cz), 2, 30);
            level.playSound(null, cx, cy + 4, cz, SoundEvents.LIGHTNING_BOLT_THUNDER,
                    SoundSource.WEATHER, 6f, 0.4f);
        }

        // Spawn the warning message periodically
        if (age % 600L == 0L) { // every 30s
            announce(level, ts, "echoesoftheworld.msg.tsunami_warning_pulse", false);
        }
    }

    // ---- CRESTING -----------------------------------------------------------
    // Wave builds at origin before it starts rolling

    private static void tickCresting(ServerLevel level, Tsunami ts, long age) {
        long crestStart = ts.warningTicks();
        long crestAge = age - crestStart;
        // The ramp grows by 1/200 per tick of cresting age and is clamped to the range 0..1.
        float ramp = Mth.clamp(crestAge / 200.0F, 0f, 1f);

        // Wall preview at origin so the cresting is visible
        spawnWaveWall(level, ts, ramp);

        // Periodic rumble
        if (crestAge % 20L == 0L) {
            level.playSound(null, ts.x(), ts.y() + 5, ts.z(),
                    SoundEvents.GENERIC_EXPLODE.value(), SoundSource.WEATHER, 6f, 0.3f);
        }
    }

    // ---- ROLLING ------------------------------------------------------------
    // Wave moves forward, floods coast, applies forces to entities

    private static void tickRolling(ServerLevel level, Tsunami ts, long age) {
        // Advance by the wave speed in blocks per tick
        double newX = ts.x() + ts.dirX() * ts.speed();
        double newZ = ts.z() + ts.dirZ() * ts.speed();
        // The wave follows the terrain height at its new column. Over unloaded chunks it keeps its
        // previous height.
        int gy = safeGroundY(level, (int) Math.floor(newX), (int) Math.floor(newZ), (int) ts.y());
        if (gy == Integer.MIN_VALUE) gy = (int) ts.y();
        ts.setPosition(newX, gy, newZ);

        // Particles: a wave wall sweeping forward
        spawnWaveWall(level, ts, 1.0f);

        // Flood at front: places water blocks
        floodAtFront(level, ts);

        // Continuous evaporation of trail so flooding doesn't grow forever
        trimTrail(level, ts);

        // Entity forces
        applyForceToEntities(level, ts);

        // Sound
        if (age % 20L == 0L) {
            level.playSound(null, ts.x(), ts.y() + 5, ts.z(),
                    SoundEvents.GENERIC_SPLASH, SoundSource.WEATHER, 8f, 0.4f);
        }

        // Tremor sync with rolling wave
        if (age % 60L == 0L) {
            level.playSound(null, ts.x(), ts.y() + 10, ts.z(),
                    SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.WEATHER, 6f, 0.5f);
            EchoVolcanoesHandler.sendQuakeNearby(level, new BlockPos((int) ts.x(), (int) ts.y(), (int) ts.z()), 3, 40);
        }
    }

    // ---- DISSIPATING --------------------------------------------------------
    // Wave stops, water starts evaporating, fog remains briefly

    private static void tickDissipating(ServerLevel level, Tsunami ts) {
        // Stop the wave wall forward motion but leave a retreating fog
        sendParticleLong(level, ParticleTypes.SPLASH, ts.x(), ts.y() + 1, ts.z(), 20, ts.width() / 4.0, 4, 4, 0.3);
        sendParticleLong(level, ParticleTypes.LARGE_SMOKE, ts.x(), ts.y() + 6, ts.z(), 12, ts.width() / 4.0, 4, 4, 0.1);

        // Evaporate placed water progressively
        Deque<Long> water = ts.placedWater();
        if (!water.isEmpty()) {
            // Dissipation uses half the configured rate, but scales with pool size. For example,
            // 4000 tracked blocks give 4000/40 = 100 per tick if that exceeds the halved config
            // value.
            int cfgBudget = Math.max(1, Config.TSUNAMI_EVAPORATION_PER_TICK.get() / 2);
            // Larger pool = process proportionally more per tick.
            int adaptive = Math.max(cfgBudget, water.size() / 40);
            evaporateBudget(level, water, adaptive);
        }

        // Clear leftover water along the corridor progressively
        sweepCorridor(level, ts, 800);
    }

    private static void evaporateBudget(ServerLevel level, Deque<Long> water, int budget) {
        int processed = 0;
        while (processed < budget && !water.isEmpty()) {
            // Each key is removed from the deque whether or not it is cleared. Unloaded positions
            // are dropped and still use up budget.
            long key = water.pollFirst();
            BlockPos pos = BlockPos.of(key);
            if (!level.isLoaded(pos)) { processed++; continue; }
            BlockState s = level.getBlockState(pos);
            net.minecraft.world.level.material.FluidState fs = s.getFluidState();
            // Only water-like or ice blocks are turned to air. Anything placed over the spot since
            // then is left alone.
            boolean ourWaterish = s.is(Blocks.WATER)
                    || fs.is(net.minecraft.world.level.material.Fluids.WATER)
                    || fs.is(net.minecraft.world.level.material.Fluids.FLOWING_WATER)
                    || s.is(Blocks.ICE)
                    || s.is(Blocks.FROSTED_ICE);
            if (ourWaterish) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                if (level.random.nextInt(32) == 0) {
                    level.sendParticles(ParticleTypes.CLOUD, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                            1, 0.2, 0.2, 0.2, 0);
                }
            }
            processed++;
        }
    }

    /**
     * As we roll, the oldest water is removed immediately so
     * the terrain doesn't become a permafloodplain.
     */
    private static void trimTrail(ServerLevel level, Tsunami ts) {
        // The trail limit never goes below 50 blocks, whatever the config says.
        int max = Math.max(50, Config.TSUNAMI_WATER_TRAIL_MAX.get());
        Deque<Long> water = ts.placedWater();
        // Each tick aggressively reclaim from the back so the trail never
        // grows beyond max. We process up to 800 blocks per tick so
        // floodAtFront and trimTrail don't fight over the cap.
        int hardCap = 800;
        // Trimming stops after 800 removals even if the deque is still above the limit. The
        // remainder is trimmed on later ticks.
        for (int safety = 0; water.size() > max && safety < hardCap; safety++) {
            long key = water.pollFirst();
            BlockPos pos = BlockPos.of(key);
            BlockState s = level.getBlockState(pos);
            // Only the source-water block is cleared here. Positions already changed by something
            // else are simply forgotten.
            if (s.is(Blocks.WATER)) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(),
                        Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        }
    }

    /**
     * Clears a bounded corridor of flowing water and frosted ice between
     * origin and current center. Called during DISSIPATING and EVAPORATING.
     * Runs over a budget of columns per call so it scales gently.
     */
    private static void sweepCorridor(ServerLevel level, Tsunami ts, int columnsBudget) {
        if (ts.sweepDone()) return;
        // Total is derived from the current position. During DISSIPATING and EVAPORATING the
        // position no longer moves, so the column count stays stable across calls.
        long total = corridorTotalColumns(ts);
        if (total <= 0) { ts.setSweepStarted(true); ts.setSweepDone(true); return; }
        if (!ts.sweepStarted()) {
            ts.setSweepStarted(true);
            ts.setSweepCursor(0L);
            ts.setSweepDirtyPass(false);
        }

        // Skip the whole sweep if no player is anywhere near the corridor;
        // we'll wait until someone comes closer.
        if (!playerNearCorridor(level, ts)) return;

        long cursor = ts.sweepCursor();
        boolean dirty = ts.sweepDirtyPass();

        double ox = ts.originX(), oz = ts.originZ();
        double dx = ts.dirX(), dz = ts.dirZ();
        double perpX = -dz, perpZ = dx;
        // The flood width is at least 16 from config but never wider than the tsunami itself. The
        // same formula appears in floodAtFront and corridorTotalColumns, and the three must agree.
        int floodWidth = Math.min(ts.width(), Math.max(16, Config.TSUNAMI_FLOOD_WIDTH.get()));
        int perpMax = floodWidth + 24;
        int forwardMax = corridorForwardSpan(ts) + 16;
        int floodH = Math.max(20, ts.height()) + 4;

        int processed = 0;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // The cursor flattens the corridor into columns with the forward index varying fastest.
        // For example, if forwardMax is 116 and perpMax is 64, then total is 7424 columns, so 800
        // per call finishes a pass in 10 calls.
        while (processed < columnsBudget && cursor < total) {
            long idx = cursor;
            int fi = (int) (idx % forwardMax);     // forward index
            int pi = (int) (idx / forwardMax);     // perp index
            cursor++;
            processed++;

            // The forward offset starts 8 blocks behind the origin. The perpendicular offset is
            // centred on the travel line, so it runs from -perpMax/2 up to just under +perpMax/2.
            double f = fi - SWEEP_MARGIN_FWD;
            double p = pi - perpMax / 2.0;
            double wx = ox + dx * f + perpX * p;
            double wz = oz + dz * f + perpZ * p;
            int bx = (int) Math.floor(wx);
            int bz = (int) Math.floor(wz);

            BlockPos colCheck = new BlockPos(bx, level.getMinBuildHeight() + 1, bz);
            // An unloaded column counts against the budget and forces another full pass, because
            // the pass cannot prove that column is clear.
            if (!level.isLoaded(colCheck)) { dirty = true; continue; }
            int gy = level.getHeight(Heightmap.Types.OCEAN_FLOOR, bx, bz);

            boolean hasAny = false;
            // This is a cheap probe every 8 blocks from 4 below the floor up to floodH. A column
            // whose only water lies between probe heights is skipped on this pass.
            for (int sample = -4; sample <= floodH; sample += 8) {
                m.set(bx, gy + sample, bz);
                if (isClearable(level.getBlockState(m))) { hasAny = true; break; }
            }
            if (!hasAny) continue;

            // The clearing scan goes deeper than the probe, down to SWEEP_Y_BELOW under the
            // ocean-floor height, and also catches water that settled below it.
            for (int dy = -SWEEP_Y_BELOW; dy <= floodH; dy++) {
                m.set(bx, gy + dy, bz);
                BlockState s = level.getBlockState(m);
                if (isClearable(s)) {
                    level.setBlock(m.immutable(), Blocks.AIR.defaultBlockState(),
                            Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                    dirty = true;
                }
            }
        }

        // Completed a full pass: if no dirty blocks were found, we're done.
        if (cursor >= total) {
            if (!dirty) {
                ts.setSweepDone(true);
            } else {
                cursor = 0;
                dirty = false;
            }
        }
        ts.setSweepCursor(cursor);
        ts.setSweepDirtyPass(dirty);
    }

    private static boolean isClearable(BlockState s) {
        net.minecraft.world.level.material.FluidState fs = s.getFluidState();
        // Source water is left alone: it may be the world's own sea, river or lake, and the wave's
        // own sources are drained through placedWater.
        if ((s.is(Blocks.WATER) ||
            fs.is(net.minecraft.world.level.material.Fluids.WATER) ||
            fs.is(net.minecraft.world.level.material.Fluids.FLOWING_WATER)) && !fs.isSource()) return true;
        if (s.is(Blocks.FROSTED_ICE)) return true;
        return false;
    }

    /** True if any player is close enough to the corridor to be worth
     * sweeping its chunks. Uses the corridor midpoint plus a generous range. */
    private static boolean playerNearCorridor(ServerLevel level, Tsunami ts) {
        double midX = (ts.originX() + ts.x()) * 0.5;
        double midZ = (ts.originZ() + ts.z()) * 0.5;
        // Half the corridor length is at least 64. For example, a span of 200 gives a radius of
        // 100 + 1024 = 1124 blocks around the midpoint, compared as squares to avoid a square
        // root.
        double halfLen = Math.max(64.0, corridorForwardSpan(ts) * 0.5);
        double maxDistSq = (halfLen + SWEEP_PLAYER_RANGE) * (halfLen + SWEEP_PLAYER_RANGE);
        for (ServerPlayer p : level.players()) {
            double dx = p.getX() - midX, dz = p.getZ() - midZ;
            if (dx * dx + dz * dz <= maxDistSq) return true;
        }
        return false;
    }

    private static int corridorForwardSpan(Tsunami ts) {
        double dx = ts.x() - ts.originX();
        double dz = ts.z() - ts.originZ();
        // This is the projection of the travelled offset on the direction of travel. Ceil means
        // any partial block of travel counts as a whole forward column.
        double forward = Math.abs(dx * ts.dirX() + dz * ts.dirZ());
        return (int) Math.ceil(forward);
    }

    private static long corridorTotalColumns(Tsunami ts) {
        int floodWidth = Math.min(ts.width(), Math.max(16, Config.TSUNAMI_FLOOD_WIDTH.get()));
        int perpMax = floodWidth + 24;
        int forwardMax = corridorForwardSpan(ts) + 16;
        if (forwardMax <= 0 || perpMax <= 0) return 0;
        return (long) forwardMax * (long) perpMax;
    }

    private static boolean sweepIsDone(Tsunami ts) {
        return ts.sweepDone();
    }

    private static void tickEvaporating(ServerLevel level, Tsunami ts) {
        // Drain anything left in the water trail and finish the corridor
        // sweep so the tsunami leaves no permanent flooding.
        Deque<Long> water = ts.placedWater();
        if (!water.isEmpty()) {
            int cfg = Math.max(1, Config.TSUNAMI_EVAPORATION_PER_TICK.get());
            // Evaporation drains twice as fast as dissipation. For example, 4000 tracked blocks
            // give 200 per tick unless the config value is higher.
            int adaptive = Math.max(cfg, water.size() / 20);
            evaporateBudget(level, water, adaptive);
        }
        sweepCorridor(level, ts, 2000);
    }

    // ---- Wave wall particles ------------------------------------------------

    /** Renders a wave wall perpendicular to the movement direction.
     * Width dependent on tsunami width. Uses many particles for 3D volume feel. */
    private static void spawnWaveWall(ServerLevel level, Tsunami ts, float intensity) {
        // Skip if no players within visual range — nothing to see and saves packets.
        BlockPos center = new BlockPos((int) ts.x(), (int) ts.y(), (int) ts.z());
        // Wall particles are skipped unless a player is inside a box 256 blocks in every direction
        // from the centre.
        AABB nearbyBox = new AABB(center).inflate(256);
        if (level.getEntitiesOfClass(ServerPlayer.class, nearbyBox).isEmpty()) {
            return;
        }
        double cx = ts.x(), cy = ts.y(), cz = ts.z();
        double dx = ts.dirX(), dz = ts.dirZ();
        // Perpendicular: rotate (dx, dz) by 90°
        double perpX = -dz, perpZ = dx;
        int width = ts.width();
        // The wall height scales with intensity, so during cresting the wall grows from zero.
        int height = (int) (ts.height() * intensity);

        // Wave-wall volume: a 3D grid of water particles along the perpendicular axis
        int halfWidth = width / 2;
        long age = ts.ageTicks();

        // Sample the wall on a coarse grid to limit particle count
        int strideW = 10; // sample every 10 blocks across width
        int strideH = 6;

        for (int w = -halfWidth; w <= halfWidth; w += strideW) {
            double jw = w + (level.random.nextDouble() - 0.5) * 2;
            double px = cx + perpX * jw;
            double pz = cz + perpZ * jw;
            int groundY = safeGroundY(level, (int) px, (int) pz, (int) cy);
            if (groundY == Integer.MIN_VALUE) continue;

            for (int h = 0; h < height; h += strideH) {
                double jy = h + (level.random.nextDouble() - 0.5) * 1.5;
                double wobble = Math.sin(w * 0.05 + age * 0.15) * 1.5;
                double vx = dx * 0.05;
                double vz = dz * 0.05;
                double vy = 0.05 + (h / (double) height) * 0.05;

                ParticleOptions wave = ParticleTypes.SPLASH;
                // The top 30% of the wall uses rain and the bottom 25% uses bubble columns, which
                // gives the wall layered bands.
                if (h > height * 0.7) wave = ParticleTypes.RAIN;
                else if (h < height * 0.25) wave = ParticleTypes.BUBBLE_COLUMN_UP;

                sendParticleLong(level, wave,
                        px + dx * wobble, groundY + jy, pz + dz * wobble,
                        1, vx, vy, vz, 0);
            }
        }

        // Crest splash line along wall: every 4 ticks
        if (age % 4L == 0L) {
            int crestPoints = 16;
            for (int i = 0; i < crestPoints; i++) {
                double w = (level.random.nextDouble() - 0.5) * width;
                double px = cx + perpX * w;
                double pz = cz + perpZ * w;
                int gy = safeGroundY(level, (int) px, (int) pz, (int) cy);
                if (gy == Integer.MIN_VALUE) continue;
                sendParticleLong(level, ParticleTypes.SPLASH, px, gy + height, pz, 2, 1.5, 1.0, 1.5, 0.3);
            }
        }

        // Mist / spray cloud: every 8 ticks
        if (age % 8L == 0L) {
            int fogPoints = 8;
            for (int i = 0; i < fogPoints; i++) {
                double w = (level.random.nextDouble() - 0.5) * width;
                double px = cx + perpX * w;
                double pz = cz + perpZ * w;
                int gy = safeGroundY(level, (int) px, (int) pz, (int) cy);
                if (gy == Integer.MIN_VALUE) continue;
                sendParticleLong(level, ParticleTypes.LARGE_SMOKE,
                        px - dx * 4, gy + height * 0.7, pz - dz * 4,
                        2, 3, 4, 3, 0.05);
            }
        }
    }

    /** Bounds-guarded heightmap probe. Returns Integer.MIN_VALUE when the
     * target chunk is not loaded, so callers can skip wave updates. */
    private static int safeGroundY(ServerLevel level, int x, int z, int fallbackY) {
        BlockPos check = new BlockPos(x, level.getMinBuildHeight() + 1, z);
        // Probing one block above the build floor tests only whether the column's chunk is loaded.
        // The fallback height is not used.
        if (!level.isLoaded(check)) return Integer.MIN_VALUE;
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
    }

    // ---- Flood placement ----------------------------------------------------

    private static void floodAtFront(ServerLevel level, Tsunami ts) {
        double cx = ts.x(), cz = ts.z();
        double dx = ts.dirX(), dz = ts.dirZ();
        double perpX = -dz, perpZ = dx;

        int floodWidth = Math.min(ts.width(), Math.max(16, Config.TSUNAMI_FLOOD_WIDTH.get()));
        int halfFloodWidth = floodWidth / 2;
        int floodH = ts.floodHeight();

        int strideW = 3; // sample every 3 blocks across width to reduce flood block count
        // The front depth is the number of whole blocks the wave covers per tick, at least 1. For
        // example, at speed 0.5 it is one row, and at 2.3 it is three rows.
        int frontDepth = Math.max(1, (int) Math.ceil(ts.speed())); // floods one row of motion ahead

        int placed = 0;
        Deque<Long> water = ts.placedWater();

        // The 200-block cap is shared across all columns, so on a wide front the columns on the
        // negative perpendicular side are filled first.
        for (int w = -halfFloodWidth; w <= halfFloodWidth && placed < MAX_WATER_PLACED_PER_TICK; w += strideW) {
            for (int d = 0; d < frontDepth && placed < MAX_WATER_PLACED_PER_TICK; d++) {
                double px = cx + perpX * w + dx * d;
                double pz = cz + perpZ * w + dz * d;

                // Verify chunk is loaded before touching heightmap; the
                // wave may be reaching unexplored or unloaded terrain.
                BlockPos colCheck = new BlockPos((int) px, level.getMinBuildHeight() + 1, (int) pz);
                if (!level.isLoaded(colCheck)) continue;

                int gy = level.getHeight(Heightmap.Types.OCEAN_FLOOR, (int) px, (int) pz);
                // Columns whose ocean floor sits at the world bottom are skipped rather than
                // flooded from there.
                if (gy <= level.getMinBuildHeight() + 1) continue; // bail on bottomless columns

                // Place water column from the seabed surface up to floodH
                for (int h = 0; h < floodH && placed < MAX_WATER_PLACED_PER_TICK; h++) {
                    BlockPos p = new BlockPos((int) px, gy + h, (int) pz);
                    BlockState cur = level.getBlockState(p);
                    // Water replaces only air or replaceable blocks. Existing water is skipped,
                    // which also keeps a position from being tracked twice while it is still
                    // water.
                    if (!cur.isAir() && !cur.canBeReplaced()) continue;
                    if (cur.is(Blocks.WATER)) continue;

                    level.setBlock(p, Blocks.WATER.defaultBlockState(),
                            Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                    // Every placed block is tracked in placement order, so the trail trim and
                    // evaporation remove the oldest first.
                    water.addLast(p.asLong());
                    placed++;
                }
            }
        }
    }

    // ---- Entity forces ------------------------------------------------------

    /**
     * Pushes entities along the wave direction. Drowning, knockback, partial
     * suspension in water. Players in creative/spectator are spared.
     */
    private static void applyForceToEntities(ServerLevel level, Tsunami ts) {
        double cx = ts.x(), cy = ts.y(), cz = ts.z();
        double dx = ts.dirX(), dz = ts.dirZ();
        // The search box is at most 160 blocks wide, even for wider tsunamis. The perpendicular
        // check below uses the same limit.
        int halfWidth = Math.min(ts.width() / 2, 80);
        int height = ts.height();
        AABB box = new AABB(cx - halfWidth, cy - 6, cz - halfWidth,
                            cx + halfWidth, cy + height, cz + halfWidth);

        long gameTime = level.getGameTime();

        for (Entity e : level.getEntitiesOfClass(Entity.class, box, ent -> true)) {
            if (e instanceof Player p && (p.isCreative() || p.isSpectator())) continue;

            double rx = e.getX() - cx;
            double rz = e.getZ() - cz;
            // A positive frontDist means the entity is ahead of the wave centre along the
            // direction of travel. The band handled is 25 blocks behind to 15 ahead.
            double frontDist = rx * dx + rz * dz;
            // Perpendicular distance from the line through the tsunami's current center
            double sideDist = Math.abs(-rz * dx + rx * dz);
            // Skip entities outside the rolling wave's width corridor.
            if (sideDist > halfWidth) continue;
            // Also reasonably close to the front band so we don't push the
            // entire width even when the wave passes far away.
            if (frontDist > 15 || frontDist < -25) continue;

            // Within 4 blocks either side of the centre line counts as the wave front.
            boolean atFront = Math.abs(frontDist) <= 4.0;

            if (atFront) {
                // Hard hit: big knockback forward + drown
                double drag = ts.speed() * 0.85;
                e.setDeltaMovement(dx * drag, 0.12, dz * drag);
                // Setting hurtMarked makes the server push the new velocity to the client on the
                // next sync.
                e.hurtMarked = true;
                e.fallDistance = 0;
                if (e instanceof LivingEntity le) {
                    le.hurt(level.damageSources().drown(), 5f);
                    if (le instanceof Player) {
                        le.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 3, true, false, true));
                        le.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0, true, false, true));
                    }
                }
            } else if (frontDist > 0) {
                // Ahead of the front: dampen motion and pull back toward the wave.
                double dampening = 0.45;
                Vec3 prev = e.getDeltaMovement();
                // Ahead of the front, existing motion is scaled to 45% and a pull against the
                // direction of travel is added. The result is then clamped so repeated ticks
                // cannot build unbounded speed.
                Vec3 mv = prev.scale(dampening).add(-dx * dampening, 0.08, -dz * dampening);
                mv = new Vec3(Mth.clamp(mv.x, -2.0, 2.0), Mth.clamp(mv.y, -0.5, 0.6), Mth.clamp(mv.z, -2.0, 2.0));
                e.setDeltaMovement(mv);
                e.hurtMarked = true;
                e.fallDistance = 0;
            } else {
                // Behind wave passes flooding area: small persistent drag
                Vec3 prev = e.getDeltaMovement();
                Vec3 mv = prev.scale(0.4).add(dx * 0.08, -0.08, dz * 0.08);
                mv = new Vec3(Mth.clamp(mv.x, -1.5, 1.5), Mth.clamp(mv.y, -0.5, 0.3), Mth.clamp(mv.z, -1.5, 1.5));
                e.setDeltaMovement(mv);
                e.hurtMarked = true;
                // Behind the front, drowning damage applies once per second on the global
                // game-time clock, not per entity.
                if (e instanceof LivingEntity le && gameTime % 20L == 0L) {
                    le.hurt(level.damageSources().drown(), 1.5f);
                }
            }
        }
    }

    // ---- Spawn / trigger ----------------------------------------------------

    public static boolean tryNaturalSpawn(ServerLevel level) {
        if (!Config.TSUNAMI_NATURAL_SPAWN_ENABLED.get()) return false;
        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        String dim = level.dimension().location().toString();
        if (!data.tsunamisIn(dim).isEmpty()) return false;

        // Cooldown: skip if a natural tsunami ran recently in this dimension
        int cooldownDays = Config.TSUNAMI_COOLDOWN_DAYS.get();
        if (cooldownDays > 0) {
            long currentDay = level.getGameTime() / EchoSpawnGate.DAY_TICKS;
            long lastDay = data.lastNaturalTsunamiDay(dim);
            // A negative last day means no natural tsunami has been recorded in this dimension, so
            // no cooldown applies.
            if (lastDay >= 0 && (currentDay - lastDay) < cooldownDays) return false;
        }

        // Find highest-harmony player
        ServerPlayer mostHarmonious = null;
        // Starting at 0 with a strict comparison means a player needs harmony above 0 to be
        // chosen. The first of several equal players wins.
        int bestHarmony = 0;
        for (ServerPlayer p : level.players()) {
            PlayerEchoStats st = data.getPlayerStats(p.getUUID());
            if (st != null && st.harmony() > bestHarmony) {
                bestHarmony = st.harmony();
                mostHarmonious = p;
            }
        }
        if (mostHarmonious == null) return false;
        if (bestHarmony < Config.TSUNAMI_HARMONY_THRESHOLD.get()) return false;

        // Per-day chance in per-mille, rolled once per in-game day
        int chance = Config.TSUNAMI_SPAWN_CHANCE_PER_DAY.get();
        if (chance <= 0) return false;
        // The chance is per mille. For example, a value of 50 spawns on about 5% of the days that
        // pass every other check.
        if (level.random.nextDouble() * 1000.0 >= chance) return false;

        boolean spawned = spawnNear(level, mostHarmonious, false);
        if (spawned) {
            // The cooldown day is recorded only when a spawn actually happened.
            data.setLastNaturalTsunamiDay(dim, level.getGameTime() / EchoSpawnGate.DAY_TICKS);
        }
        return spawned;
    }

    public static boolean spawnNear(ServerLevel level, ServerPlayer player, boolean force) {
        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        String dim = level.dimension().location().toString();
        if (!force && !data.tsunamisIn(dim).isEmpty()) return false;

        int minD = Config.TSUNAMI_MIN_DISTANCE_FROM_PLAYER.get();
        int maxD = Config.TSUNAMI_MAX_DISTANCE_FROM_PLAYER.get();

        // A forced spawn ignores the configured distances and the one-tsunami limit.
        if (force) { minD = 100; maxD = 200; } // closer for command

        RandomSource rng = level.random;
        double angle = rng.nextDouble() * 2 * Math.PI;
        // The distance is uniform in [minD, maxD) on a random bearing around the player.
        double dist = minD + rng.nextDouble() * (maxD - minD);
        double sx = player.getX() + Math.cos(angle) * dist;
        double sz = player.getZ() + Math.sin(angle) * dist;

        // The spawn height is read from the heightmap at the truncated spawn coordinates.
        int sy = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) sx, (int) sz);

        // Direction toward the player
        double tx = player.getX() - sx;
        double tz = player.getZ() - sz;
        double tn = Math.sqrt(tx * tx + tz * tz);
        // If the spawn point coincides with the player, the direction falls back to +X so the
        // vector stays unit length.
        if (tn < 0.001) { tx = 1; tz = 0; tn = 1; }
        double dirX = tx / tn;
        double dirZ = tz / tn;

        double speedFactor = Config.TSUNAMI_SPEED_PERCENT.get() / 100.0;
        // We scale base speed (0.5 blocks/tick = 100%) by the configured percentage.
        double speed = 0.5 * speedFactor;

        // Warning and rolling durations are capped by WARNING_CAP_TICKS and ROLLING_CAP_TICKS.
        long warning = Math.min(Config.TSUNAMI_WARNING_TICKS.get(), WARNING_CAP_TICKS);
        long lifetime = Math.min(Config.TSUNAMI_LIFETIME_TICKS.get(), ROLLING_CAP_TICKS);

        int width = Config.TSUNAMI_WIDTH.get();
        int height = Config.TSUNAMI_HEIGHT.get();
        int floodH = Config.TSUNAMI_FLOOD_HEIGHT.get();

        Tsunami ts = Tsunami.create(dim, sx, sy, sz, dirX, dirZ, speed,
                level.getGameTime(), warning, lifetime, width, height, floodH);
        data.addTsunami(ts);
        announceSpawn(level, ts);
        return true;
    }

    // ---- Particle helpers ---------------------------------------------------

    /** Sends particles to every player with long-distance rendering forced,
     * so the effect is visible from far away. */
    private static <T extends ParticleOptions> void sendParticleLong(
            ServerLevel level, T type, double x, double y, double z,
            int count, double dx, double dy, double dz, double speed) {
        for (ServerPlayer p : level.players()) {
            // Passing true forces long-distance rendering, so players far beyond normal particle
            // range still see the effect.
            level.sendParticles(p, type, true, x, y, z, count, dx, dy, dz, speed);
        }
    }

    // ---- Chat / title announcements ----------------------------------------

    private static void announce(ServerLevel level, Tsunami ts, String key, boolean withTitle) {
        for (ServerPlayer p : level.players()) {
            // Coordinates are truncated to whole blocks in the message arguments.
            p.sendSystemMessage(Component.translatable(key, (int) ts.x(), (int) ts.z()));
            if (withTitle) {
                // The title fades in for 10 ticks, stays for 60 and fades out for 20.
                p.connection.send(new ClientboundSetTitlesAnimationPacket(10, 60, 20));
                p.connection.send(new ClientboundSetTitleTextPacket(Component.translatable(key + "_title")));
                p.connection.send(new ClientboundSetSubtitleTextPacket(Component.translatable(key + "_sub", (int) ts.x(), (int) ts.z())));
            }
        }
    }

    private static void announceSpawn(ServerLevel level, Tsunami ts) {
        for (ServerPlayer p : level.players()) {
            p.sendSystemMessage(Component.translatable("echoesoftheworld.msg.tsunami_warning", (int) ts.x(), (int) ts.z()));
            // The spawn title stays 20 ticks longer than the phase titles.
            p.connection.send(new ClientboundSetTitlesAnimationPacket(10, 80, 20));
            p.connection.send(new ClientboundSetTitleTextPacket(Component.translatable("echoesoftheworld.msg.tsunami_warning_title")));
            p.connection.send(new ClientboundSetSubtitleTextPacket(Component.translatable("echoesoftheworld.msg.tsunami_warning_sub", (int) ts.x(), (int) ts.z())));
        }
    }

    private static void announceEnd(ServerLevel level, Tsunami ts) {
        for (ServerPlayer p : level.players()) {
            p.sendSystemMessage(Component.translatable("echoesoftheworld.msg.tsunami_ended", (int) ts.x(), (int) ts.z()));
        }
    }
}
