/*
 * Runs a timed world event from the overworld's tick. onLevelTick either advances a running event,
 * ending it at its stored end tick, or once per in-game day rolls a per-mille chance to start one;
 * the active flag, end tick and last roll day live in WorldEchoSavedData. While the event runs,
 * tickActiveArk spreads its work over tick multiples (client sync, animal damage, visual
 * lightning, particles, thunder), and onMobChangeTarget cancels player targeting by zombies,
 * skeletons, creepers and spiders. activateArk and deactivateArk change the saved state and
 * announce the change to every online player. The other public methods are read-only queries over
 * the same active state.
 */
package com.norrenor.echoes.gameplay.mysticalark;

import com.norrenor.echoes.Config;
import com.norrenor.echoes.data.WorldEchoSavedData;
import com.norrenor.echoes.gameplay.EchoSpawnGate;
import com.norrenor.echoes.network.MysticalArkPayload;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Runs the "Mystical Ark" event: a rare, dangerous-for-movement fantasy mode.
 *
 * <h3>Activation</h3>
 * Once per in-game day (at level time ≡ 400 mod 24000) after the configured minimum day, there is a configurable
 * chance (per-mille) to activate the event. The event lasts a fixed number of ticks and is announced with
 * a title + subtitle + portal and thunder sounds.
 *
 * <h3>Effects while active</h3>
 * <ul>
 *   <li>Zombies, skeletons, creepers and spiders are prevented from targeting the player
 *       (via {@link LivingChangeTargetEvent}).</li>
 *   <li>Passive animals hurt the player if they are within a few blocks.</li>
 *   <li>Magical visual sky event (periodic portal swirls).</li>
 *   <li>Rare phantom lightning bolts around players (visual only).</li>
 * </ul>
 *
 * <p>The integration point for a future "alignment inversion" is {@link #shouldInvertAlignment(ServerLevel)} — other
 * systems can consult it.
 */
@EventBusSubscriber(modid = "echoesoftheworld")
public final class MysticalArkHandler {

    /** cooldown for the "passive animals attack" counter, stored per player UUID. */
    private static final long PASSIVE_ATTACK_COOLDOWN = 30; // ticks
    /**
     * Game tick of each player's last animal hit, keyed by UUID and compared against level game
     * time. In this class entries are only overwritten, never removed.
     */
    private static final Map<UUID, Long> lastPassiveHit = new ConcurrentHashMap<>();

    private MysticalArkHandler() {
    }

    /**
     * Both the config switch and the saved flag must be on. Turning the config off also stops
     * onLevelTick, so a stored event is neither run nor ended until the switch is turned back on.
     */
    public static boolean isActive(ServerLevel level) {
        if (!Config.MYSTICAL_ARK_ENABLED.getAsBoolean()) return false;
        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        return data.isMysticalArkActive();
    }

    /** Public hook for gameplay systems that want to ask "are things backwards today?". */
    public static boolean shouldInvertAlignment(ServerLevel level) {
        return isActive(level);
    }

    // ---------- roll / activation ----------

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!Config.MYSTICAL_ARK_ENABLED.getAsBoolean()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Only the overworld drives the event.
        if (!level.dimension().equals(Level.OVERWORLD)) return;
        if (level.getServer() == null) return;
        long t = level.getGameTime();
        WorldEchoSavedData data = WorldEchoSavedData.get(level);

        if (data.isMysticalArkActive()) {
            // The end is checked before ticking, so the end tick itself runs deactivateArk and not
            // another active tick.
            if (t >= data.mysticalArkEndTick()) {
                deactivateArk(level, data);
            } else {
                tickActiveArk(level, data, t);
            }
            // No new roll can happen while an event runs.
            return;
        }

        // Roll at most once per in-game day, 400 ticks into the day.
        long currentDay = t / EchoSpawnGate.DAY_TICKS;
        long minDays = Config.MYSTICAL_ARK_MIN_GAME_DAYS.getAsInt();
        if (currentDay < minDays) return;
        if (data.lastMysticalArkAttemptDay() == currentDay) return;
        if (t % EchoSpawnGate.DAY_TICKS != 400) return;
        // The day is recorded before the chance, zero-chance and empty-player checks, so a failed
        // or skipped roll still uses up that day.
        data.setLastMysticalArkAttemptDay(currentDay);
        int chance = Config.MYSTICAL_ARK_CHANCE_PER_DAY.getAsInt();
        if (chance <= 0) return;
        // The chance is per mille: with 25, a draw of nextDouble()*1000 below 25 succeeds, giving
        // 2.5% per day; 1000 or more always activates.
        if (level.random.nextDouble() * 1000.0 >= chance) return;
        // An empty overworld blocks activation, but the day is already spent.
        if (level.players().isEmpty()) return;
        activateArk(level, data, t);
    }

    /**
     * Each effect fires on an exact multiple of game time: 100, 20, 160, 40 and 600 ticks are 5 s,
     * 1 s, 8 s, 2 s and 30 s at 20 ticks per second.
     */
    private static void tickActiveArk(ServerLevel level, WorldEchoSavedData data, long now) {
        // Broadcast sync every 5 s.
        if (now % 100 == 0) {
            // Remaining ticks, clamped at 0, resync clients with the server's end tick.
            int remaining = (int) Math.max(0, data.mysticalArkEndTick() - now);
            for (ServerPlayer p : level.players()) {
                PacketDistributor.sendToPlayer(p, new MysticalArkPayload(true, remaining));
            }
        }
        if (now % 20 == 0) {
            applyPassiveAggression(level, now);
        }
        if (now % 160 == 0) {
            // Rare phantom lightning strike
            for (ServerPlayer p : level.players()) {
                // Gives one chance in three per player every 160 ticks.
                if (level.random.nextInt(3) == 0) {
                    spawnPhantomLightning(level, p);
                }
            }
        }
        // Sky portal swirl particles, near every player, every 2 s
        if (now % 40 == 0) {
            for (ServerPlayer p : level.players()) {
                // Sent only to that player, 16 blocks above them, with the force flag set.
                level.sendParticles(p, ParticleTypes.PORTAL,
                        true, p.getX(), p.getY() + 16, p.getZ(), 20, 6, 4, 6, 0.05);
            }
        }
        // Distant thunder every 30 s
        if (now % 600 == 0) {
            for (ServerPlayer p : level.players()) {
                // Played 30 blocks above each player at volume 4; the null source player means the
                // player also hears it.
                level.playSound(null, p.getX(), p.getY() + 30, p.getZ(),
                        SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.WEATHER,
                        4.0F, 0.4F);
            }
        }
    }

    /** Animals near the player hurt them, at most once per cooldown. */
    private static void applyPassiveAggression(ServerLevel level, long now) {
        int dmg = Config.MYSTICAL_ARK_HOSTILE_PASSIVE_DAMAGE.getAsInt();
        // Zero or negative configured damage turns this off.
        if (dmg <= 0) return;
        for (ServerPlayer p : level.players()) {
            if (p.isCreative() || p.isSpectator()) continue;
            UUID id = p.getUUID();
            Long last = lastPassiveHit.get(id);
            // The 30-tick cooldown is checked on a 20-tick cadence, so a player hit at tick 1000
            // is skipped at 1020 and can be hit again at 1040.
            if (last != null && now - last < PASSIVE_ATTACK_COOLDOWN) continue;
            // The player's block grown by 3 on every side gives a 7×7×7 box.
            AABB box = new AABB(p.blockPosition()).inflate(3.0);
            for (LivingEntity le : level.getEntitiesOfClass(LivingEntity.class, box)) {
                if (le == p) continue;
                if (!(le instanceof Animal)) continue;
                // skip animals that are also hostile.
                if (le instanceof Enemy) continue;
                // The damage is credited to the animal as a mob attack.
                p.hurt(level.damageSources().mobAttack(le), dmg);
                level.sendParticles(ParticleTypes.ANGRY_VILLAGER,
                        le.getX(), le.getY() + le.getBbHeight() + 0.5, le.getZ(), 4, 0.3, 0.3, 0.3, 0.0);
                level.playSound(null, le.blockPosition(), SoundEvents.GENERIC_HURT,
                        SoundSource.HOSTILE, 1.0F, 0.7F);
                lastPassiveHit.put(id, now);
                // At most one animal hurts each player per pass, and the cooldown is stamped only
                // when a hit landed.
                break;
            }
        }
    }

    /**
     * Picks a random direction and a distance of 30 to 60 blocks, then drops a visual-only bolt on
     * the highest motion-blocking non-leaf block in that column.
     */
    private static void spawnPhantomLightning(ServerLevel level, ServerPlayer near) {
        double angle = level.random.nextDouble() * Math.PI * 2;
        double dist = 30 + level.random.nextDouble() * 30;
        int x = (int) (near.getX() + Math.cos(angle) * dist);
        int z = (int) (near.getZ() + Math.sin(angle) * dist);
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        // create may return null, so the bolt is added only when one was made.
        if (bolt != null) {
            bolt.moveTo(x + 0.5, y, z + 0.5);
            bolt.setVisualOnly(true);
            level.addFreshEntity(bolt);
        }
    }

    // ---------- AI inversion ----------

    @SubscribeEvent
    public static void onMobChangeTarget(LivingChangeTargetEvent event) {
        // Runs for every living entity's target change, but only changes targets that are players
        // while the event is active.
        if (!(event.getNewAboutToBeSetTarget() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        if (!isActive(level)) return;
        LivingEntity mob = event.getEntity();
        // hostile mobs → clear target.
        if (mob instanceof Zombie
                || mob instanceof AbstractSkeleton
                || mob instanceof Creeper
                || mob instanceof Spider) {
            // Clearing the new target cancels this change, and setTarget(null) drops any target
            // the mob already held; the nested event it may raise has no player target and exits
            // at the first check.
            event.setNewAboutToBeSetTarget(null);
            if (mob instanceof Mob m) m.setTarget(null);
        }
    }

    // ---------- announcements ----------

    public static boolean activateArk(ServerLevel level, WorldEchoSavedData data, long now) {
        // Returns false without announcing if an event is already running, so callers can tell
        // whether this call started it.
        if (data.isMysticalArkActive()) return false;
        long duration = Config.MYSTICAL_ARK_DURATION_TICKS.getAsInt();
        // The state is saved before any announcement goes out.
        data.startMysticalArk(now, duration);
        Component title = Component.translatable("echoesoftheworld.msg.mystical_ark_awaken_title");
        Component sub = Component.translatable("echoesoftheworld.msg.mystical_ark_awaken_sub");
        Component chat = Component.translatable("echoesoftheworld.msg.mystical_ark_awaken_chat");
        // Loops over the whole server player list, so players in other dimensions also get the
        // chat, title and payload.
        for (ServerPlayer p : level.getServer().getPlayerList().getPlayers()) {
            p.sendSystemMessage(chat);
            // Title timing in ticks: 15 fade-in, 100 stay, 25 fade-out, sent before the text
            // packets.
            p.connection.send(new ClientboundSetTitlesAnimationPacket(15, 100, 25));
            p.connection.send(new ClientboundSetTitleTextPacket(title));
            p.connection.send(new ClientboundSetSubtitleTextPacket(sub));
            // Sounds and bolts go to each player's own dimension.
            p.serverLevel().playSound(null, p.blockPosition(), SoundEvents.PORTAL_TRIGGER, SoundSource.AMBIENT, 4.0F, 0.5F);
            p.serverLevel().playSound(null, p.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER,
                    SoundSource.WEATHER, 6.0F, 0.3F);
            // a couple of lightning strikes as a dramatic opener
            for (int i = 0; i < 3; i++) spawnPhantomLightning(p.serverLevel(), p);
            // The full duration is sent at the start; tickActiveArk's 100-tick sync later
            // refreshes it.
            PacketDistributor.sendToPlayer(p, new MysticalArkPayload(true, (int) duration));
        }
        return true;
    }

    public static void deactivateArk(ServerLevel level, WorldEchoSavedData data) {
        // Clears the saved state first, then sends every online player a shorter title (10/60/20
        // ticks) and a payload with active set to false and 0 remaining.
        data.endMysticalArk();
        Component title = Component.translatable("echoesoftheworld.msg.mystical_ark_end_title");
        Component sub = Component.translatable("echoesoftheworld.msg.mystical_ark_end_sub");
        Component chat = Component.translatable("echoesoftheworld.msg.mystical_ark_end_chat");
        for (ServerPlayer p : level.getServer().getPlayerList().getPlayers()) {
            p.sendSystemMessage(chat);
            p.connection.send(new ClientboundSetTitlesAnimationPacket(10, 60, 20));
            p.connection.send(new ClientboundSetTitleTextPacket(title));
            p.connection.send(new ClientboundSetSubtitleTextPacket(sub));
            p.serverLevel().playSound(null, p.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.AMBIENT, 2.0F, 1.2F);
            PacketDistributor.sendToPlayer(p, new MysticalArkPayload(false, 0));
        }
    }

    /**
     * Gives the same answer as isActive, through shouldInvertAlignment.
     */
    public static boolean isInverted(ServerLevel level) {
        return shouldInvertAlignment(level);
    }

    /**
     * True for the whole active period, matching the target-clearing in onMobChangeTarget.
     */
    public static boolean shouldHostilesIgnorePlayer(ServerLevel level) {
        return isActive(level);
    }

    public static boolean isVillagerLike(LivingEntity le) {
        return le instanceof Villager;
    }

    public static boolean isPlayer(LivingEntity le) {
        return le instanceof Player;
    }
}
