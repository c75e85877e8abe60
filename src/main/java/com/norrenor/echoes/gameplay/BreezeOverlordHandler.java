/*
 * Turns a vanilla Breeze into a scaled-up boss and runs its fight from server event hooks.
 * spawnBreezeOverlord builds, tags and places the entity. After that, every server tick of a
 * tagged, living Breeze refreshes a boss bar kept in BOSS_BARS by UUID, picks a phase from its
 * health fraction, and fires lightning and tornado attacks whose next due game times are stored in
 * the entity's persistent data. Death and level-leave events take the bar out of the map and hide
 * it, and death also plays a finale and spawns the loot. The bar map exists only in memory and is
 * recreated on the first tick that finds it missing.
 */
package com.norrenor.echoes.gameplay;

import com.norrenor.echoes.EchoesoftheWorld;
import com.norrenor.echoes.gameplay.tornado.EchoTornadoesHandler;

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
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.breeze.Breeze;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Custom Breeze "Storm Sovereign" mini-boss.
 *
 * <ul>
 *   <li>Server-side boss bar (BossEvent) with phase colors</li>
 *   <li>Cinematic spawn with smoke, clouds and a lightning ring</li>
 *   <li>3-phase difficulty: abilities speed up and unlock at HP thresholds</li>
 *   <li>Drop table on death: extra Breeze Rods, Wind Charges, custom Echo items</li>
 * </ul>
 *
 * The boss is just a vanilla Breeze with overridden attributes, NBT flag for
 * persistence, and a custom name. It behaves like a Breeze (wind charges, wind
 * burst) but scales hp/damage and gets extra "storm" abilities.
 */
@EventBusSubscriber(modid = "echoesoftheworld")
public final class BreezeOverlordHandler {

    /**
     * The two next-* keys hold absolute game times at which each attack is next due. A missing
     * long reads as 0, so a fresh boss fires lightning on its first tick, and it fires its first
     * tornado as soon as it reaches Phase II.
     */
    private static final String NBT_FLAG = "echoesoftheworld:breeze_overlord";
    private static final String NBT_NEXT_LIGHTNING = "echoesoftheworld:breeze_next_lightning";
    private static final String NBT_NEXT_TORNADO = "echoesoftheworld:breeze_next_tornado";
    /**
     * The boss bounding box is inflated by this much on every side, so the bar's reach is a box,
     * not a sphere.
     */
    private static final double BOSS_BAR_RANGE = 80.0;
    private static final double OVERLORD_SCALE = 2.6;

    /** Server-side boss bar keyed by entity UUID. */
    private static final Map<UUID, ServerBossEvent> BOSS_BARS = new ConcurrentHashMap<>();

    private BreezeOverlordHandler() {}

    // ==================================================================================
    // Spawning
    // ==================================================================================
    public static void markAsOverlord(Mob mob) {
        mob.getPersistentData().putBoolean(NBT_FLAG, true);
    }

    /**
     * A Breeze counts as an overlord if it has the flag or if its custom name string equals "Storm
     * Sovereign" exactly. A name-only Breeze gets the bar, the attacks and the death loot, but the
     * tick handler never sets the flag or boosts its attributes.
     */
    public static boolean isOverlord(Mob mob) {
        return mob.getPersistentData().getBoolean(NBT_FLAG)
                || (mob.getCustomName() != null && "Storm Sovereign".equals(mob.getCustomName().getString()));
    }

    /** Create a Breeze Overlord at the given position. */
    public static boolean spawnBreezeOverlord(ServerLevel level, BlockPos pos) {
        // When create returns null, nothing has been added to the level yet and the method reports
        // false.
        var boss = EntityType.BREEZE.create(level);
        if (boss == null) return false;

        boss.setCustomName(Component.literal("Storm Sovereign"));
        boss.setCustomNameVisible(true);
        markAsOverlord(boss);
        // Keeps the boss from despawning when no player is near.
        boss.setPersistenceRequired();

        // Bigger: scale the entity via the scale attribute
        var scale = boss.getAttribute(Attributes.SCALE);
        if (scale != null) scale.setBaseValue(OVERLORD_SCALE);
        // Recomputes the hitbox from the new scale before the entity is placed, so it spawns at
        // its enlarged size.
        boss.refreshDimensions();

        // Boosted HP, damage, armor and knockback resistance
        var hp = boss.getAttribute(Attributes.MAX_HEALTH);
        // The base value is raised before setHealth because setHealth clamps to the current
        // maximum. In the other order the boss would be capped at the vanilla maximum.
        if (hp != null) { hp.setBaseValue(280.0); boss.setHealth(280.0f); }
        var dmg = boss.getAttribute(Attributes.ATTACK_DAMAGE);
        if (dmg != null) dmg.setBaseValue(10.0);
        var armor = boss.getAttribute(Attributes.ARMOR);
        if (armor != null) armor.setBaseValue(8.0);
        var kbr = boss.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        if (kbr != null) kbr.setBaseValue(1.0);

        // Permanent "boss" effects: glow and resistance.
        boss.addEffect(new MobEffectInstance(MobEffects.GLOWING, Integer.MAX_VALUE, 0, true, false, false));
        // Both effects last Integer.MAX_VALUE ticks at amplifier 0, which is Resistance I. They
        // are ambient, with no particles and no HUD icon.
        boss.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, Integer.MAX_VALUE, 0, true, false, false));

        // Centres the boss on the block and lifts it 0.1 above the floor.
        boss.setPos(pos.getX() + 0.5, pos.getY() + 0.1, pos.getZ() + 0.5);

        // If the level refuses the entity, no effects, messages or targeting happen. Aggro runs
        // only once the boss is actually in the level.
        if (!level.addFreshEntity(boss)) return false;
        aggroOnNearestPlayer(boss, level);

        // Cinematic spawn VFX + crash + lightning ring.
        for (int i = 0; i < 12; i++) {
            // Twelve passes of 20 smoke and 30 cloud particles give 240 and 360 particles in
            // total.
            level.sendParticles(ParticleTypes.LARGE_SMOKE,
                    boss.getX(), boss.getY() + 1.0, boss.getZ(),
                    20, 2.5, 1.5, 2.5, 0.05);
            level.sendParticles(ParticleTypes.CLOUD,
                    boss.getX(), boss.getY() + 1.0, boss.getZ(),
                    30, 2.0, 1.5, 2.0, 0.1);
        }
        // 3 lightning bolts in a triangle.
        for (int i = 0; i < 3; i++) {
            // Places bolts at 0°, 120° and 240° on a 6-block circle. For pos (100,64,200): i=0
            // gives x 106, z 200; i=1 gives 100−3=97 and 200+5.196, which truncates to 205; i=2
            // gives 97 and 194.804, which truncates to 194. The int cast truncates toward zero,
            // and the bolts use pos's Y, not ground height.
            double a = (Math.PI * 2.0 / 3.0) * i;
            double r = 6.0;
            BlockPos boltPos = new BlockPos((int) (pos.getX() + Math.cos(a) * r),
                    pos.getY(), (int) (pos.getZ() + Math.sin(a) * r));
            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
            if (bolt != null) {
                bolt.moveTo(boltPos.getX() + 0.5, boltPos.getY(), boltPos.getZ() + 0.5);
                bolt.setVisualOnly(true);
                level.addFreshEntity(bolt);
            }
        }
        // A null player argument means every nearby client hears it. Volume 6 widens how far it
        // carries.
        level.playSound(null, pos, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.HOSTILE, 6.0f, 0.5f);
        level.playSound(null, pos, SoundEvents.BREEZE_INHALE, SoundSource.HOSTILE, 6.0f, 0.6f);

        // Chat message for everyone in the level, title for nearby players.
        for (ServerPlayer p : level.players()) {
            // The chat line goes to every player in this level regardless of distance. Only the
            // title below is limited by range.
            p.displayClientMessage(Component.translatable("echoesoftheworld.msg.breeze_overlord_emerged"), false);
            // Squared distance is compared to 40000, so the title reaches players within 200
            // blocks.
            if (p.distanceToSqr(boss) < 200 * 200) {
                // Sets fade-in 10, stay 50 and fade-out 20 ticks ahead of the title and subtitle
                // text.
                p.connection.send(new ClientboundSetTitlesAnimationPacket(10, 50, 20));
                p.connection.send(new ClientboundSetTitleTextPacket(
                        Component.translatable("echoesoftheworld.msg.breeze_overlord_title")));
                p.connection.send(new ClientboundSetSubtitleTextPacket(
                        Component.translatable("echoesoftheworld.msg.breeze_overlord_sub")));
            }
        }
        return true;
    }

    // ==================================================================================
    // Boss bar maintenance
    // ==================================================================================
    private static ServerBossEvent getOrCreateBossBar(Breeze boss) {
        return BOSS_BARS.computeIfAbsent(boss.getUUID(), id -> {
            Component title = Component.literal("Storm Sovereign")
                    .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD);
            ServerBossEvent ev = new ServerBossEvent(title, BossEvent.BossBarColor.BLUE,
                    BossEvent.BossBarOverlay.PROGRESS);
            ev.setDarkenScreen(true);
            ev.setPlayBossMusic(true);
            ev.setCreateWorldFog(true);
            return ev;
        });
    }

    /**
     * Runs every tick. The phase cutoffs match onBossTick: with 280 max HP, 140 HP gives 0.5,
     * which is already Phase II, and 70 HP gives 0.25, which is already Tempest Mode.
     */
    private static void updateBossBar(Breeze boss, ServerLevel level, float hpRatio) {
        var bar = getOrCreateBossBar(boss);
        bar.setProgress(Math.max(0.0f, Math.min(1.0f, hpRatio)));
        // Adjust color/name by phase so the bar visually escalates.
        if (hpRatio > 0.5f) {
            bar.setColor(BossEvent.BossBarColor.BLUE);
            bar.setOverlay(BossEvent.BossBarOverlay.PROGRESS);
            bar.setName(Component.literal("Storm Sovereign")
                    .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
        } else if (hpRatio > 0.25f) {
            bar.setColor(BossEvent.BossBarColor.PURPLE);
            bar.setOverlay(BossEvent.BossBarOverlay.NOTCHED_6);
            bar.setName(Component.literal("Storm Sovereign — Phase II")
                    .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
        } else {
            bar.setColor(BossEvent.BossBarColor.WHITE);
            bar.setOverlay(BossEvent.BossBarOverlay.NOTCHED_10);
            bar.setName(Component.literal("Storm Sovereign — Tempest Mode")
                    .withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD));
        }
        // Show/hide to nearby players based on range
        AABB aabb = boss.getBoundingBox().inflate(BOSS_BAR_RANGE);
        // Collects only living players inside the inflated box, so dead players never count as
        // nearby.
        var nearby = level.getEntitiesOfClass(ServerPlayer.class, aabb, LivingEntity::isAlive);
        // The UUID set lets the removal pass below test membership without rescanning the entity
        // list.
        Set<UUID> nearbyIds = new HashSet<>();
        for (ServerPlayer p : nearby) {
            nearbyIds.add(p.getUUID());
            if (!bar.getPlayers().contains(p)) bar.addPlayer(p);
        }
        // Iterates over a copy because removePlayer changes the bar's player collection during the
        // loop.
        for (ServerPlayer p : new ArrayList<>(bar.getPlayers())) {
            // Players are dropped when they leave the box, die or disconnect, so the bar shows
            // only for current nearby players.
            if (!nearbyIds.contains(p.getUUID()) || !p.isAlive() || p.hasDisconnected()) {
                bar.removePlayer(p);
            }
        }
    }

    /**
     * Map removal returns the bar only once, so a leave event after death finds nothing and does
     * nothing. Hiding it and clearing the viewers makes clients drop it.
     */
    private static void removeBossBar(UUID id) {
        ServerBossEvent bar = BOSS_BARS.remove(id);
        if (bar != null) {
            bar.setVisible(false);
            bar.removeAllPlayers();
        }
    }

    // ==================================================================================
    // Tick: phases + signature abilities
    // ==================================================================================
    @SubscribeEvent
    public static void onBossTick(EntityTickEvent.Post event) {
        // The event fires for every ticking entity, so the cheapest checks come first.
        if (!(event.getEntity() instanceof Breeze boss)) return;
        // Client-side copies of the Breeze are skipped, and all scheduling is server-only.
        if (!(boss.level() instanceof ServerLevel level)) return;
        // Checked after the cheap type and side tests since it reads persistent data every tick. A dead
        // boss still ticks through its death animation; it must not bring its bar or attacks back.
        if (!isOverlord(boss) || !boss.isAlive()) return;
        // Persistent across server reloads.
        boss.setPersistenceRequired();

        // All cooldowns compare against this game-time counter, not the time of day.
        long t = level.getGameTime();
        float hpRatio = boss.getHealth() / boss.getMaxHealth();
        updateBossBar(boss, level, hpRatio);

        // ---- Wind trail particles ----
        if (t % 5 == 0) {
            level.sendParticles(ParticleTypes.CLOUD,
                    boss.getX(), boss.getY() + 1.0, boss.getZ(),
                    8, 2.0, 1.5, 2.0, 0.05);
        }

        // ---- Phase-based signature abilities ----
        // Phase I (>50%): lightning every 120 ticks, no tornadoes.
        // Phase II (25-50%): lightning every 80 ticks, one tornado every 240 ticks.
        // Phase III (<=25%): lightning every 50 ticks, two tornadoes every 200 ticks + speed buff.
        long nextLightning = boss.getPersistentData().getLong(NBT_NEXT_LIGHTNING);
        long nextTornado = boss.getPersistentData().getLong(NBT_NEXT_TORNADO);

        long lightningCooldown;
        long tornadoCooldown;
        int tornadoesPerCycle;
        if (hpRatio > 0.5f) {
            lightningCooldown = 120;
            tornadoCooldown = Long.MAX_VALUE;
            tornadoesPerCycle = 0;
        } else if (hpRatio > 0.25f) {
            lightningCooldown = 80;
            tornadoCooldown = 240;
            tornadoesPerCycle = 1;
        } else {
            lightningCooldown = 50;
            tornadoCooldown = 200;
            tornadoesPerCycle = 2;
        }

        // Lightning bolt: hit the nearest non-creative non-spectator player within 50 blocks.
        if (t >= nextLightning) {
            var target = pickNearestPlayer(level, boss, 50.0);
            if (target != null) {
                // A real, damaging bolt lands at the target's feet.
                strikeLightningOn(level, target.position().x(),
                        target.position().y(), target.position().z());
                level.playSound(null, boss.blockPosition(), SoundEvents.BREEZE_CHARGE, SoundSource.HOSTILE, 2.0f, 1.0f);
            }
            boss.getPersistentData().putLong(NBT_NEXT_LIGHTNING, t + lightningCooldown);
        }

        // Tornadoes: spawn mini-tornadoes near random players within 60 blocks.
        if (tornadoesPerCycle > 0 && t >= nextTornado) {
            // Each tornado draws its own random target, so both Phase III tornadoes can land near
            // the same player. Each tornado is placed 6 blocks from its target at a random angle.
            for (int i = 0; i < tornadoesPerCycle; i++) {
                var target = pickRandomNearbyPlayer(level, boss, 60.0);
                if (target != null) {
                    var angle = level.random.nextDouble() * Math.PI * 2;
                    double offX = target.getX() + Math.cos(angle) * 6.0;
                    double offZ = target.getZ() + Math.sin(angle) * 6.0;
                    EchoTornadoesHandler.spawnMiniTornadoAt(level, offX, offZ, target);
                }
            }
            // The burst sound and the reschedule happen even when no target was found.
            level.playSound(null, boss.blockPosition(),
                    SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), SoundSource.HOSTILE, 4.0f, 0.7f);
            boss.getPersistentData().putLong(NBT_NEXT_TORNADO, t + tornadoCooldown);
        }

        // ---- Phase III speed/jump buff (refresh every 100 ticks while low HP) ----
        if (hpRatio <= 0.25f && t % 100 == 0) {
            boss.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 200, 1, true, false, false));
            boss.addEffect(new MobEffectInstance(MobEffects.JUMP, 200, 2, true, false, false));
        }
    }

    /**
     * Starting bestSq at range² admits only players strictly inside the range. On a tie the
     * earlier-listed player is kept, and null means no eligible player.
     */
    private static ServerPlayer pickNearestPlayer(ServerLevel level, Mob boss, double range) {
        ServerPlayer best = null;
        double bestSq = range * range;
        for (ServerPlayer p : level.players()) {
            if (!p.isAlive() || p.isCreative() || p.isSpectator()) continue;
            double d2 = p.distanceToSqr(boss);
            if (d2 < bestSq) { bestSq = d2; best = p; }
        }
        return best;
    }

    /**
     * Here the range test is inclusive. Every eligible player in range has an equal chance of
     * being picked.
     */
    private static ServerPlayer pickRandomNearbyPlayer(ServerLevel level, Mob boss, double range) {
        List<ServerPlayer> bag = new ArrayList<>();
        double rangeSq = range * range;
        for (ServerPlayer p : level.players()) {
            if (!p.isAlive() || p.isCreative() || p.isSpectator()) continue;
            if (p.distanceToSqr(boss) <= rangeSq) bag.add(p);
        }
        if (bag.isEmpty()) return null;
        return bag.get(level.random.nextInt(bag.size()));
    }

    private static void strikeLightningOn(ServerLevel level, double x, double y, double z) {
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt == null) return;
        bolt.moveTo(x, y, z);
        // Not visual-only, so this bolt deals damage, unlike the spawn and death rings.
        bolt.setVisualOnly(false);
        level.addFreshEntity(bolt);
    }

    // ==================================================================================
    // Cleanup boss bars on entity removal / death
    // ==================================================================================
    @SubscribeEvent
    public static void onBossLeave(EntityLeaveLevelEvent event) {
        Entity e = event.getEntity();
        // Also runs when the boss unloads with its chunk. The bar is recreated on its next tick if
        // it loads again.
        if (e instanceof Breeze b && isOverlord(b)) removeBossBar(b.getUUID());
    }

    @SubscribeEvent
    public static void onBossDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Breeze boss)) return;
        if (!(boss.level() instanceof ServerLevel level)) return;
        if (!isOverlord(boss)) return;

        // The bar is removed before the finale so viewers lose it at the moment of death.
        removeBossBar(boss.getUUID());

        // Big death crash + visual lightning ring.
        BlockPos p = boss.blockPosition();
        level.sendParticles(ParticleTypes.CLOUD, p.getX() + 0.5, p.getY() + 1, p.getZ() + 0.5, 120, 4.0, 2.0, 4.0, 0.3);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, p.getX() + 0.5, p.getY() + 1, p.getZ() + 0.5, 80, 3.5, 2.0, 3.5, 0.2);
        for (int i = 0; i < 4; i++) {
            // Four visual bolts at 90° steps on a 5-block circle. These coordinates are not cast
            // to block positions, so the bolts land on the unrounded points.
            double a = (Math.PI / 2.0) * i;
            double r = 5.0;
            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
            if (bolt != null) {
                bolt.moveTo(p.getX() + Math.cos(a) * r, p.getY(), p.getZ() + Math.sin(a) * r);
                bolt.setVisualOnly(true);
                level.addFreshEntity(bolt);
            }
        }
        level.playSound(null, p, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.HOSTILE, 8.0f, 0.6f);

        // ---- Drop table ----
        boss.spawnAtLocation(new ItemStack(Items.BREEZE_ROD, 2 + level.random.nextInt(3)), 0.0f);
        // nextInt(n) returns 0 to n−1, so the drops are 2–4 Breeze Rods, 12–19 Wind Charges, 2–4
        // Echo Cores, 12–19 Echo Shards, 1 Echo Heart and 1–2 Diamond Blocks. All of them spawn at
        // the boss's feet.
        boss.spawnAtLocation(new ItemStack(Items.WIND_CHARGE, 12 + level.random.nextInt(8)), 0.0f);
        boss.spawnAtLocation(new ItemStack(EchoesoftheWorld.ECHO_CORE.get(), 2 + level.random.nextInt(3)), 0.0f);
        boss.spawnAtLocation(new ItemStack(EchoesoftheWorld.ECHO_SHARD.get(), 12 + level.random.nextInt(8)), 0.0f);
        boss.spawnAtLocation(new ItemStack(EchoesoftheWorld.ECHO_HEART.get(), 1), 0.0f);
        boss.spawnAtLocation(new ItemStack(Items.DIAMOND_BLOCK, 1 + level.random.nextInt(2)), 0.0f);

        // Personal congratulations for the killer.
        if (event.getSource().getEntity() instanceof ServerPlayer killer) {
            // Sent only when the damage source's causing entity is a server player. A kill by a
            // projectile counts for the player who shot it.
            killer.sendSystemMessage(Component.translatable(
                    "echoesoftheworld.msg.breeze_overlord_slain", killer.getName().getString()));
        }
    }

    /** Force the Breeze Overlord to immediately aggro on the nearest player within 30 blocks. */
    public static void aggroOnNearestPlayer(Breeze boss, ServerLevel level) {
        // The 30-block reach is shorter than the lightning's 50 and skips creative, spectator and
        // dead players. With no one eligible the boss keeps its vanilla targeting.
        ServerPlayer target = pickNearestPlayer(level, boss, 30.0);
        if (target != null) boss.setTarget(target);
    }
}
