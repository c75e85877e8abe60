/*
 * Drives a boss Warden, recognised by a persistent-data flag or by the exact custom name "Echo
 * Overlord". Each server tick it refreshes that Warden's boss bar, kept in a shared map keyed by
 * UUID, and blocks digging. Once a second it retargets a player. On multiples of the level's game
 * time it runs particles, lightning, darkness and minion summons, chosen by the health ratio.
 * Minions are vanilla mobs buffed through EchoMobs.initEcho. The bar is dropped when the Warden
 * dies or leaves the level, and death also triggers lightning, particles, a sound and item drops.
 */
package com.norrenor.echoes.gameplay;

import com.norrenor.echoes.EchoesoftheWorld;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Unit;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * The <b>Echo Overlord</b>: a boss Warden with a boss bar,
 * darkness aura, summoned minions (reusing {@link EchoMobs}), and
 * loot drop on death.
 *
 * <p>Behaviour:
 * <ul>
 *   <li>Boss bar bound to all living players within 80 blocks.</li>
 *   <li>Every second: keep the Warden angry at a nearby survival player.</li>
 *   <li>Every 4 ticks: soul particles above the Warden.</li>
 *   <li>Above 50% HP: lightning under the target every 8 seconds.</li>
 *   <li>50% HP or less: {@link #applyDarknessAround} and a Miner/Warrior
 *       minion pair every 12 seconds.</li>
 *   <li>25% HP or less: faster summons (every 8 s, 2 Miners + 2 Warriors + 2 Deaths),
 *       lightning on the Warden and a wider darkness pulse.</li>
 *   <li>On death: drops 1–4 Echo Cores + 1 Echo Heart + shard burst.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "echoesoftheworld")
public final class EchoBossHandler {

    /**
     * Only static event handlers live here, so the class is never instantiated.
     */
    private EchoBossHandler() {}

    /** NBT flag for identifying the Overlord Warden among all Wardens. */
    private static final String NBT_BOSS_FLAG = "echoesoftheworld:overlord";

    /**
     * The Warden's bounding box is inflated by this amount on every side, so the bar covers a box
     * around the hitbox rather than a sphere.
     */
    private static final double BOSS_BAR_RANGE = 80.0;

    /** Map of every Overlord Warden currently alive with its personal boss bar. */
    private static final Map<UUID, ServerBossEvent> BOSS_BARS = new ConcurrentHashMap<>();

    // ---------------------------------------------------------------------
    // Boss bar lifecycle
    // ---------------------------------------------------------------------

    private static ServerBossEvent getOrCreateBossBar(Warden warden) {
        // computeIfAbsent creates one bar per Warden UUID on its first tick and returns that same
        // instance afterwards. The title and colour set here are replaced every tick by
        // updateBossBar.
        return BOSS_BARS.computeIfAbsent(warden.getUUID(), k -> {
            Component title = Component.literal("Echo Overlord")
                    .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD);
            ServerBossEvent ev = new ServerBossEvent(title, BossEvent.BossBarColor.BLUE,
                    BossEvent.BossBarOverlay.PROGRESS);
            ev.setDarkenScreen(true);
            ev.setPlayBossMusic(true);
            ev.setCreateWorldFog(true);
            return ev;
        });
    }

    private static void updateBossBar(Warden warden, ServerLevel level, float hpRatio) {
        ServerBossEvent bar = getOrCreateBossBar(warden);
        // The ratio is clamped to 0..1 for the progress display, while the phase tests below use
        // the unclamped value.
        bar.setProgress(Math.max(0.0f, Math.min(1.0f, hpRatio)));

        // Color / name phases
        if (hpRatio > 0.5f) {
            // The boundaries match onBossTick: exactly 0.5 already counts as Phase II, and exactly
            // 0.25 as the final phase.
            bar.setColor(BossEvent.BossBarColor.BLUE);
            bar.setOverlay(BossEvent.BossBarOverlay.PROGRESS);
            bar.setName(Component.literal("Echo Overlord")
                    .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD));
        } else if (hpRatio > 0.25f) {
            bar.setColor(BossEvent.BossBarColor.PURPLE);
            bar.setOverlay(BossEvent.BossBarOverlay.NOTCHED_6);
            bar.setName(Component.literal("Echo Overlord \u2014 Phase II")
                    .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
        } else {
            bar.setColor(BossEvent.BossBarColor.RED);
            bar.setOverlay(BossEvent.BossBarOverlay.NOTCHED_10);
            bar.setName(Component.literal("Echo Overlord \u2014 \u00c9veil Final")
                    .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        }

        // Players are gathered fresh on every tick, so the bar follows players as they move in and
        // out of range.
        AABB aabb = warden.getBoundingBox().inflate(BOSS_BAR_RANGE);
        List<ServerPlayer> nearby = level.getEntitiesOfClass(ServerPlayer.class, aabb,
                LivingEntity::isAlive);
        // The first pass adds nearby living players who are not yet shown the bar. The second pass
        // drops anyone outside this set, dead or disconnected.
        Set<UUID> nearbyIds = new HashSet<>();
        for (ServerPlayer p : nearby) {
            nearbyIds.add(p.getUUID());
            if (!bar.getPlayers().contains(p)) bar.addPlayer(p);
        }
        // The loop walks a copy, because removePlayer changes the bar's own player collection.
        for (ServerPlayer p : new ArrayList<>(bar.getPlayers())) {
            if (!nearbyIds.contains(p.getUUID())
                    || !p.isAlive() || p.hasDisconnected()) {
                bar.removePlayer(p);
            }
        }
    }

    private static void removeBossBar(UUID wardenId) {
        // The entry is removed from the map before the bar is hidden and emptied, so clients stop
        // showing it. It is null if the bar was already removed, for example a leave event
        // following death.
        ServerBossEvent bar = BOSS_BARS.remove(wardenId);
        if (bar != null) {
            bar.setVisible(false);
            bar.removeAllPlayers();
        }
    }

    // ---------------------------------------------------------------------
    // Public API
    // ---------------------------------------------------------------------

    public static void markAsOverlord(Mob mob) {
        // The flag is stored in the entity's persistent data, so it is saved with the Warden and
        // still marks it after a reload.
        mob.getPersistentData().putBoolean(NBT_BOSS_FLAG, true);
    }

    public static boolean isOverlord(Mob mob) {
        // getBoolean yields false when the key is absent, so unflagged Wardens fall through to the
        // name check. That check is exact and case-sensitive.
        if (mob.getPersistentData().getBoolean(NBT_BOSS_FLAG)) return true;
        return mob.getCustomName() != null
                && "Echo Overlord".equals(mob.getCustomName().getString());
    }

    public static boolean isOverlordWarden(LivingEntity entity) {
        // Non-Warden entities always give false here.
        return entity instanceof Warden w && isOverlord(w);
    }

    // ---------------------------------------------------------------------
    // Per-tick Overlord behaviour
    // ---------------------------------------------------------------------

    @SubscribeEvent
    public static void onBossTick(EntityTickEvent.Post event) {
        // This handler runs for every ticking entity, so the cheap type check comes first.
        if (!(event.getEntity() instanceof Warden warden)) return;
        // Client-side ticks stop here; boss logic, bars and spawning happen only on the server.
        if (!(warden.level() instanceof ServerLevel level)) return;
        // A dead boss still ticks through its death animation; it must not bring its bar or attacks back.
        if (!isOverlord(warden) || !warden.isAlive()) return;

        // Game time is shared by the whole level, so every Overlord fires its periodic actions on
        // the same ticks.
        long t = level.getGameTime();
        // For example, 120 health out of a 500 maximum gives 0.24, which is the final phase.
        float hpRatio = warden.getHealth() / warden.getMaxHealth();

        // --- Boss bar update / visibility ---
        updateBossBar(warden, level, hpRatio);

        // --- Stop burrowing: cooldown + immediate dig cancel ---
        warden.getBrain().setMemoryWithExpiry(
                MemoryModuleType.DIG_COOLDOWN, Unit.INSTANCE, 1200L);
        // The DIG_COOLDOWN memory is renewed with a 1200-tick expiry on every tick, so it never
        // runs out while the boss lives. Resetting the pose stops a dig that has already started.
        if (warden.hasPose(Pose.DIGGING)) {
            warden.setPose(Pose.STANDING);
        }

        // --- Never despawn ---
        warden.setPersistenceRequired();

        // --- Every second: keep a valid current target, else pick the nearest player ---
        if ((t % 20L) == 0L) {
            // The current target is kept if it is a living, non-creative, non-spectator player
            // closer than 96 blocks, compared squared as 9216. Otherwise the nearest eligible
            // player in a 96-block box is chosen. With no candidate, focus stays null and the old
            // target is left untouched.
            LivingEntity tgt = warden.getTarget();
            ServerPlayer focus = null;
            if (tgt instanceof ServerPlayer sp && sp.isAlive() && !sp.isCreative()
                    && !sp.isSpectator() && sp.distanceToSqr(warden) < 96.0 * 96.0) {
                focus = sp;
            } else {
                AABB aabb = warden.getBoundingBox().inflate(96.0);
                List<ServerPlayer> nearby = level.getEntitiesOfClass(ServerPlayer.class, aabb,
                        pl -> pl.isAlive() && !pl.isCreative() && !pl.isSpectator());
                double bestSq = Double.MAX_VALUE;
                for (ServerPlayer p : nearby) {
                    double d = p.distanceToSqr(warden);
                    if (d < bestSq) { bestSq = d; focus = p; }
                }
            }
            if (focus != null) {
                // The target, the anger and the brain's ATTACK_TARGET memory are all set, so the
                // brain-driven Warden acts on the chosen player.
                warden.setTarget(focus);
                warden.increaseAngerAt(focus, 150, true);
                warden.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, focus);
            }
        }

        // --- Particle aura: soul particles above the Warden ---
        if ((t % 4L) == 0L) {
            // This runs every 4 ticks. Extra SOUL particles appear only below half health.
            level.sendParticles(ParticleTypes.SCULK_SOUL,
                    warden.getX(), warden.getY() + 2.5, warden.getZ(),
                    3, 1.5, 0.5, 1.5, 0.0);
            if (hpRatio < 0.5f) {
                level.sendParticles(ParticleTypes.SOUL,
                        warden.getX(), warden.getY() + 1.5, warden.getZ(),
                        4, 1.0, 1.0, 1.0, 0.05);
            }
        }

        // --- Periodic lightning under target ---
        LivingEntity victim = warden.getTarget();
        // 160 ticks is 8 seconds. The strike happens only above half health, and it hits any
        // current target, player or not.
        if (victim != null && (t % 160L) == 0L && hpRatio > 0.5f) {
            spawnLightningAt(level, victim.blockPosition());
        }

        // --- Phase-based summons ---
        if (hpRatio <= 0.5f && hpRatio > 0.25f && (t % 240L) == 0L) {
            summonMinion(level, warden, EchoMobs.TYPE_MINER, 1);
            summonMinion(level, warden, EchoMobs.TYPE_WARRIOR, 1);
            applyDarknessAround(level, warden, 24.0, 200);
        }

        // The final phase fires every 160 ticks. It makes at most one tier-2 minion of each of the
        // three types, strikes lightning at the Warden and applies a 32-block, 400-tick darkness
        // pulse.
        if (hpRatio <= 0.25f && (t % 160L) == 0L) {
            summonMinion(level, warden, EchoMobs.TYPE_MINER, 2);
            summonMinion(level, warden, EchoMobs.TYPE_WARRIOR, 2);
            summonMinion(level, warden, EchoMobs.TYPE_DEATH, 2);
            spawnLightningAt(level, warden.blockPosition());
            applyDarknessAround(level, warden, 32.0, 400);
        }
    }

    // ---------------------------------------------------------------------
    // Boss death — loot & cleanup
    // ---------------------------------------------------------------------

    @SubscribeEvent
    public static void onBossLeave(EntityLeaveLevelEvent event) {
        // Remove the boss bar on despawn so players don't see it stuck on their screen.
        Entity e = event.getEntity();
        // This covers any removal from the level, such as unloading, as well as death. After
        // onBossDeath has run, removeBossBar finds nothing left to remove.
        if (e instanceof Warden w && isOverlord(w)) {
            removeBossBar(w.getUUID());
        }
    }

    /**
     * The bar is removed right at death, because onBossTick skips dead Wardens and would no longer
     * update it.
     */
    @SubscribeEvent
    public static void onBossDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Warden warden)) return;
        if (!(warden.level() instanceof ServerLevel level)) return;
        if (!isOverlord(warden)) return;

        removeBossBar(warden.getUUID());

        BlockPos p = warden.blockPosition();
        // Player reward moment
        for (int i = 0; i < 6; i++) {
            // nextInt(7) - 3 gives offsets from -3 to 3 on x and z. spawnLightningAt then replaces
            // the Y with the surface height.
            spawnLightningAt(level, p.offset(level.random.nextInt(7) - 3, 0, level.random.nextInt(7) - 3));
        }
        level.sendParticles(ParticleTypes.SOUL,
                p.getX() + 0.5, p.getY() + 2.0, p.getZ() + 0.5,
                60, 2.0, 2.0, 2.0, 0.1);
        // particles of sculk flowing from the body
        level.sendParticles(ParticleTypes.SCULK_SOUL,
                p.getX() + 0.5, p.getY() + 2.0, p.getZ() + 0.5,
                40, 2.5, 1.0, 2.5, 0.05);
        // A null player makes the sound audible to every nearby player.
        level.playSound(null, p, SoundEvents.WARDEN_DEATH, SoundSource.HOSTILE, 2.0f, 0.6f);

        // Guaranteed drops
        warden.spawnAtLocation(new ItemStack(EchoesoftheWorld.ECHO_HEART.get(), 1), 0.0f);
        // Drops are one Echo Heart, 1 to 4 Echo Cores and 6 to 12 Echo Shards.
        warden.spawnAtLocation(new ItemStack(EchoesoftheWorld.ECHO_CORE.get(),
                1 + level.random.nextInt(4)), 0.0f);
        warden.spawnAtLocation(new ItemStack(EchoesoftheWorld.ECHO_SHARD.get(),
                6 + level.random.nextInt(7)), 0.0f);

        // Only a server player credited as the damage source's entity gets the message, which
        // carries the killer's name as its argument.
        if (event.getSource().getEntity() instanceof ServerPlayer killer) {
            killer.sendSystemMessage(
                    Component.translatable("echoesoftheworld.msg.overlord_slain",
                            killer.getName().getString()));
        }
    }

    // ---------------------------------------------------------------------
    // Minion summoning (reuses EchoMobs machinery)
    // ---------------------------------------------------------------------

    private static void summonMinion(ServerLevel level, Warden warden, String type, int tier) {
        // Each type maps to a vanilla mob. An unknown type or a failed create gives null, and
        // nothing spawns.
        Mob minion = switch (type) {
            case EchoMobs.TYPE_MINER   -> EntityType.ZOMBIE.create(level);
            case EchoMobs.TYPE_WARRIOR -> EntityType.STRAY.create(level);
            case EchoMobs.TYPE_DEATH   -> EntityType.HUSK.create(level);
            default -> null;
        };
        if (minion == null) return;

        // The minion goes at a random offset of -3 to 3 blocks on x and z around the Warden.
        BlockPos b = warden.blockPosition().offset(
                level.random.nextInt(7) - 3, 0, level.random.nextInt(7) - 3);
        // Uses the surface height so minions land on top of terrain, not at the warden's Y; but a
        // surface far above the warden is the roof of its cave, and there they rise at its Y.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, b.getX(), b.getZ());
        // Example: a Warden at y=20 under a surface at 70. Since 70 > 23, the minion spawns at 20.
        // A surface at 22 keeps 22.
        if (y > b.getY() + 3) y = b.getY();
        minion.setPos(b.getX() + 0.5, y, b.getZ() + 0.5);
        // If the spot is blocked, the minion is dropped without being added, so a summon can
        // produce nothing.
        if (!level.noCollision(minion)) return;

        // Buffs, the tag and the loadout are applied before addFreshEntity, so the mob joins the
        // level already as an Echo mob.
        EchoMobs.initEcho(minion, type, tier);
        // The pattern match also handles a null target.
        if (warden.getTarget() instanceof LivingEntity tgt) minion.setTarget(tgt);
        level.addFreshEntity(minion);

        level.sendParticles(ParticleTypes.SOUL,
                minion.getX(), minion.getY() + 1.0, minion.getZ(),
                8, 0.4, 0.4, 0.4, 0.05);
    }

    private static void spawnLightningAt(ServerLevel level, BlockPos pos) {
        // A null create result skips the strike.
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt == null) return;
        // The bolt always lands at the top of the column, so for a target under a roof it strikes
        // the surface above.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ());
        bolt.moveTo(pos.getX() + 0.5, y, pos.getZ() + 0.5);
        // With visual-only off, the bolt deals damage and can start fires.
        bolt.setVisualOnly(false);
        level.addFreshEntity(bolt);
    }

    private static void applyDarknessAround(ServerLevel level, Warden warden,
                                            double radius, int durationTicks) {
        // Only living survival or adventure players inside the inflated box are affected.
        AABB aabb = warden.getBoundingBox().inflate(radius);
        List<ServerPlayer> players = level.getEntitiesOfClass(ServerPlayer.class, aabb,
                pl -> pl.isAlive() && !pl.isCreative() && !pl.isSpectator());
        for (ServerPlayer p : players) {
            // Darkness is applied at amplifier 0 with the ambient flag on, no particles and a
            // visible icon.
            p.addEffect(new MobEffectInstance(MobEffects.DARKNESS, durationTicks, 0, true, false, true));
        }
    }
}
