package com.norrenor.echoes.gameplay;

import com.norrenor.echoes.EchoesoftheWorld;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.MobSplitEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * "Magma Overlord" — Boss Nether du monde Echoes.
 *
 * Implémentation : MagmaCube custom avec :
 *  - taille 8
 *  - HP boostés à 220, dégâts d'attaque à 12
 *  - PersistenceRequired (ne despawn jamais)
 *  - Résistance au feu et Glowing permanents
 *  - Phase II (HP ≤ 50%) : AoE feu qui embrase les joueurs proches
 *  - Phase III (HP ≤ 25%) : pluie de blocs de magma autour du boss
 *  - Drop du boss : 8-15 Magma Cream + 2-4 Echo Cores + 12-19 Echo Shards + 1 Echo Heart + 1-2 Netherite Scrap
 *  - Annonce à tous les joueurs du niveau au spawn, Title pour les joueurs proches
 */
@EventBusSubscriber(modid = "echoesoftheworld")
public final class MagmaOverlordHandler {
    /**
     * Persistent-data key for the Overlord flag. It lives in the entity's saved data, so a spawned
     * boss keeps its identity across reloads.
     */
    private static final String NBT_FLAG = "echoesoftheworld:magma_overlord";
    private static final double BOSS_BAR_RANGE = 80.0D;
    private static final int OVERLORD_SIZE = 8;

    /** Boss bars actives par UUID du boss → utilisées pour montrer la barre uniquement
     *  aux joueurs proches du Magma Overlord. Nettoyées à sa mort ou quand il quitte le monde. */
    private static final Map<UUID, ServerBossEvent> BOSS_BARS = new ConcurrentHashMap<>();

    private MagmaOverlordHandler() {
    }

    /** Marque le MagmaCube comme "Overlord" via NBT persistant. */
    public static void markAsOverlord(Mob mob) {
        mob.getPersistentData().putBoolean(NBT_FLAG, true);
    }

    public static boolean isOverlord(Mob mob) {
        // Either the flag or an exact "Magma Overlord" custom name counts. Renaming any magma cube
        // to that name therefore turns it into a boss: ticks, boss bar, drops and split blocking
        // all apply.
        return mob.getPersistentData().getBoolean(NBT_FLAG)
                || (mob.getCustomName() != null && "Magma Overlord".equals(mob.getCustomName().getString()));
    }

    /**
     * Spawn un Magma Overlord à la position donnée. Annonce à tous les joueurs du niveau.
     * Renvoie false si l'entité n'a pas pu être créée ou ajoutée au monde.
     */
    public static boolean spawnMagmaOverlord(ServerLevel level, BlockPos pos) {
        MagmaCube boss = EntityType.MAGMA_CUBE.create(level);
        if (boss == null) return false;

        // The true argument resets health to the size default, which is why max health is set
        // afterwards.
        boss.setSize(OVERLORD_SIZE, true);
        boss.setCustomName(Component.literal("Magma Overlord"));
        boss.setCustomNameVisible(true);
        markAsOverlord(boss);
        boss.setPersistenceRequired();

        // HP boostés
        var hp = boss.getAttribute(Attributes.MAX_HEALTH);
        // Health is set after the attribute so the boss starts full at 220 rather than at the
        // size-based default.
        if (hp != null) {
            hp.setBaseValue(220.0D);
            boss.setHealth(220.0F);
        }
        // Bonus dégâts
        var dmg = boss.getAttribute(Attributes.ATTACK_DAMAGE);
        if (dmg != null) dmg.setBaseValue(12.0D);

        // Effets de base permanents
        boss.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.FIRE_RESISTANCE,
                Integer.MAX_VALUE, 0, true, false, false));
        // Integer.MAX_VALUE duration keeps the effect for the whole fight. It is ambient, with no
        // particles and no icon.
        boss.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.GLOWING,
                Integer.MAX_VALUE, 0, true, false, false));

        // Centred on the block and lifted 0.1 so the large hitbox does not start inside the floor.
        boss.setPos(pos.getX() + 0.5D, pos.getY() + 0.1D, pos.getZ() + 0.5D);
        // If the level refuses the entity, nothing is announced and no effects play. Callers get
        // false.
        if (!level.addFreshEntity(boss)) return false;

        // FX dramatiques au spawn
        for (int i = 0; i < 12; i++) {
            level.sendParticles(ParticleTypes.LAVA, boss.getX(), boss.getY() + 1.0D, boss.getZ(),
                    20, 2.5D, 1.5D, 2.5D, 0.05D);
            level.sendParticles(ParticleTypes.FLAME, boss.getX(), boss.getY() + 1.0D, boss.getZ(),
                    30, 2.0D, 1.5D, 2.0D, 0.1D);
        }
        level.playSound(null, pos, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 6.0F, 0.5F);
        level.playSound(null, pos, SoundEvents.MAGMA_CUBE_SQUISH, SoundSource.HOSTILE, 6.0F, 0.4F);

        // Annonce à tous les joueurs du niveau, Title pour ceux à moins de 200 blocs
        for (ServerPlayer p : level.players()) {
            p.displayClientMessage(Component.translatable("echoesoftheworld.msg.magma_overlord_emerged"), false);
            // Squared comparison avoids a square root: 200 blocks gives 40000. Only these players
            // get the title, while everyone in the level gets the chat line.
            if (p.distanceToSqr(boss) < 200.0D * 200.0D) {
                // Fade in 10, stay 50, fade out 20 ticks, about 4 seconds in all. It must be sent
                // before the text packets so the timing applies to them.
                p.connection.send(new net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket(10, 50, 20));
                p.connection.send(new net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket(
                        Component.translatable("echoesoftheworld.msg.magma_overlord_title")));
                p.connection.send(new net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket(
                        Component.translatable("echoesoftheworld.msg.magma_overlord_sub")));
            }
        }
        return true;
    }

    /**
     * Crée ou renvoie la boss bar associée au boss (cache).
     */
    private static ServerBossEvent getOrCreateBossBar(MagmaCube boss) {
        // One bar per boss UUID. computeIfAbsent gives a single instance even if two handlers race
        // on the concurrent map.
        return BOSS_BARS.computeIfAbsent(boss.getUUID(), id -> {
            Component title = Component.literal("Magma Overlord").withStyle(
                    net.minecraft.ChatFormatting.GOLD, net.minecraft.ChatFormatting.BOLD);
            ServerBossEvent ev = new ServerBossEvent(title, BossEvent.BossBarColor.YELLOW,
                    BossEvent.BossBarOverlay.PROGRESS);
            ev.setDarkenScreen(false);
            ev.setPlayBossMusic(true);
            ev.setCreateWorldFog(false);
            return ev;
        });
    }

    /**
     * Synchronise la boss bar au HP du boss + ajoute/retire les joueurs proches.
     * Ajoute un joueur à la boss bar quand il entre dans BOSS_BAR_RANGE,
     * le retire quand il sort.
     */
    private static void updateBossBar(MagmaCube boss, ServerLevel level, float hpRatio) {
        ServerBossEvent bar = getOrCreateBossBar(boss);

        // HP visible
        bar.setProgress(Math.max(0.0F, Math.min(1.0F, hpRatio)));

        // Phase indicator via couleur et titre
        if (hpRatio > 0.5F) {
            bar.setColor(BossEvent.BossBarColor.YELLOW);
            bar.setOverlay(BossEvent.BossBarOverlay.PROGRESS);
            bar.setName(Component.literal("Magma Overlord").withStyle(
                    net.minecraft.ChatFormatting.GOLD, net.minecraft.ChatFormatting.BOLD));
        } else if (hpRatio > 0.25F) {
            bar.setColor(BossEvent.BossBarColor.RED);
            bar.setOverlay(BossEvent.BossBarOverlay.NOTCHED_6);
            bar.setName(Component.literal("Magma Overlord — Phase II").withStyle(
                    net.minecraft.ChatFormatting.RED, net.minecraft.ChatFormatting.BOLD));
        } else {
            bar.setColor(BossEvent.BossBarColor.RED);
            bar.setOverlay(BossEvent.BossBarOverlay.NOTCHED_10);
            bar.setName(Component.literal("Magma Overlord — Fureur").withStyle(
                    net.minecraft.ChatFormatting.DARK_RED, net.minecraft.ChatFormatting.BOLD));
        }

        // Sync le set de joueurs visibles
        AABB aabb = boss.getBoundingBox().inflate(BOSS_BAR_RANGE);
        // Only living players inside the boss box grown by 80 blocks on every side are added.
        // Because this is a box, corners reach farther than 80.
        List<ServerPlayer> nearby = level.getEntitiesOfClass(ServerPlayer.class, aabb, LivingEntity::isAlive);
        Set<UUID> nearbyIds = new HashSet<>();
        for (ServerPlayer p : nearby) {
            nearbyIds.add(p.getUUID());
            if (!bar.getPlayers().contains(p)) bar.addPlayer(p);
        }
        // Retire ceux qui ne sont plus dans le range
        for (ServerPlayer p : new ArrayList<>(bar.getPlayers())) {
            if (!nearbyIds.contains(p.getUUID()) || !p.isAlive() || p.hasDisconnected()) {
                bar.removePlayer(p);
            }
        }
    }

    private static void removeBossBar(UUID id) {
        // Removing from the map first means a later tick would create a fresh bar instead of
        // reusing this hidden one.
        ServerBossEvent bar = BOSS_BARS.remove(id);
        if (bar != null) {
            bar.setVisible(false);
            bar.removeAllPlayers();
        }
    }

    @SubscribeEvent
    public static void onBossTick(EntityTickEvent.Post event) {
        // Runs for every entity tick, so the cheap type and side checks come before the NBT lookup
        // in isOverlord.
        if (!(event.getEntity() instanceof MagmaCube boss)) return;
        if (!(boss.level() instanceof ServerLevel level)) return;
        // A dead boss still ticks through its death animation; it must not bring its bar or attacks back.
        if (!isOverlord(boss) || !boss.isAlive()) return;

        // Reapplied every tick so a name-only Overlord, which missed the spawn path, also never
        // despawns.
        boss.setPersistenceRequired();
        long t = level.getGameTime();

        // HP ratio = détermine la phase
        float hpRatio = boss.getHealth() / boss.getMaxHealth();

        // Mise à jour boss bar (toutes les ticks pour smooth HP updates)
        updateBossBar(boss, level, hpRatio);

        // Toutes les 8 ticks : particules feu
        if (t % 8L == 0L) {
            level.sendParticles(ParticleTypes.FLAME,
                    boss.getX(), boss.getY() + 1.0D, boss.getZ(),
                    8, 1.6D, 0.8D, 1.6D, 0.05D);
        }

        // Phase II (≤ 50% HP) : AoE feu autour = embrase joueurs proches
        if (hpRatio <= 0.5F && t % 60L == 0L) {
            List<ServerPlayer> players = level.getEntitiesOfClass(ServerPlayer.class,
                    boss.getBoundingBox().inflate(6.0D));
            for (ServerPlayer p : players) {
                p.setRemainingFireTicks(80);
                p.hurt(level.damageSources().onFire(), 3.0F);
            }
        }

        // Phase III (≤ 25% HP) : pluie de débris magma toutes les 5s
        if (hpRatio <= 0.25F && t % 100L == 0L) {
            for (int i = 0; i < 6; i++) {
                double angle = level.random.nextDouble() * Math.PI * 2.0D;
                double r = 4.0D + level.random.nextDouble() * 5.0D;
                // The int cast truncates toward zero, so negative coordinates shift by up to one
                // block. This only affects where a block falls.
                int x = (int) (boss.getX() + Math.cos(angle) * r);
                int z = (int) (boss.getZ() + Math.sin(angle) * r);
                int y = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                net.minecraft.world.entity.item.FallingBlockEntity fbe =
                        net.minecraft.world.entity.item.FallingBlockEntity.fall(level,
                                new BlockPos(x, y + 8, z),
                                net.minecraft.world.level.block.Blocks.MAGMA_BLOCK.defaultBlockState());
                // At most 4 damage at 2 per fallen block. The block drops no item if it cannot be
                // placed.
                fbe.setHurtsEntities(2.0F, 4);
                fbe.dropItem = false;
                fbe.setDeltaMovement(0, -0.4D, 0);
            }
        }
    }

    /**
     * Retire la boss bar quand le boss quitte le monde (despawn, chunk
     * unload, changement de dimension).
     */
    @SubscribeEvent
    public static void onBossLeave(EntityLeaveLevelEvent event) {
        Entity e = event.getEntity();
        // Fires on unload and dimension change too, not only on death. The bar is rebuilt on the
        // next tick if the boss comes back.
        if (e instanceof MagmaCube mc && isOverlord(mc)) {
            removeBossBar(mc.getUUID());
        }
    }

    /** Bloque le split naturel du magma cube en MagmaCube classique pour le boss. */
    @SubscribeEvent
    public static void onBossSplit(MobSplitEvent event) {
        // Cancelling means the boss leaves no small cubes behind when it dies.
        if (event.getParent() instanceof MagmaCube mc && isOverlord(mc)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onBossDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof MagmaCube boss)) return;
        if (!(boss.level() instanceof ServerLevel level)) return;
        // Server-only, so drops and effects happen once rather than on each side.
        if (!isOverlord(boss)) return;

        // Détache la boss bar
        removeBossBar(boss.getUUID());

        BlockPos p = boss.blockPosition();
        // FX death : explosion lave massive
        level.sendParticles(ParticleTypes.LAVA, p.getX() + 0.5D, p.getY() + 1, p.getZ() + 0.5D, 80, 4.0D, 2.0D, 4.0D, 0.2D);
        level.sendParticles(ParticleTypes.FLAME, p.getX() + 0.5D, p.getY() + 1, p.getZ() + 0.5D, 100, 3.5D, 2.0D, 3.5D, 0.3D);
        level.playSound(null, p, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 6.0F, 0.4F);

        // Drops massifs (l'EntityType est magma_cube, on attache nos items custom)
        boss.spawnAtLocation(new ItemStack(Items.MAGMA_CREAM, 8 + level.random.nextInt(8)), 0.0F);
        boss.spawnAtLocation(new ItemStack(EchoesoftheWorld.ECHO_CORE.get(), 2 + level.random.nextInt(3)), 0.0F);
        boss.spawnAtLocation(new ItemStack(EchoesoftheWorld.ECHO_SHARD.get(), 12 + level.random.nextInt(8)), 0.0F);
        boss.spawnAtLocation(new ItemStack(EchoesoftheWorld.ECHO_HEART.get(), 1), 0.0F);
        boss.spawnAtLocation(new ItemStack(Items.NETHERITE_SCRAP, 1 + level.random.nextInt(2)), 0.0F);

        // Annonce dramatique au killer
        if (event.getSource().getEntity() instanceof ServerPlayer killer) {
            killer.sendSystemMessage(Component.translatable(
                    "echoesoftheworld.msg.magma_overlord_slain", killer.getName().getString()));
        }
    }

    /** Indique si l'entité est un Overlord dont le split doit être empêché. */
    public static boolean preventOverlordSplit(LivingEntity entity) {
        // Same check as onBossSplit, usable from code that holds a LivingEntity.
        return entity instanceof MagmaCube mc && isOverlord(mc);
    }
}
