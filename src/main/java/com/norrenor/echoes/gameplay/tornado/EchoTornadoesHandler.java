/*
 * Runs tornadoes on the server. On each post level tick, when the feature is enabled, it may
 * attempt a daily natural spawn, then advances every stored tornado of the current dimension: it
 * moves the tornado across the surface, draws its particle funnel, pushes and hurts nearby
 * entities, breaks weak blocks, plays sounds and refreshes a per-tornado boss bar. Tornadoes are
 * persisted in WorldEchoSavedData, while boss bars live only in a static map keyed by tornado id.
 * That map is pruned when a tornado expires or when its dimension has no tornadoes left. The
 * public spawn methods build a Tornado and add it to the saved data, and the next tick picks it
 * up.
 */
package com.norrenor.echoes.gameplay.tornado;

import com.norrenor.echoes.Config;
import com.norrenor.echoes.EchoParticles;
import com.norrenor.echoes.data.WorldEchoSavedData;
import com.norrenor.echoes.gameplay.BreezeOverlordHandler;
import com.norrenor.echoes.gameplay.EchoSpawnGate;
import com.norrenor.echoes.gameplay.volcano.EchoVolcanoesHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "echoesoftheworld")
public final class EchoTornadoesHandler {

    private EchoTornadoesHandler() {}

    /**
     * Boss bars are not persisted; updatePhase-driven ticks recreate a missing bar through
     * computeIfAbsent in updateBossBar, so a bar reappears on the first tick after the map is
     * emptied.
     */
    private static final Map<UUID, ServerBossEvent> BOSS_BARS = new ConcurrentHashMap<>();
    /**
     * Half-width in blocks of the horizontal box used to find boss-bar viewers; vertically the box
     * spans 50 below to 100 above the tornado base.
     */
    private static final double BOSSBAR_RANGE = 250.0;

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!Config.TORNADO_ENABLED.get()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (level.getServer() == null) return;

        long t = level.getGameTime();

        // Intento de spawn natural una vez por día (tick 200 de cada ciclo de 24000).
        if (t % EchoSpawnGate.DAY_TICKS == 200L) {
            // The list below is fetched after this call, so a tornado spawned here is ticked in
            // the same tick.
            tryNaturalSpawn(level);
        }

        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        // Dimension key string used to filter tornadoes; the spawn methods store the same string
        // in each tornado.
        String dim = level.dimension().location().toString();
        List<Tornado> here = data.tornadoesIn(dim);

        // Si hay tornado activo, forzar tormenta cada tick (cheap: solo changes weather flag si está en calm)
        if (Config.TORNADO_FORCE_THUNDERSTORM.get() && !here.isEmpty() && !level.isThundering()) {
            // Sets clear time 0, weather time 6000 ticks, rain and thunder on; it is re-applied
            // whenever thunder stops while a tornado exists here.
            level.setWeatherParameters(0, 6000, true, true);
        }

        if (here.isEmpty()) {
            // Cleanup checks ids against tornadoes of all dimensions, so bars of tornadoes
            // elsewhere survive.
            cleanupBossBars(data);
            return;
        }

        Iterator<Tornado> it = here.iterator();
        while (it.hasNext()) {
            Tornado tor = it.next();
            tickTornado(level, data, tor, t);
            // Expiry is checked after tickTornado has incremented the age, so a lifetime of 600
            // gives ticks at ages 0 to 599 and removal right after the age-599 tick.
            if (tor.ageTicks() >= tor.lifetimeTicks()) {
                // Removing the bar from the map first keeps cleanupBossBars from hiding it a
                // second time.
                ServerBossEvent bar = BOSS_BARS.remove(tor.id());
                if (bar != null) {
                    bar.removeAllPlayers();
                    bar.setVisible(false);
                }
                announceEnd(level, tor);
                data.removeTornado(tor.id());
            }
        }
    }

    /**
     * Age is read once at the start, so every modulus schedule below uses the pre-increment age of
     * this tick.
     */
    private static void tickTornado(ServerLevel level, WorldEchoSavedData data, Tornado tor, long t) {
        long age = tor.ageTicks();

        // Fases: 0-200 forming, 200-(life-300) active, life-300 a life -> dissipating.
        updatePhase(tor);

        RandomSource rng = level.random;

        // Wander fino (cada 4 segundos cambia ligeramente dirección)
        if (age > 0 && age % 80L == 0L) {
            // Only the heading changes: speed is recomputed from the velocity and reapplied, so
            // wandering never speeds up or slows down the tornado. Age 0 is excluded.
            double speed = Math.hypot(tor.vx(), tor.vz());
            double angle = Math.atan2(tor.vz(), tor.vx());
            angle += (rng.nextDouble() - 0.5) * Math.toRadians(20); // ±10° de giro
            tor.setVelocity(Math.cos(angle) * speed, Math.sin(angle) * speed);
        }

        // Avanzar
        double newX = tor.x() + tor.vx();
        double newZ = tor.z() + tor.vz();
        // The y coordinate snaps to the top motion-blocking, non-leaf block of the new column, so
        // the tornado follows terrain instead of keeping a fixed height.
        int gy = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(newX), (int) Math.floor(newZ));
        tor.setPosition(newX, gy, newZ);

        // Fuerza efectiva del tornado en este tick
        float eff = tor.effectiveIntensity();

        // Partículas
        spawnVortex(level, tor, eff, age);

        // Fuerza y daño a entidades
        applyForceToEntities(level, tor, eff);

        // Destrucción de bloques frágiles en el core (cada 4 ticks, sólo bloques cuya dureza está bajo el umbral según eff)
        if (Config.TORNADO_DESTROY_BLOCKS.get() && age % 4L == 0L) {
            // Because this runs on ages divisible by 4 and each call stops at 40 blocks, at most
            // 40 blocks are removed per 4 ticks.
            destroyFragileBlocks(level, tor, eff);
        }

        // Quake nearby (cada segundo): rumble de Echo Volcanoes
        if (age % 20L == 0L) {
            // Floors each coordinate to get the block at the tornado base as the quake epicenter.
            BlockPos epi = new BlockPos((int) Math.floor(tor.x()),
                    (int) Math.floor(tor.y()), (int) Math.floor(tor.z()));
            EchoVolcanoesHandler.sendQuakeNearby(level, epi, 3, 30);
        }

        // Sonidos ambientales
        if (age % 30L == 0L) {
            // Nested checks run only inside the every-30-ticks branch, so the wind burst plays at
            // multiples of 60 and the thunder at multiples of 120.
            level.playSound(null, tor.x(), tor.y() + 5, tor.z(),
                    SoundEvents.WEATHER_RAIN, SoundSource.WEATHER, 4.0F, 0.4F);
            if (age % 60L == 0L) {
                level.playSound(null, tor.x(), tor.y() + 10, tor.z(),
                        SoundEvents.WIND_CHARGE_BURST.value(), SoundSource.WEATHER, 6.0F, 0.5F);
            }
            if (age % 120L == 0L) {
                level.playSound(null, tor.x(), tor.y() + 5, tor.z(),
                        SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.WEATHER, 8.0F, 0.7F);
            }
        }

        // BossBars
        updateBossBar(level, tor, eff);

        // Marca dirty y avanza age
        tor.incrementAge();
        // Marks the saved data dirty so the moved position, phase and new age are written on the
        // next save.
        data.touchDirty();
    }

    /**
     * Forming is tested first, then dissipating. With a lifetime of 2400, ages 0 to 199 are
     * forming, 200 to 2100 active, and 2101 to 2399 dissipating. With a lifetime of 400, the
     * active phase never occurs, because life minus age is already under 300 at age 200.
     */
    private static void updatePhase(Tornado tor) {
        long age = tor.ageTicks();
        long life = tor.lifetimeTicks();
        if (age < 200L) {
            if (tor.phase() != TornadoPhase.FORMING) tor.setPhase(TornadoPhase.FORMING);
        } else if (life - age < 300L) {
            if (tor.phase() != TornadoPhase.DISSIPATING) tor.setPhase(TornadoPhase.DISSIPATING);
        } else {
            if (tor.phase() != TornadoPhase.ACTIVE) tor.setPhase(TornadoPhase.ACTIVE);
        }
    }

    /** Helper: envía partículas de larga distancia a todos los players del nivel.
     *  Usa el overload de 10 argumentos con flag longDistance = true. */
    private static <T extends ParticleOptions> void sendParticleLong(ServerLevel level, T type,
            double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Sends to each player of this level separately with the long-distance flag set, which
        // widens the range at which each player receives the particle.
        for (ServerPlayer p : level.players()) {
            level.sendParticles(p, type, true, x, y, z, count, dx, dy, dz, speed);
        }
    }

    /**
     * Every angle includes age, so the shapes rotate from tick to tick. Calls with count 0 use dx,
     * dy and dz as the particle's velocity and speed as its multiplier. Calls with count 1 use
     * them as random spread.
     */
    private static void spawnVortex(ServerLevel level, Tornado tor, float eff, long age) {
        double cx = tor.x();
        double cy = tor.y();
        double cz = tor.z();
        int radius = tor.radius();
        int coreR = tor.coreRadius();

        // Altura del embudo: crece con la intensidad
        int height = (int) (70 + 50 * eff);
        int ribbons = 16;

        // 1) Espiral principal
        for (int rib = 0; rib < ribbons; rib++) {
            double phaseAng = (Math.PI * 2 * rib / ribbons);
            // With eff 1.0 the height is 120, giving 40 points per ribbon and 640 particle sends
            // per player per tick for this spiral alone.
            for (int dy = 0; dy < height; dy += 3) {
                double tNorm = (double) dy / height;
                // Radius widens with height, from coreR+1 at the base to 95% of radius at the top;
                // with coreR 4 and radius 12, that is 5 at the bottom and 11.4 at the top.
                double r = Mth.lerp(tNorm, coreR + 1, radius * 0.95);
                // Combines the ribbon's fixed offset, a spin of 0.18 radians per tick and a twist
                // of 4 radians from bottom to top.
                double rot = phaseAng + age * 0.18 + tNorm * 4;
                double dx = Math.cos(rot) * r;
                double dz = Math.sin(rot) * r;
                // (-sin, cos) is perpendicular to the radius in the counter-clockwise direction,
                // so each particle drifts along the spiral while rising 0.06.
                double tanX = -Math.sin(rot) * 0.2;
                double tanZ = Math.cos(rot) * 0.2;
                sendParticleLong(level, EchoParticles.ECHO_CLOUD.get(),
                        cx + dx, cy + dy, cz + dz, 0, tanX, 0.06, tanZ, 1);
            }
        }

        // 2) Espiral interna más densa y rápida — embudo central
        int innerRibbons = 10;
        for (int rib = 0; rib < innerRibbons; rib++) {
            // The inner ribbons spin faster, at 0.22 radians per tick, and twist 5 radians over
            // the height.
            double phaseAng = (Math.PI * 2 * rib / innerRibbons) + age * 0.22;
            for (int dy = 0; dy < height; dy += 4) {
                double tNorm = (double) dy / height;
                // The inner funnel runs from 40% of coreR at the base to 55% of radius at the top.
                double r = Mth.lerp(tNorm, coreR * 0.4, radius * 0.55);
                double rot = phaseAng + tNorm * 5;
                double dx = Math.cos(rot) * r;
                double dz = Math.sin(rot) * r;
                double tanX = -Math.sin(rot) * 0.3;
                double tanZ = Math.cos(rot) * 0.3;
                sendParticleLong(level, EchoParticles.ECHO_CLOUD.get(),
                        cx + dx, cy + dy, cz + dz, 0, tanX, 0.1, tanZ, 1);
            }
        }

        // 3) Anillo superior (corona cónica)
        int crownPoints = 28;
        for (int i = 0; i < crownPoints; i++) {
            double a = Math.PI * 2 * i / crownPoints + age * 0.04;
            // The crown sits outside the funnel at 1.4 times the radius, level with the funnel
            // top.
            double r = radius * 1.4;
            double tanX = -Math.sin(a) * 0.15;
            double tanZ = Math.cos(a) * 0.15;
            sendParticleLong(level, EchoParticles.ECHO_CLOUD.get(),
                    cx + Math.cos(a) * r, cy + height, cz + Math.sin(a) * r, 0, tanX, 0, tanZ, 1);
        }

        // 4) Spiral de escombros cerca del suelo
        BlockParticleOption dirtOpt = new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DIRT.defaultBlockState());
        int debrisPoints = 36;
        for (int i = 0; i < debrisPoints; i++) {
            double a = Math.PI * 2 * i / debrisPoints + age * 0.08;
            // Debris lies at a random distance between coreR and coreR+6 from the center, on a
            // ring that turns 0.08 radians per tick.
            double r = coreR + level.random.nextDouble() * 6;
            double dx = Math.cos(a) * r;
            double dz = Math.sin(a) * r;
            sendParticleLong(level, dirtOpt, cx + dx, cy + 0.5 + level.random.nextDouble() * 2, cz + dz, 1, 0.2, 0.3, 0.2, 0.1);
        }

        // 5) Polvo concéntrico a ras de suelo
        int dustPoints = 32;
        for (int i = 0; i < dustPoints; i++) {
            double a = Math.PI * 2 * i / dustPoints + age * 0.05;
            // Dust ring starts 2 blocks past the core with up to 4 blocks of random spread, at
            // almost ground level.
            double r = coreR + 2 + level.random.nextDouble() * 4;
            double dx = Math.cos(a) * r;
            double dz = Math.sin(a) * r;
            sendParticleLong(level, ParticleTypes.POOF, cx + dx, cy + 0.2, cz + dz, 1, 0, 0.05, 0, 0.05);
        }

        // 6) Columna central viva: ECHO_CLOUDs dispersos ascendentes (ticks pares)
        if (age % 2 == 0) {
            for (int dy = 0; dy < height; dy += 3) {
                // Horizontal jitter is within ±30% of coreR around the axis; the column is sent
                // only on even ages, halving its cost.
                double jx = (level.random.nextDouble() - 0.5) * (coreR * 0.6);
                double jz = (level.random.nextDouble() - 0.5) * (coreR * 0.6);
                sendParticleLong(level, EchoParticles.ECHO_CLOUD.get(),
                        cx + jx, cy + dy, cz + jz, 0, 0, 0.35, 0, 1);
            }
        }

        // 7) Plumas ascendentes desde el centro base
        if (age % 8 == 0) {
            sendParticleLong(level, ParticleTypes.SOUL_FIRE_FLAME,
                    cx, cy + 1, cz, 1, 0.4, 0.2, 0.4, 0.02);
        }

        // 8) Brillos aleatorios (FLASH) en la base — flash lightning-like
        if (level.random.nextInt(30) == 0) {
            // Roughly one tick in 30 shows a flash at the base, chosen at random rather than by
            // age.
            sendParticleLong(level, ParticleTypes.FLASH,
                    cx, cy + 1, cz, 1, 0, 0, 0, 0);
        }

        // 9) EXPLOSION a media altura, una vez por segundo
        if (age % 20 == 0) {
            // Placed at half the current funnel height, so it rises as intensity grows.
            sendParticleLong(level, ParticleTypes.EXPLOSION,
                    cx, cy + height * 0.5, cz, 1, 0, 0, 0, 0);
        }
    }

    /**
     * Does nothing when the effective intensity is zero or negative. The search box reaches 1.4
     * times the radius sideways, 8 blocks below and 120 above the base; for radius 12 that is 16
     * blocks.
     */
    private static void applyForceToEntities(ServerLevel level, Tornado tor, float eff) {
        if (eff <= 0.0F) return;
        double cx = tor.x();
        double cy = tor.y();
        double cz = tor.z();
        int radius = tor.radius();
        int coreR = tor.coreRadius();
        int suckRadius = (int) (radius * 1.4);

        AABB box = new AABB(cx - suckRadius, cy - 8, cz - suckRadius, cx + suckRadius, cy + 120, cz + suckRadius);
        for (Entity e : level.getEntitiesOfClass(Entity.class, box, ent -> true)) {
            // Blocks launched by destroyFragileBlocks are left alone for their first 3 ticks so
            // their launch velocity is not overwritten at once.
            if (e instanceof FallingBlockEntity fbe && fbe.tickCount < 3) continue;
            double dx = e.getX() - cx;
            double dz = e.getZ() - cz;
            double dist = Math.sqrt(dx * dx + dz * dz);
            // The box is square, so this distance check trims it to a circle.
            if (dist > suckRadius) continue;

            // t is horizontal distance as a fraction of the radius; max(1, radius) prevents
            // division by zero.
            double t = dist / Math.max(1, radius);
            // Inside the radius the falloff is 1; between t 1.0 and 1.4 it drops linearly to 0,
            // for example 0.5 at t 1.2.
            double outerFalloff = (t > 1.0) ? Math.max(0, 1.0 - (t - 1.0) / 0.4) : 1.0;

            // Tangente (espiral CCW): (-dz, 0, dx)
            Vec3 tangent, inward;
            // At the exact center the direction is undefined, so a fixed tangent is used and the
            // inward pull is dropped.
            if (dist > 0.001) {
                tangent = new Vec3(-dz, 0, dx).normalize();
                inward = new Vec3(-dx, 0, -dz).normalize();
            } else {
                tangent = new Vec3(1, 0, 0);
                inward = Vec3.ZERO;
            }

            // The inward profile rises from 0.9 at the center to 1.4 at the radius and stays there
            // beyond it.
            double inwardProfile = 0.9 + 0.5 * Math.min(1.0, t);
            double inwardForce = eff * 1.6 * inwardProfile * outerFalloff;

            // The tangential boost peaks where t equals the core-to-radius ratio and is gone 0.4
            // away. With coreR 4 and radius 12, rim is 0.333: there the profile is 1.9, and from t
            // 0.733 on it is 1.0.
            double rim = Math.min(0.95, (double) coreR / Math.max(1, radius));
            double rimDist = Math.abs(Math.min(1.0, t) - rim);
            double tangentProfile = 1.0 + 0.9 * Math.max(0, 1.0 - rimDist * 2.5);
            double tangentForce = eff * 1.5 * tangentProfile * outerFalloff;

            // Lift is strongest at the center, eff times 1.7, and falls to zero at the radius.
            double liftForce = eff * 1.7 * Math.max(0, 1.0 - Math.min(1.0, t)) * outerFalloff;

            Vec3 wind = tangent.scale(tangentForce)
                    .add(inward.scale(inwardForce))
                    .add(0, liftForce, 0);

            // Items and falling blocks get twice the wind.
            if (e instanceof ItemEntity || e instanceof FallingBlockEntity) {
                wind = wind.scale(2.0);
            }

            Vec3 prev = e.getDeltaMovement();
            // Keeps 55% of the old motion plus the wind, then clamps it to ±5.5 horizontally and
            // -2.5 to 4.5 vertically, so speed cannot grow without bound over many ticks.
            Vec3 mv = prev.scale(0.55).add(wind);
            mv = new Vec3(Mth.clamp(mv.x, -5.5, 5.5),
                    Mth.clamp(mv.y, -2.5, 4.5),
                    Mth.clamp(mv.z, -5.5, 5.5));
            e.setDeltaMovement(mv);
            // Flags the entity so the new motion is synced to clients. Resetting the fall distance
            // keeps entities from gathering fall damage while they are carried.
            e.hurtMarked = true;
            e.fallDistance = 0;

            if (e instanceof FallingBlockEntity fbe) {
                // Undoes the entity's own per-tick increment of time, keeping a carried block's
                // age near constant and at least 1.
                fbe.time = Math.max(1, fbe.time - 1);
            }

            // Jugadores dentro del radio: girar la cámara (yaw).
            if (e instanceof ServerPlayer sp && dist <= radius) {
                // continue skips the rest of the loop body for creative players, including the
                // core damage block below.
                if (sp.isCreative()) continue;
                // Yaw added per tick scales with the tangential profile; with eff 1.0 at the rim
                // peak it is 7 × 1.9 = 13.3 degrees.
                float spinPerTick = (float) (7.0 * tangentProfile * eff);
                sp.setYRot(sp.getYRot() + spinPerTick);
                // With X, Y and Z marked relative and zero offsets, the player's position stays
                // the same while yaw and pitch are set absolutely. The client camera therefore
                // follows the new server yaw.
                sp.connection.send(new ClientboundPlayerPositionPacket(
                        0.0, 0.0, 0.0,
                        sp.getYRot(), sp.getXRot(),
                        Set.of(RelativeMovement.X, RelativeMovement.Y, RelativeMovement.Z),
                        0));
            }

            // Daño en el core (escalado por intensidad)
            if (dist <= coreR && e instanceof LivingEntity le) {
                // Damage falls linearly from the center to the core edge; with eff 1.0 and coreR 4
                // it is 6.5 at the center, 4.0 at distance 2 and 1.5 at the edge.
                float dmg = (float) (1.5 + 5.0 * (1.0 - dist / coreR) * eff);
                if (le instanceof Player p && p.isCreative()) continue;
                le.hurt(level.damageSources().magic(), dmg);
                level.sendParticles(ParticleTypes.SMOKE, e.getX(), e.getY() + e.getBbHeight() / 2, e.getZ(),
                        4, 0.2, 0.2, 0.2, 0.02);
            }
        }
    }

    /**
     * Scans a disk of coreR around the base column, six layers from the base y up to 5 above, and
     * stops after 40 blocks.
     */
    private static void destroyFragileBlocks(ServerLevel level, Tornado tor, float eff) {
        if (eff <= 0.0F) return;
        int coreR = tor.coreRadius();
        int cx = (int) Math.floor(tor.x());
        int cy = (int) Math.floor(tor.y());
        int cz = (int) Math.floor(tor.z());

        // Límite de dureza: 0.6 en la periferia del core;
        // en el core profundo (dn<0.5) hasta 2*eff.
        float surfaceHardnessLimit = 0.6F;
        // Deep-core limit scales with intensity. With eff 0.5 it is 1.0, so the inner half of the
        // core breaks harder blocks than the rim; below eff 0.3 it is stricter than the rim's 0.6.
        float coreHardnessLimit = 2.0F * eff;

        RandomSource rng = level.random;
        int destroyed = 0;
        int maxPerCall = 40;

        for (int dx = -coreR; dx <= coreR && destroyed < maxPerCall; dx++) {
            for (int dz = -coreR; dz <= coreR && destroyed < maxPerCall; dz++) {
                int d2 = dx * dx + dz * dz;
                // Skips corners of the square so only columns within the core circle are
                // considered.
                if (d2 > coreR * coreR) continue;
                double dn = Math.sqrt(d2) / coreR;
                for (int dy = 0; dy <= 5 && destroyed < maxPerCall; dy++) {
                    BlockPos p = new BlockPos(cx + dx, cy + dy, cz + dz);
                    BlockState s = level.getBlockState(p);
                    if (s.isAir()) continue;
                    // Source fluid blocks are kept, so lakes and oceans are not emptied.
                    if (s.getFluidState().isSource()) continue;
                    float hardness;
                    try {
                        hardness = s.getBlock().defaultDestroyTime();
                    } catch (Exception ex) {
                        continue;
                    }
                    // A negative destroy time marks an unbreakable block, such as bedrock.
                    if (hardness < 0) continue;
                    boolean inDeepCore = dn < 0.5;
                    float limit = inDeepCore ? coreHardnessLimit : surfaceHardnessLimit;
                    if (hardness > limit) continue;

                    // About half of the eligible blocks are launched as falling blocks; the rest
                    // are destroyed in place without drops.
                    if (rng.nextInt(100) < 50) {
                        // Como onda destructoria real: vuela en dirección INWARD + ascensional + lateral
                        FallingBlockEntity fbe = FallingBlockEntity.fall(level, p, s);
                        // No item is dropped if the block cannot land, and the block hurts
                        // entities at 2.5 per block fallen, capped at 6.
                        fbe.dropItem = false;
                        fbe.setHurtsEntities(2.5F, 6);

                        double mag = Math.sqrt(dx * dx + dz * dz);
                        double dxNorm, dzNorm;
                        // The center column has no outward direction, so a random horizontal one
                        // is used.
                        if (mag < 0.0001) {
                            dxNorm = rng.nextDouble() - 0.5;
                            dzNorm = rng.nextDouble() - 0.5;
                        } else {
                            dxNorm = dx / mag;
                            dzNorm = dz / mag;
                        }
                        // Inward (hacia el centro)
                        double inX = -dxNorm * 0.7;
                        double inZ = -dzNorm * 0.7;
                        // Tangente (espiral CCW): rotar (dxNorm,dzNorm) en 90°
                        double tanX = -dzNorm * 0.4;
                        double tanZ = dxNorm * 0.4;
                        fbe.setDeltaMovement(
                                inX + tanX + rng.nextGaussian() * 0.1,
                                0.7 + rng.nextDouble() * 0.5,
                                inZ + tanZ + rng.nextGaussian() * 0.1);
                        fbe.time = 1;
                    } else {
                        level.destroyBlock(p, false);
                    }
                    // Both branches count toward the 40-block cap.
                    destroyed++;
                }
            }
        }
    }

    /**
     * Creates the bar the first time a tornado is ticked. Every tick it then syncs the bar's
     * progress, color, viewers and name with the tornado.
     */
    private static void updateBossBar(ServerLevel level, Tornado tor, float eff) {
        ServerBossEvent bar = BOSS_BARS.computeIfAbsent(tor.id(), id -> {
            ServerBossEvent ev = new ServerBossEvent(
                    Component.translatable("echoesoftheworld.msg.tornado_bar_title"),
                    BossEvent.BossBarColor.RED,
                    BossEvent.BossBarOverlay.NOTCHED_10);
            ev.setDarkenScreen(true);
            ev.setPlayBossMusic(false);
            ev.setCreateWorldFog(true);
            return ev;
        });
        // Progress is the remaining fraction of life; age 600 of 2400 gives 0.75.
        float remaining = 1.0F - (float) tor.ageTicks() / tor.lifetimeTicks();
        bar.setProgress(Mth.clamp(remaining, 0.0F, 1.0F));

        // Color según fase
        switch (tor.phase()) {
            case FORMING -> bar.setColor(BossEvent.BossBarColor.YELLOW);
            case ACTIVE -> bar.setColor(BossEvent.BossBarColor.RED);
            case DISSIPATING -> bar.setColor(BossEvent.BossBarColor.PURPLE);
        }

        AABB rangeBox = new AABB(tor.x() - BOSSBAR_RANGE, tor.y() - 50, tor.z() - BOSSBAR_RANGE,
                tor.x() + BOSSBAR_RANGE, tor.y() + 100, tor.z() + BOSSBAR_RANGE);
        List<ServerPlayer> nearby = level.getEntitiesOfClass(ServerPlayer.class, rangeBox);

        for (ServerPlayer p : nearby) {
            // The warning title goes out only when a player is added to the bar, so leaving the
            // range and coming back shows it again. The distance is rounded down to whole blocks.
            if (!bar.getPlayers().contains(p)) {
                bar.addPlayer(p);
                int dist = (int) Math.sqrt(p.distanceToSqr(tor.x(), tor.y(), tor.z()));
                // Timings in ticks: fade in 8, stay 60, fade out 12.
                p.connection.send(new ClientboundSetTitlesAnimationPacket(8, 60, 12));
                p.connection.send(new ClientboundSetTitleTextPacket(
                        Component.translatable("echoesoftheworld.msg.tornado_warning_title")));
                p.connection.send(new ClientboundSetSubtitleTextPacket(
                        Component.translatable("echoesoftheworld.msg.tornado_warning_sub", dist)));
            }
        }

        // Removals are collected first so the bar's player collection is not changed while it is
        // being iterated.
        List<ServerPlayer> toRemove = new ArrayList<>();
        for (ServerPlayer p : bar.getPlayers()) {
            if (!nearby.contains(p)) toRemove.add(p);
        }
        for (ServerPlayer p : toRemove) bar.removePlayer(p);

        // The name is rebuilt every tick with the intensity as a whole percent in gray, for
        // example [85%] for eff 0.85.
        bar.setName(Component.translatable("echoesoftheworld.msg.tornado_bar_title").copy()
                .append(" §7[" + (int)(eff * 100) + "%]"));
    }

    /**
     * Called only when the ticking dimension has no tornadoes. It drops bars whose id matches no
     * stored tornado in any dimension.
     */
    private static void cleanupBossBars(WorldEchoSavedData data) {
        if (BOSS_BARS.isEmpty()) return;
        Set<UUID> alive = new HashSet<>();
        for (Tornado t : data.tornadoes()) alive.add(t.id());
        BOSS_BARS.entrySet().removeIf(e -> {
            if (!alive.contains(e.getKey())) {
                e.getValue().removeAllPlayers();
                e.getValue().setVisible(false);
                return true;
            }
            return false;
        });
    }

    /** Spawn diario (llamado desde onLevelTick). Si se genera el tornado, hay además una
     *  probabilidad de invocar un Breeze Overlord cerca del jugador elegido. */
    public static boolean tryNaturalSpawn(ServerLevel level) {
        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        String dim = level.dimension().location().toString();
        if (data.tornadoesIn(dim).size() >= Config.TORNADO_MAX_PER_DIMENSION.get()) return false;
        int chance = Config.TORNADO_SPAWN_CHANCE_PER_DAY.get();
        if (!EchoSpawnGate.rollDaily(level, chance)) return false;
        List<ServerPlayer> players = level.players();
        if (players.isEmpty()) return false;
        // The anchor player is picked uniformly from the players in this level.
        ServerPlayer chosen = players.get(level.random.nextInt(players.size()));
        boolean spawned = spawnNear(level, chosen, false);
        if (spawned) {
            // Probabilidad de invocar un Breeze Overlord sobre el jugador elegido.
            int bossChance = Config.BREEZE_OVERLORD_SPAWN_CHANCE_PER_TORNADO.get();
            if (EchoSpawnGate.rollBossNaturalSpawn(level, bossChance)) {
                // The boss appears 8 blocks above the chosen player's block position, not at the
                // tornado.
                BlockPos pos = chosen.blockPosition().above(8);
                BreezeOverlordHandler.spawnBreezeOverlord(level, pos);
            }
        }
        return spawned;
    }

    /** Spawn cerca de un jugador. force=true ignora el máximo por dimensión y usa una distancia de 80-160 bloques. */
    public static boolean spawnNear(ServerLevel level, ServerPlayer player, boolean force) {
        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        String dim = level.dimension().location().toString();

        if (!force && data.tornadoesIn(dim).size() >= Config.TORNADO_MAX_PER_DIMENSION.get()) return false;

        int minD = Config.TORNADO_MIN_DISTANCE_FROM_PLAYER.get();
        int maxD = Config.TORNADO_MAX_DISTANCE_FROM_PLAYER.get();
        if (force) {
            minD = 80;
            maxD = 160;
        }

        RandomSource rng = level.random;
        double angle = rng.nextDouble() * Math.PI * 2;
        // Distance is uniform between minD and maxD; with force this is 80 to 160 blocks.
        double dist = minD + rng.nextDouble() * (maxD - minD);
        int sx = (int) (player.getX() + Math.cos(angle) * dist);
        int sz = (int) (player.getZ() + Math.sin(angle) * dist);

        int sy = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sx, sz);
        // Rejects columns within 8 blocks of the minimum build height or 16 of the maximum.
        if (sy <= level.getMinBuildHeight() + 8 || sy >= level.getMaxBuildHeight() - 16) return false;

        // Velocidad
        double targetAng = Math.atan2(player.getZ() - sz, player.getX() - sx);
        // The heading points at the player's position at spawn time, plus up to ±30 degrees of
        // random offset.
        targetAng += (rng.nextDouble() - 0.5) * Math.toRadians(60);
        double speedFactor = Config.TORNADO_SPEED_PERCENT.get() / 100.0;
        // Base speed is 0.30 to 0.50 blocks per tick; at 100% this is 6 to 10 blocks per second.
        double speed = (0.30 + rng.nextDouble() * 0.20) * speedFactor;
        double vx = Math.cos(targetAng) * speed;
        double vz = Math.sin(targetAng) * speed;

        int radius = Config.TORNADO_RADIUS.get();
        int coreRadius = Config.TORNADO_CORE_RADIUS.get();
        float intensity = Config.TORNADO_INTENSITY_PERCENT.get() / 100.0F;
        long lifetime = Config.TORNADO_LIFETIME_TICKS.get();

        // Adding 0.5 centers the tornado on its block column.
        Tornado tor = Tornado.create(dim, sx + 0.5, sy, sz + 0.5, vx, vz,
                level.getGameTime(), lifetime, radius, coreRadius, intensity);
        data.addTornado(tor);
        // Recorded only on this success path; failed attempts above return before it.
        data.setLastTornadoSpawnAttemptTick(level.getGameTime());

        if (Config.TORNADO_FORCE_THUNDERSTORM.get()) {
            level.setWeatherParameters(0, 6000, true, true);
        }

        // Announces to every player on the server, not only players in this dimension.
        announceSpawn(level, tor);
        return true;
    }

    /** Spawn de mini-tornado. Más pequeño y rápido, centrado en una posición exacta
     *  (no nearby player) y dirigido hacia el objetivo si lo hay. */
    public static boolean spawnMiniTornadoAt(ServerLevel level, double ox, double oz,
            LivingEntity target) {
        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        String dim = level.dimension().location().toString();
        int sx = (int) Math.floor(ox);
        int sz = (int) Math.floor(oz);
        int sy = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sx, sz);
        if (sy <= level.getMinBuildHeight() + 8 || sy >= level.getMaxBuildHeight() - 16) return false;

        RandomSource rng = level.random;
        double angle;
        if (target != null) {
            angle = Math.atan2(target.getZ() - sz, target.getX() - sx);
            // When there is a target, the heading points at it with up to ±10 degrees of random
            // offset; otherwise it is fully random.
            angle += (rng.nextDouble() - 0.5) * Math.toRadians(20);
        } else {
            angle = rng.nextDouble() * Math.PI * 2;
        }
        // Speed is 0.55 to 0.80 blocks per tick, faster than the range used in spawnNear.
        double speed = 0.55 + rng.nextDouble() * 0.25;
        double vx = Math.cos(angle) * speed;
        double vz = Math.sin(angle) * speed;

        // Lifetime 600 gives 200 forming ticks, active ages 200 to 300 and dissipating ages 301 to
        // 599.
        int radius = 12;
        int coreRadius = 4;
        float intensity = 0.7F;
        long lifetime = 600L;

        Tornado tor = Tornado.create(dim, sx + 0.5, sy, sz + 0.5, vx, vz,
                level.getGameTime(), lifetime, radius, coreRadius, intensity);
        data.addTornado(tor);
        return true;
    }

    /**
     * Coordinates are cast to int, which truncates toward zero, so x -10.5 shows as -10.
     */
    private static void announceSpawn(ServerLevel level, Tornado tor) {
        Component msg = Component.translatable("echoesoftheworld.msg.tornado_spawned",
                (int) tor.x(), (int) tor.z());
        Component title = Component.translatable("echoesoftheworld.msg.tornado_spawned_title");
        Component sub = Component.translatable("echoesoftheworld.msg.tornado_spawned_sub",
                (int) tor.x(), (int) tor.z());
        for (ServerPlayer p : level.getServer().getPlayerList().getPlayers()) {
            p.sendSystemMessage(msg);
            // Timings in ticks: fade in 10, stay 70, fade out 20.
            p.connection.send(new ClientboundSetTitlesAnimationPacket(10, 70, 20));
            p.connection.send(new ClientboundSetTitleTextPacket(title));
            p.connection.send(new ClientboundSetSubtitleTextPacket(sub));
        }
    }

    /**
     * Only a chat message goes to every player on the server; there is no title.
     */
    private static void announceEnd(ServerLevel level, Tornado tor) {
        Component msg = Component.translatable("echoesoftheworld.msg.tornado_dissipated",
                (int) tor.x(), (int) tor.z());
        for (ServerPlayer p : level.getServer().getPlayerList().getPlayers()) {
            p.sendSystemMessage(msg);
        }
    }
}
