/*
 * Turns player and mob activity on the server into lasting corruption and harmony scores,
 * per-chunk memories and the events that grow from them, and registers the /echoes command tree.
 * Game events such as breaking, placing, attacking, targeting, villager use and deaths write into
 * the level's WorldEchoSavedData. They take their amounts from Config and ask MysticalArkHandler
 * whether harmony and corruption should swap. A throttled per-player tick reads those stats back
 * to apply potion effects, pay trade rewards, spawn echo mobs and summon the Echo Overlord warden,
 * with automatic summons spaced EchoSpawnGate.DAY_TICKS apart per dimension. Four static maps hold
 * the in-memory cooldowns and baselines that the tick path shares, and most commands forward to
 * the volcano, tornado, tsunami, ark and convergence handlers.
 */
package com.norrenor.echoes.gameplay;

import com.norrenor.echoes.Config;
import com.norrenor.echoes.EchoesoftheWorld;
import com.norrenor.echoes.data.ChunkEchoStats;
import com.norrenor.echoes.data.PlayerEchoStats;
import com.norrenor.echoes.data.WorldEchoSavedData;
import com.norrenor.echoes.gameplay.mysticalark.MysticalArkHandler;
import com.norrenor.echoes.gameplay.tornado.EchoTornadoesHandler;
import com.norrenor.echoes.gameplay.tornado.Tornado;
import com.norrenor.echoes.gameplay.tsunami.EchoTsunamiHandler;
import com.norrenor.echoes.gameplay.tsunami.Tsunami;
import com.norrenor.echoes.gameplay.tsunami.TsunamiPhase;
import com.norrenor.echoes.gameplay.volcano.EchoVolcanoesHandler;
import com.norrenor.echoes.gameplay.volcano.Volcano;
import com.norrenor.echoes.gameplay.volcano.VolcanoBuilder;
import com.norrenor.echoes.gameplay.volcano.VolcanoPhase;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "echoesoftheworld")
public final class EchoEventHandler {
    /**
     * Game tick of the last processed player tick, per player; onPlayerTick skips any tick closer
     * than 100 ticks after it. Like the other three maps it is a plain static HashMap, so it
     * starts empty again after a server restart.
     */
    private static final Map<UUID, Long> lastVisitTick = new HashMap<>();
    /**
     * Tick of the last successful echo spawn per player. It is written only when an echo actually
     * enters the world, so failed rolls never start the 600-tick cooldown.
     */
    private static final Map<UUID, Long> lastEchoSpawnTick = new HashMap<>();
    /**
     * Tick of the last automatic Overlord spawn per dimension key, such as "minecraft:overworld";
     * runBossCommand never writes it.
     */
    private static final Map<String, Long> lastBossTickByDimension = new HashMap<>();
    /**
     * Value of the villager-trade statistic seen on the previous processed tick; the difference to
     * the current value gives the number of new trades. A missing entry means there is no baseline
     * yet, so the first processed tick only records the count.
     */
    private static final Map<UUID, Integer> lastTradeCount = new HashMap<>();

    /**
     * Only static members are used; the private constructor keeps the class from being
     * instantiated.
     */
    private EchoEventHandler() {
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level)) return;

        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        data.recordBlockMined(player.getUUID(), event.getPos());
        maybeAwardHarmonyForFarming(data, player, event.getState());
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level)) return;

        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        // tryClaimPlacement, bounded by HARMONY_PLACEMENT_MEMORY_LIMIT, decides whether this
        // player and position pair counts as new. When it returns false the placement is still
        // recorded, but with zero harmony, so placing again at a claimed spot pays nothing.
        int harm = Config.HARMONY_ON_BUILD.get();
        boolean firstTime = data.tryClaimPlacement(
                player.getUUID(),
                event.getPos(),
                Config.HARMONY_PLACEMENT_MEMORY_LIMIT.get()
        );
        int harmonyAwarded = firstTime ? harm : 0;
        // Under an inverted alignment the would-be harmony becomes corruption of the same size,
        // and the placement is recorded with 0 harmony. For example, with HARMONY_ON_BUILD at 2
        // and the ark inverting, a first placement queues +2 corruption. A placement worth nothing
        // takes the normal branch in both modes.
        if (harmonyAwarded > 0 && MysticalArkHandler.shouldInvertAlignment(level)) {
            data.applyCorruption(player.getUUID(), harmonyAwarded);
            data.recordBlockPlaced(player.getUUID(), event.getPos(), 0);
            AlignmentNotifier.queue(player, harmonyAwarded, 0);
        } else {
            data.recordBlockPlaced(player.getUUID(), event.getPos(), harmonyAwarded);
            if (harmonyAwarded > 0) {
                // Build rewards are queued rather than shown at once, unlike the kill and PvP
                // paths, which use notifyImmediate.
                AlignmentNotifier.queue(player, 0, harmonyAwarded);
            }
        }
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        Player attacker = event.getEntity();
        if (!(attacker instanceof ServerPlayer player) || !(event.getTarget() instanceof Player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;

        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        int corr = Config.CORRUPTION_ON_PVP.get();
        // When inverted, the same amount is given as harmony and recordPvp is skipped, so no PvP
        // event is stored for the chunk while the ark inverts alignment.
        if (MysticalArkHandler.shouldInvertAlignment(level)) {
            data.awardHarmony(player.getUUID(), corr);
            AlignmentNotifier.notifyImmediate(player, 0, corr);
        } else {
            data.recordPvp(player.getUUID(), player.blockPosition(), corr);
            AlignmentNotifier.notifyImmediate(player, corr, 0);
        }
    }

    @SubscribeEvent
    public static void onMobChangeTarget(LivingChangeTargetEvent event) {
        // Lets highly corrupted players walk among certain mobs. When a Pillager, any
        // AbstractSkeleton (including the Stray warrior echoes spawned below) or a Creeper is
        // about to target a player whose corruption reaches CORRUPTION_PEACE_THRESHOLD, the target
        // is cleared. Other mob types and targets that aren't players are left alone.
        if (!(event.getNewAboutToBeSetTarget() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        LivingEntity mob = event.getEntity();
        if (!(mob instanceof Pillager) && !(mob instanceof AbstractSkeleton) && !(mob instanceof Creeper)) {
            return;
        }
        PlayerEchoStats stats = WorldEchoSavedData.get(level).getPlayerStats(player.getUUID());
        if (stats.corruption() >= Config.CORRUPTION_PEACE_THRESHOLD.get()) {
            event.setNewAboutToBeSetTarget(null);
            // setTarget(null) also clears the target directly on the Mob, not only through the
            // event's pending value.
            if (mob instanceof Mob m) m.setTarget(null);
        }
    }

    @SubscribeEvent
    public static void onVillagerInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof Villager villager)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        // Entity interaction fires once per hand; handling only the main hand keeps the refusal
        // message and sound from playing twice per click.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        PlayerEchoStats stats = WorldEchoSavedData.get(level).getPlayerStats(player.getUUID());
        int refuseThr = Config.CORRUPTION_VILLAGER_REFUSE_THRESHOLD.get();
        int forgiveThr = Config.HARMONY_VILLAGER_FORGIVENESS_THRESHOLD.get();
        // Refusal needs both conditions. With thresholds of 100 and 50, corruption 120 with
        // harmony 30 is refused, while the same corruption with harmony 60 is forgiven and trading
        // proceeds.
        if (stats.corruption() >= refuseThr && stats.harmony() < forgiveThr) {
            // Cancelling with FAIL stops the vanilla interaction, so the trade screen never opens.
            // The message goes to the action bar (overlay true), and the "no" sound plays at the
            // villager for everyone nearby, since the player argument is null.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            player.displayClientMessage(
                    Component.translatable("echoesoftheworld.msg.villager_refuse"),
                    true);
            level.playSound(null, villager.blockPosition(), SoundEvents.VILLAGER_NO,
                    SoundSource.NEUTRAL, 1f, 1f);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Runs three checks on every server-side death. A dead player has the death recorded and
        // may have their alignment reset by the Overlord. A player's kill of a creature that is
        // neither a player nor an Overlord adjusts the killer's alignment and mob knowledge. An
        // Overlord's death clears the boss record and drops the Echo Core. The middle block
        // excludes players and Overlords, so each death matches at most one block.
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;

        LivingEntity victim = event.getEntity();
        // The source entity is the credited attacker, which for projectiles is the shooter. It is
        // null for environmental deaths, and then every killer check below fails.
        Entity killerEntity = event.getSource().getEntity();

        if (victim instanceof ServerPlayer deadPlayer) {
            WorldEchoSavedData data = WorldEchoSavedData.get(level);
            data.recordDeath(deadPlayer.getUUID(), deadPlayer.blockPosition());

            // The player's alignment is wiped only with BOSS_RESET_ON_KILL_PLAYER enabled and a
            // marked Overlord as the killer. notifyImmediate is then sent with zero changes right
            // after the reset.
            if (Config.BOSS_RESET_ON_KILL_PLAYER.get()
                    && killerEntity instanceof Warden warden
                    && EchoBossHandler.isOverlord(warden)) {
                data.resetPlayerAlignment(deadPlayer.getUUID());
                deadPlayer.sendSystemMessage(Component.translatable("echoesoftheworld.msg.boss_reset_player"));
                AlignmentNotifier.notifyImmediate(deadPlayer, 0, 0);
            }
        }

        // Overlord kills are left out of the alignment block, so they give no kill corruption or
        // harmony there; the boss block further down pays its own harmony.
        boolean victimIsOverlord = victim instanceof Warden w && EchoBossHandler.isOverlord(w);
        if (killerEntity instanceof ServerPlayer killer && !(victim instanceof Player) && !victimIsOverlord) {
            WorldEchoSavedData data = WorldEchoSavedData.get(level);
            boolean isPassive = MobLearningHandler.isPassive(victim);

            int corr;
            int harm;
            // Branch order matters. Villagers and any AbstractHorse subclass count as innocent
            // even if MobLearningHandler also calls them passive. Passive creatures come next,
            // then Enemy types. Anything left, such as a neutral non-passive mob, costs
            // CORRUPTION_ON_KILL.
            if (victim instanceof Villager || victim instanceof AbstractHorse) {
                corr = Config.CORRUPTION_ON_INNOCENT_KILL.get();
                harm = 0;
            } else if (isPassive) {
                // Math.max(1, …) keeps the modulo below from dividing by zero when the setting is
                // 0 or negative.
                int streakLen = Math.max(1, Config.PASSIVE_STREAK_LENGTH.get());
                int streakCorr = Config.CORRUPTION_PER_PASSIVE_STREAK.get();
                // The streak is counted from the stored passive-kill total plus this kill. With a
                // streak length of 5 and 9 earlier kills, newCount is 10, and 10 % 5 == 0 charges
                // CORRUPTION_PER_PASSIVE_STREAK, while the kills in between cost nothing. A streak
                // value of 0 turns off both the charge and the message.
                int previous = data.getPlayerStats(killer.getUUID()).passiveKills();
                int newCount = previous + 1;
                if (streakCorr > 0 && newCount % streakLen == 0) {
                    corr = streakCorr;
                    killer.sendSystemMessage(Component.translatable("echoesoftheworld.msg.passive_streak", streakLen, streakCorr));
                } else {
                    corr = 0;
                }
                harm = 0;
            } else if (victim instanceof Enemy) {
                corr = 0;
                harm = Config.HARMONY_ON_HOSTILE_KILL.get();
            } else {
                corr = Config.CORRUPTION_ON_KILL.get();
                harm = 0;
            }

            // While the ark inverts alignment the two amounts trade places. A hostile kill worth 2
            // harmony becomes 2 corruption, an innocent kill becomes harmony, and zero amounts
            // stay zero.
            boolean inverted = MysticalArkHandler.shouldInvertAlignment(level);
            if (inverted) {
                int swap = corr;
                corr = harm;
                harm = swap;
            }

            // The recording method is chosen by isPassive alone, whichever branch set the amounts,
            // so a horse judged passive is recorded as a passive kill that carries the innocent
            // corruption. Passive recording takes only corruption, so any harmony from inversion
            // is awarded separately.
            if (isPassive) {
                data.recordPassiveKill(killer.getUUID(), victim.blockPosition(), corr);
                if (harm != 0) {
                    data.awardHarmony(killer.getUUID(), harm);
                }
            } else {
                data.recordMobKillBalance(killer.getUUID(), victim.blockPosition(), corr, harm);
            }

            // Knowledge tiers are tracked only for Enemy types that aren't farm animals, keyed by
            // the registry id, such as "minecraft:zombie".
            if (!MobLearningHandler.isFarmAnimal(victim) && victim instanceof Enemy) {
                String typeKey = EntityType.getKey(victim.getType()).toString();
                int newCount = data.incrementKillCount(killer.getUUID(), typeKey);
                // Comparing the tier for the previous and the new count, both with the same 0L
                // second argument, finds the exact kill that crosses into a new tier. The
                // action-bar message then names the tier and the id's path, for example "zombie".
                int prevTier = MobLearningHandler.knowledgeTier(newCount - 1, 0L);
                int newTier = MobLearningHandler.knowledgeTier(newCount, 0L);
                if (newTier > prevTier) {
                    killer.displayClientMessage(
                            Component.translatable("echoesoftheworld.msg.mob_learned",
                                    newTier, EntityType.getKey(victim.getType()).getPath()),
                            true
                    );
                }
            }

            // Kills worth nothing in either score produce no alignment notification.
            if (corr != 0 || harm != 0) {
                AlignmentNotifier.notifyImmediate(killer, corr, harm);
            }
        }

        // This runs whatever killed the Overlord. The active-boss record is cleared so a new boss
        // can be summoned, and the Echo Core drops even for a non-player killer. Only a player
        // slayer gets HARMONY_ON_BOSS_KILL, and the ark does not swap this amount.
        if (victim instanceof Warden warden && EchoBossHandler.isOverlord(warden)) {
            WorldEchoSavedData data = WorldEchoSavedData.get(level);
            data.clearActiveBoss();
            if (killerEntity instanceof ServerPlayer slayer) {
                int bossHarm = Config.HARMONY_ON_BOSS_KILL.get();
                if (bossHarm > 0) {
                    data.awardHarmony(slayer.getUUID(), bossHarm);
                    AlignmentNotifier.notifyImmediate(slayer, 0, bossHarm);
                    slayer.sendSystemMessage(
                            Component.translatable("echoesoftheworld.msg.boss_slain_harmony", bossHarm)
                    );
                }
            }

            // The drop is the mod's ECHO_CORE item with a literal name and two literal lore lines,
            // so this text appears the same whatever the client's language.
            ItemStack echoCore = new ItemStack(EchoesoftheWorld.ECHO_CORE.get());
            echoCore.set(DataComponents.CUSTOM_NAME, Component.literal("Echo Core"));
            echoCore.set(
                    DataComponents.LORE,
                    new ItemLore(List.of(
                            Component.literal("A relic born from the memory of the world."),
                            Component.literal("Used to craft future high-tier Echo artifacts.")
                    ))
            );
            // A Y offset of 0 drops the item entity at the warden's position.
            warden.spawnAtLocation(echoCore, 0.0F);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;

        long gameTime = level.getGameTime();
        long minGap = 100L;
        // Half of Long.MIN_VALUE so that "gameTime - last" cannot overflow.
        long last = lastVisitTick.getOrDefault(player.getUUID(), Long.MIN_VALUE / 2);
        // With the 100-tick gap, exactly one processed tick in each 400 falls in the first 100 of
        // them, so the "gameTime % 400 < minGap" hints below show once every 400 ticks.
        if (gameTime - last < minGap) return;
        // The timestamp is stored before any work, so everything below runs on at most one tick
        // per 100 game ticks per player. For example, after a processed tick at 5000, ticks 5001
        // to 5099 return early and 5100 is processed.
        lastVisitTick.put(player.getUUID(), gameTime);

        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        // Each processed tick records a visit at the player's position and makes sure a first-seen
        // time exists for the player.
        data.recordVisit(player.blockPosition());
        data.getOrInitFirstSeenMillis(player.getUUID());

        // Trades are read from the vanilla TRADED_WITH_VILLAGER statistic. A stored 5 and a
        // current 7 mean 2 new trades, worth 2 × HARMONY_ON_VILLAGER_TRADE, which is 6 with a
        // setting of 3. A current value that isn't higher pays nothing and becomes the new
        // baseline.
        int currentTrades = player.getStats().getValue(Stats.CUSTOM.get(Stats.TRADED_WITH_VILLAGER));
        Integer prevTrades = lastTradeCount.get(player.getUUID());
        if (prevTrades != null && currentTrades > prevTrades) {
            int newTrades = currentTrades - prevTrades;

            int harm = newTrades * Config.HARMONY_ON_VILLAGER_TRADE.get();
            if (harm > 0 && MysticalArkHandler.shouldInvertAlignment(level)) {
                data.applyCorruption(player.getUUID(), harm);
                AlignmentNotifier.queue(player, harm, 0);
            } else if (harm > 0) {
                data.awardHarmony(player.getUUID(), harm);
                AlignmentNotifier.queue(player, 0, harm);
            }

            // Stats are read again after the award, so a trade that lifts harmony to
            // HARMONY_VILLAGER_DISCOUNT_THRESHOLD is blessed at once. The reward is one emerald
            // per new trade, dropped half a block above the player's feet with the normal pickup
            // delay.
            PlayerEchoStats statsNow = data.getPlayerStats(player.getUUID());
            int discountThr = Config.HARMONY_VILLAGER_DISCOUNT_THRESHOLD.get();
            if (statsNow.harmony() >= discountThr) {
                ItemStack reward = new ItemStack(Items.EMERALD, newTrades);
                ItemEntity drop = new ItemEntity(level, player.getX(), player.getY() + 0.5, player.getZ(), reward);
                drop.setDefaultPickUpDelay();
                level.addFreshEntity(drop);
                player.displayClientMessage(
                        Component.translatable("echoesoftheworld.msg.villager_blessed_trade"),
                        true);
            }
        }
        // The baseline is updated on each processed tick, including the first one, when no earlier
        // value existed.
        lastTradeCount.put(player.getUUID(), currentTrades);

        ChunkEchoStats chunk = data.getChunkStats(player.blockPosition());
        PlayerEchoStats playerStats = data.getPlayerStats(player.getUUID());
        // Alignment is corruption minus harmony, so positive means corrupted. For example,
        // corruption 150 and harmony 20 give 130, which passes both the 120 effect threshold and
        // the 100 warning below.
        int alignment = playerStats.corruption() - playerStats.harmony();

        // Effects, echo spawns and the boss check all read stats fetched after this tick's trade
        // handling.
        applyAlignmentEffects(player, playerStats, alignment);
        maybeSpawnEcho(level, player, chunk, playerStats, alignment, gameTime);
        // The boss check runs on each processed tick of every player, but its per-dimension
        // cooldown keeps automatic summons at least a day apart.
        maybeSpawnAdaptiveBoss(level, gameTime);

        // These hints are built with Component.literal, so unlike the translatable messages they
        // always appear in English.
        if (chunk.blocksMined() >= Config.MINED_ZONE_THRESHOLD.get() && gameTime % 400L < minGap) {
            player.displayClientMessage(Component.literal("Echoes: this area feels unstable..."), true);
        }
        if (chunk.pvpEvents() >= Config.WAR_ZONE_THRESHOLD.get() && gameTime % 400L < minGap) {
            player.displayClientMessage(Component.literal("Echoes: war memories linger here."), true);
        }
        if (alignment > 100 && gameTime % 400L < minGap) {
            player.displayClientMessage(Component.literal("Echoes: corruption is rising around you."), true);
        }
    }

    /**
     * Only blocks in the CROPS tag pay, and they pay HARMONY_ON_FARM whatever the crop's growth.
     * Normally the harmony is booked through recordBlockPlaced at the player's own position rather
     * than the crop's; inverted, it becomes corruption. A notification is sent even when the
     * configured amount is 0.
     */
    private static void maybeAwardHarmonyForFarming(WorldEchoSavedData data, ServerPlayer player, BlockState state) {
        if (!state.is(BlockTags.CROPS)) return;
        int harm = Config.HARMONY_ON_FARM.get();
        if (MysticalArkHandler.shouldInvertAlignment((ServerLevel) player.level())) {
            data.applyCorruption(player.getUUID(), harm);
            AlignmentNotifier.notifyImmediate(player, harm, 0);
        } else {
            data.recordBlockPlaced(player.getUUID(), player.blockPosition(), harm);
            AlignmentNotifier.notifyImmediate(player, 0, harm);
        }
    }

    private static void applyAlignmentEffects(ServerPlayer player, PlayerEchoStats stats, int alignment) {
        // The 220-tick duration outlasts the 100-tick gap between processed ticks, so effects are
        // renewed before they run out while the state holds and fade about 11 seconds after it
        // ends. They are ambient, with no particles but a visible icon. Alignments from -79 to 119
        // get neither set.
        if (alignment >= 120) {
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 220, 0, true, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.HUNGER, 220, 0, true, false, true));
        } else if (alignment <= -80) {
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 220, 0, true, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 220, 0, true, false, true));
        }

        // Hero of the Village at amplifier 2 (level III) depends only on harmony, not on the
        // alignment bands, so a player can hold it together with Weakness and Hunger.
        if (stats.harmony() >= Config.HARMONY_VILLAGER_DISCOUNT_THRESHOLD.get()) {
            player.addEffect(new MobEffectInstance(MobEffects.HERO_OF_THE_VILLAGE, 220, 2, true, false, true));
        }
    }

    private static void maybeSpawnEcho(ServerLevel level, ServerPlayer player, ChunkEchoStats chunk, PlayerEchoStats playerStats, int alignment, long gameTime) {
        long last = lastEchoSpawnTick.getOrDefault(player.getUUID(), Long.MIN_VALUE / 2);
        // At least 600 ticks must pass since the last successful spawn. Because the time is stored
        // only on success, the rolls repeat on each processed tick, every 100 ticks, until one
        // works.
        if (gameTime - last < 600L) return;

        RandomSource random = level.random;
        Mob echo = null;

        // Zones are checked in priority order. A mined-out chunk only ever rolls for a miner
        // zombie (14%), even if it is also a war zone. A war zone otherwise rolls for a stray
        // warrior (14%). Only a chunk that is neither can give a death echo, which needs 4 deaths,
        // an alignment of at least 60 and a 16% roll.
        if (chunk.blocksMined() >= Config.MINED_ZONE_THRESHOLD.get()) {
            // The random float is drawn first and the zombie is created only when it is below
            // 0.14, so a failed roll creates no entity.
            Zombie miner = random.nextFloat() < 0.14F ? EntityType.ZOMBIE.create(level) : null;
            if (miner != null) {
                miner.setCustomName(Component.translatable("echoesoftheworld.echo.miner"));
                EchoMobs.initEcho(miner, "miner", 1);
                echo = miner;
            }
        } else if (chunk.pvpEvents() >= Config.WAR_ZONE_THRESHOLD.get()) {
            Stray warrior = random.nextFloat() < 0.14F ? EntityType.STRAY.create(level) : null;
            if (warrior != null) {
                warrior.setCustomName(Component.translatable("echoesoftheworld.echo.warrior"));
                EchoMobs.initEcho(warrior, "warrior", 1);
                echo = warrior;
            }
        } else if (playerStats.deaths() >= 4 && alignment >= 60 && random.nextFloat() < 0.16F) {
            Husk deathEcho = EntityType.HUSK.create(level);
            if (deathEcho != null) {
                deathEcho.setCustomName(Component.translatable("echoesoftheworld.echo.death"));
                EchoMobs.initEcho(deathEcho, "death", 1);
                echo = deathEcho;
            }
        }

        // An echo that was created but finds no spot is never added to the world, and the cooldown
        // stays untouched.
        if (echo == null) return;
        if (!trySpawnNearPlayer(level, player, echo)) return;

        lastEchoSpawnTick.put(player.getUUID(), gameTime);
        player.displayClientMessage(Component.literal("Echoes: something from the past has awakened."), true);
    }

    /**
     * Tries up to 8 random spots around the player's block, placing the mob at the block's center
     * 0.1 above its floor.
     */
    private static boolean trySpawnNearPlayer(ServerLevel level, ServerPlayer player, Mob mob) {
        // The player's feet block is read once before the loop and used as the same condition for
        // every attempt.
        BlockState feetState = level.getBlockState(player.blockPosition());
        for (int i = 0; i < 8; i++) {
            // X and Z offsets range from -7 to 7 (nextInt(15) gives 0..14), and Y ranges from -1
            // to 1.
            int dx = level.random.nextInt(15) - 7;
            int dz = level.random.nextInt(15) - 7;
            int dy = level.random.nextInt(3) - 1;

            BlockPos target = player.blockPosition().offset(dx, dy, dz);
            mob.setPos(target.getX() + 0.5, target.getY() + 0.1, target.getZ() + 0.5);
            // Spots where the mob's bounding box would collide with blocks are skipped.
            if (!level.noCollision(mob)) continue;

            // A spot whose block renders solid is skipped only while the player is not standing in
            // air; with air at the player's feet this test never rejects a spot.
            if (level.getBlockState(target).isSolidRender(level, target) && !feetState.isAir()) {
                continue;
            }

            // The first spot that passes both tests returns addFreshEntity's result directly, so a
            // refused add ends the search with false instead of trying the remaining spots.
            return level.addFreshEntity(mob);
        }
        return false;
    }

    private static void maybeSpawnAdaptiveBoss(ServerLevel level, long gameTime) {
        if (!Config.BOSS_SPAWN_ENABLED.get()) return;

        String key = level.dimension().location().toString();
        long last = lastBossTickByDimension.getOrDefault(key, Long.MIN_VALUE / 2);
        // The per-dimension cooldown of EchoSpawnGate.DAY_TICKS is checked first, and the default
        // of Long.MIN_VALUE / 2 lets the first check pass without overflow.
        if (gameTime - last < EchoSpawnGate.DAY_TICKS) return;

        // No automatic boss appears during the world's first day of game time.
        if (gameTime < EchoSpawnGate.DAY_TICKS) return;

        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        // A recorded boss blocks a new one only while level.getEntity finds it in this level as a
        // Warden. If it is gone or not currently loaded, the record is cleared and a new boss may
        // be summoned.
        if (data.hasActiveBossInDimension(key)) {
            UUID active = data.getActiveBossUuid();
            if (active != null && level.getEntity(active) instanceof Warden) {
                return;
            }
            data.clearActiveBoss();
        }

        UUID strongestId = data.strongestPlayerId();
        // A null id means no player profile exists yet.
        if (strongestId == null) return;
        // The strongest player must be online and in this dimension: the boss rises near him, so
        // it is his own dimension's tick that brings it.
        ServerPlayer target = level.getServer().getPlayerList().getPlayer(strongestId);
        if (target == null || target.level() != level) return;

        PlayerEchoStats stats = data.getPlayerStats(strongestId);
        // Pressure rises by 6 per kill and by the alignment, and falls by 2 per death. For
        // example, 20 kills, corruption 50, harmony 10 and 5 deaths give 120 + 40 - 10 = 150,
        // which clears the 140 threshold.
        int pressure = stats.kills() * 6 + (stats.corruption() - stats.harmony()) - stats.deaths() * 2;
        if (pressure < 140) return;

        // Besides pressure, raw corruption must also reach ECHO_OVERLORD_CORRUPTION_REQUIRED, and
        // harmony does not offset this requirement.
        int requiredCorruption = Config.ECHO_OVERLORD_CORRUPTION_REQUIRED.get();
        if (stats.corruption() < requiredCorruption) return;

        // The cooldown is stamped only after a successful spawn, so a failed placement is retried
        // on the next processed tick.
        if (spawnBossNear(level, target, pressure, data, key)) {
            lastBossTickByDimension.put(key, gameTime);
            target.sendSystemMessage(Component.literal("The world has manifested an Echo Overlord for you."));
        }
    }

    private static boolean spawnBossNear(ServerLevel level, ServerPlayer target, int pressure,
                                         WorldEchoSavedData data, String dimensionKey) {
        Warden boss = EntityType.WARDEN.create(level);
        if (boss == null) return false;

        // Pressure in steps of 140 sets one amplifier for the three buffs, clamped to 0..2. A
        // pressure of 150 gives 1, 420 or more gives 2, and a negative pressure from the boss
        // command gives 0.
        int amplifier = Math.max(0, Math.min(2, pressure / 140));
        boss.setCustomName(Component.literal("Echo Overlord"));
        boss.setCustomNameVisible(true);
        EchoBossHandler.markAsOverlord(boss);
        // Persistence keeps the warden from despawning. The buffs last 36000 ticks (30 minutes),
        // while Glowing lasts Integer.MAX_VALUE ticks with no particles and no icon.
        boss.setPersistenceRequired();
        boss.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 36000, amplifier));
        boss.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 36000, amplifier));
        boss.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 36000, amplifier));
        boss.addEffect(new MobEffectInstance(MobEffects.GLOWING, Integer.MAX_VALUE, 0, true, false, false));

        AttributeInstance hpAttr = boss.getAttribute(Attributes.MAX_HEALTH);
        if (hpAttr != null) {
            // The base max health is multiplied by 1.6 and health is set to the new value, so a
            // base of 500 becomes 800 and the boss starts full.
            hpAttr.setBaseValue(hpAttr.getBaseValue() * 1.6D);
            boss.setHealth((float) hpAttr.getBaseValue());
        }

        BlockState feetState = level.getBlockState(target.blockPosition());
        // Up to 10 spots are tried with the same warden entity. X and Z offsets range from -10 to
        // 10 and Y from -1 to 2, under the same collision and solid-block rules as
        // trySpawnNearPlayer.
        for (int i = 0; i < 10; i++) {
            int dx = level.random.nextInt(21) - 10;
            int dz = level.random.nextInt(21) - 10;
            int dy = level.random.nextInt(4) - 1;
            BlockPos spawn = target.blockPosition().offset(dx, dy, dz);
            boss.setPos(spawn.getX() + 0.5, spawn.getY() + 0.5, spawn.getZ() + 0.5);
            if (!level.noCollision(boss)) continue;
            if (level.getBlockState(spawn).isSolidRender(level, spawn) && !feetState.isAir()) continue;

            // Only once the warden is actually in the world is it aimed at the target, given anger
            // 150, registered as this dimension's active boss and announced. If every spot fails,
            // nothing is registered and the warden never enters the world.
            if (level.addFreshEntity(boss)) {
                boss.setTarget(target);
                boss.increaseAngerAt(target, 150, true);
                data.registerActiveBoss(boss.getUUID(), dimensionKey);
                playAwakeningCinematic(level, boss.blockPosition(), target);
                return true;
            }
        }
        return false;
    }

    private static void playAwakeningCinematic(ServerLevel level, BlockPos epicenter, ServerPlayer chosen) {
        // The whole show is skipped when BOSS_AWAKENING_CINEMATIC is off, though the boss itself
        // has already spawned by then.
        if (!Config.BOSS_AWAKENING_CINEMATIC.get()) return;

        // Eight bolts sit on a circle of radius 6 at 45° steps, rounded to whole blocks. For i =
        // 1, cos and sin of 45° times 6 are about 4.24, giving an offset of (4, 0, 4).
        for (int i = 0; i < 8; i++) {
            double angle = (Math.PI * 2.0 * i) / 8.0;
            int dx = (int) Math.round(Math.cos(angle) * 6.0);
            int dz = (int) Math.round(Math.sin(angle) * 6.0);
            BlockPos boltPos = epicenter.offset(dx, 0, dz);
            // Each bolt's height comes from the surface heightmap, so the bolts strike the top
            // surface even when the warden is underground.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    boltPos.getX(), boltPos.getZ());
            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
            if (bolt != null) {
                bolt.moveTo(boltPos.getX() + 0.5, y, boltPos.getZ() + 0.5);
                // setVisualOnly(false) makes these real bolts that can damage and ignite, not just
                // visual flashes.
                bolt.setVisualOnly(false);
                level.addFreshEntity(bolt);
            }
        }

        // Two bursts, 120 soul and 80 sculk soul particles, spread around a point two blocks above
        // the epicenter.
        level.sendParticles(ParticleTypes.SOUL,
                epicenter.getX() + 0.5, epicenter.getY() + 2.0, epicenter.getZ() + 0.5,
                120, 4.0, 3.0, 4.0, 0.15);
        level.sendParticles(ParticleTypes.SCULK_SOUL,
                epicenter.getX() + 0.5, epicenter.getY() + 2.0, epicenter.getZ() + 0.5,
                80, 3.5, 2.5, 3.5, 0.05);

        level.playSound(null, epicenter, SoundEvents.WARDEN_EMERGE, SoundSource.HOSTILE, 4.0f, 0.6f);
        level.playSound(null, epicenter, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.WEATHER, 6.0f, 0.7f);

        // Players inside a box reaching 64 blocks past the epicenter block on every side get the
        // title, 600 ticks of Darkness and a small random shove.
        AABB aabb = new AABB(epicenter).inflate(64.0);
        for (ServerPlayer p : level.getEntitiesOfClass(ServerPlayer.class, aabb)) {
            ClientboundSetTitleTextPacket titlePkt = new ClientboundSetTitleTextPacket(
                    Component.translatable("echoesoftheworld.msg.boss_awakening_title"));
            ClientboundSetSubtitleTextPacket subPkt = new ClientboundSetSubtitleTextPacket(
                    Component.translatable("echoesoftheworld.msg.boss_awakening_sub"));
            // The animation packet is sent before the texts so its timing applies to this title:
            // 10 ticks fade in, 60 shown, 20 fade out.
            ClientboundSetTitlesAnimationPacket animPkt = new ClientboundSetTitlesAnimationPacket(10, 60, 20);
            p.connection.send(animPkt);
            p.connection.send(titlePkt);
            p.connection.send(subPkt);
            p.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 600, 0, true, false, true));

            // The horizontal push components fall between -0.2 and 0.2, with a fixed 0.15 upward.
            // Setting hurtMarked makes the server send the changed velocity to the player's
            // client.
            double kx = (level.random.nextDouble() - 0.5) * 0.4;
            double kz = (level.random.nextDouble() - 0.5) * 0.4;
            p.push(kx, 0.15, kz);
            p.hurtMarked = true;
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // The /echoes root needs permission level 0, so self, chunk and boss are open to any
        // player. Every other branch requires level 2, and its sub-literals, such as volcano
        // erupt, can only be reached through that guarded node.
        dispatcher.register(
                Commands.literal("echoes")
                        .requires(source -> source.hasPermission(0))
                        .then(Commands.literal("self").executes(EchoEventHandler::runSelfCommand))
                        .then(Commands.literal("chunk").executes(EchoEventHandler::runChunkCommand))
                        .then(Commands.literal("boss").executes(EchoEventHandler::runBossCommand))
                        .then(Commands.literal("magmaboss")
                                .requires(s -> s.hasPermission(2))
                                .executes(EchoEventHandler::runMagmaBossCommand))
                        .then(Commands.literal("breezeboss")
                                .requires(s -> s.hasPermission(2))
                                .executes(EchoEventHandler::runBreezeBossCommand))
                        .then(Commands.literal("volcano")
                                .requires(s -> s.hasPermission(2))
                                .executes(EchoEventHandler::runVolcanoCommand)
                                .then(Commands.literal("erupt").executes(EchoEventHandler::runVolcanoEruptCommand))
                                .then(Commands.literal("list").executes(EchoEventHandler::runVolcanoListCommand))
                                .then(Commands.literal("rebuild").executes(EchoEventHandler::runVolcanoRebuildCommand)))
                        .then(Commands.literal("tornado")
                                .requires(s -> s.hasPermission(2))
                                .executes(EchoEventHandler::runTornadoCommand)
                                .then(Commands.literal("list").executes(EchoEventHandler::runTornadoListCommand))
                                .then(Commands.literal("kill").executes(EchoEventHandler::runTornadoKillCommand))
                                .then(Commands.literal("here").executes(EchoEventHandler::runTornadoHereCommand)))
                        .then(Commands.literal("convergence")
                                .requires(s -> s.hasPermission(2))
                                .executes(EchoEventHandler::runConvergenceCommand)
                                .then(Commands.literal("here").executes(EchoEventHandler::runConvergenceHereCommand)))
                        .then(Commands.literal("tsunami")
                                .requires(s -> s.hasPermission(2))
                                .executes(EchoEventHandler::runTsunamiCommand)
                                .then(Commands.literal("list").executes(EchoEventHandler::runTsunamiListCommand))
                                .then(Commands.literal("kill").executes(EchoEventHandler::runTsunamiKillCommand)))
                        .then(Commands.literal("mysticalark")
                                .requires(s -> s.hasPermission(2))
                                .executes(EchoEventHandler::runMysticalArkCommand)
                                .then(Commands.literal("end").executes(EchoEventHandler::runMysticalArkEndCommand))
                                .then(Commands.literal("status").executes(EchoEventHandler::runMysticalArkStatusCommand)))
        );
    }

    /**
     * getPlayerOrException throws for a non-player source such as the console, and that is turned
     * into a failure message. The config check comes after, and the spawn is requested with the
     * same true flag the volcano and tornado commands pass.
     */
    private static int runTsunamiCommand(CommandContext<CommandSourceStack> context) {
        ServerPlayer player;
        try {
            player = context.getSource().getPlayerOrException();
        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("Player only."));
            return 0;
        }
        if (!Config.TSUNAMI_ENABLED.get()) {
            context.getSource().sendFailure(Component.literal("Tsunamis are disabled in the config."));
            return 0;
        }
        ServerLevel level = (ServerLevel) player.level();
        boolean ok = EchoTsunamiHandler.spawnNear(level, player, true);
        if (!ok) {
            context.getSource().sendFailure(Component.literal("Could not spawn a tsunami nearby."));
            return 0;
        }
        // The true flag on sendSuccess also broadcasts the message to operators, as in the other
        // spawning commands.
        context.getSource().sendSuccess(() -> Component.literal("§bA tsunami is rising! Take shelter."), true);
        return 1;
    }

    /**
     * Lists each tsunami recorded for the source's dimension with a short id (the first 8
     * characters of its UUID), truncated coordinates, phase, age and count of placed water blocks.
     * It returns the count, or 1 when there are none, so an empty list still counts as success.
     */
    private static int runTsunamiListCommand(CommandContext<CommandSourceStack> context) {
        if (!(context.getSource().getLevel() instanceof ServerLevel level)) {
            context.getSource().sendFailure(Component.literal("Server only."));
            return 0;
        }
        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        List<Tsunami> list = data.tsunamisIn(level.dimension().location().toString());
        if (list.isEmpty()) {
            context.getSource().sendSuccess(() -> Component.literal("No tsunamis in this dimension."), false);
            return 1;
        }
        for (Tsunami ts : list) {
            context.getSource().sendSuccess(() -> Component.literal(
                    "Tsunami " + ts.id().toString().substring(0, 8)
                            + " @ " + (int) ts.x() + "/" + (int) ts.y() + "/" + (int) ts.z()
                            + " phase=" + ts.phase()
                            + " age=" + ts.ageTicks()
                            + " water=" + ts.placedWater().size()
            ), false);
        }
        return list.size();
    }

    /**
     * Nothing is removed: each tsunami in the dimension is switched to EVAPORATING and stays in
     * the saved data in that phase.
     */
    private static int runTsunamiKillCommand(CommandContext<CommandSourceStack> context) {
        if (!(context.getSource().getLevel() instanceof ServerLevel level)) {
            context.getSource().sendFailure(Component.literal("Server only."));
            return 0;
        }
        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        List<Tsunami> list = data.tsunamisIn(level.dimension().location().toString());
        if (list.isEmpty()) {
            context.getSource().sendFailure(Component.literal("No tsunami in this dimension."));
            return 0;
        }
        for (Tsunami ts : list) {
            ts.setPhase(TsunamiPhase.EVAPORATING);
        }
        context.getSource().sendSuccess(() -> Component.literal("Tsunamis forced into evaporation phase."), true);
        return 1;
    }

    /**
     * Refuses while the ark is disabled or already active; activateArk receives the current game
     * time, and a false result is reported as a failure.
     */
    private static int runMysticalArkCommand(CommandContext<CommandSourceStack> context) {
        if (!(context.getSource().getLevel() instanceof ServerLevel level)) {
            context.getSource().sendFailure(Component.literal("Server only."));
            return 0;
        }
        if (!Config.MYSTICAL_ARK_ENABLED.get()) {
            context.getSource().sendFailure(Component.literal("Mystical Ark is disabled in the config."));
            return 0;
        }
        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        if (data.isMysticalArkActive()) {
            context.getSource().sendFailure(Component.literal("The Mystical Ark is already active."));
            return 0;
        }
        boolean ok = MysticalArkHandler.activateArk(level, data, level.getGameTime());
        if (!ok) {
            context.getSource().sendFailure(Component.literal("Could not awaken the Mystical Ark."));
            return 0;
        }
        context.getSource().sendSuccess(() -> Component.literal("§5The Mystical Ark has awakened."), true);
        return 1;
    }

    /**
     * Fails when the ark isn't active, otherwise hands the level and saved data to deactivateArk.
     */
    private static int runMysticalArkEndCommand(CommandContext<CommandSourceStack> context) {
        if (!(context.getSource().getLevel() instanceof ServerLevel level)) {
            context.getSource().sendFailure(Component.literal("Server only."));
            return 0;
        }
        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        if (!data.isMysticalArkActive()) {
            context.getSource().sendFailure(Component.literal("The Mystical Ark is not active."));
            return 0;
        }
        MysticalArkHandler.deactivateArk(level, data);
        context.getSource().sendSuccess(() -> Component.literal("Mystical Ark has been silenced."), true);
        return 1;
    }

    /**
     * Remaining time is the stored end tick minus now, floored at 0 and shown in whole seconds by
     * integer division at 20 ticks per second, so 1250 ticks show as 62s. The dormant case sends a
     * success message but returns 0.
     */
    private static int runMysticalArkStatusCommand(CommandContext<CommandSourceStack> context) {
        if (!(context.getSource().getLevel() instanceof ServerLevel level)) {
            context.getSource().sendFailure(Component.literal("Server only."));
            return 0;
        }
        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        if (!data.isMysticalArkActive()) {
            context.getSource().sendSuccess(() -> Component.literal("Mystical Ark: §8dormant§r"), false);
            return 0;
        }
        long now = level.getGameTime();
        long left = Math.max(0, data.mysticalArkEndTick() - now);
        context.getSource().sendSuccess(() -> Component.literal(
                "Mystical Ark: §5ACTIVE§r — " + (left / 20) + "s remaining"), false);
        return 1;
    }

    /**
     * Spawns the boss two blocks above the player's feet through MagmaOverlordHandler; a
     * non-player source fails before any level is touched.
     */
    private static int runMagmaBossCommand(CommandContext<CommandSourceStack> context) {
        ServerPlayer player;
        try {
            player = context.getSource().getPlayerOrException();
        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }
        ServerLevel level = (ServerLevel) player.level();
        BlockPos pos = player.blockPosition().above(2);
        boolean ok = MagmaOverlordHandler.spawnMagmaOverlord(level, pos);
        if (!ok) {
            context.getSource().sendFailure(Component.literal("Could not spawn Magma Overlord."));
            return 0;
        }
        context.getSource().sendSuccess(() -> Component.literal("Magma Overlord spawned at your feet."), true);
        return 1;
    }

    /**
     * Same pattern as the magma command, but three blocks above the player and through
     * BreezeOverlordHandler.
     */
    private static int runBreezeBossCommand(CommandContext<CommandSourceStack> context) {
        ServerPlayer player;
        try {
            player = context.getSource().getPlayerOrException();
        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }
        ServerLevel level = (ServerLevel) player.level();
        BlockPos pos = player.blockPosition().above(3);
        boolean ok = BreezeOverlordHandler.spawnBreezeOverlord(level, pos);
        if (!ok) {
            context.getSource().sendFailure(Component.literal("Could not spawn Storm Sovereign."));
            return 0;
        }
        context.getSource().sendSuccess(() -> Component.literal("§bStorm Sovereign §rspawned at your feet."), true);
        return 1;
    }

    /**
     * Player-only and blocked when VOLCANO_ENABLED is off; placement is left to
     * EchoVolcanoesHandler.spawnNear.
     */
    private static int runVolcanoCommand(CommandContext<CommandSourceStack> context) {
        ServerPlayer player;
        try {
            player = context.getSource().getPlayerOrException();
        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }
        if (!Config.VOLCANO_ENABLED.get()) {
            context.getSource().sendFailure(Component.literal("Volcanoes are disabled in the config."));
            return 0;
        }
        ServerLevel level = (ServerLevel) player.level();
        boolean ok = EchoVolcanoesHandler.spawnNear(level, player, true);
        if (!ok) {
            context.getSource().sendFailure(Component.literal("Could not spawn a volcano nearby."));
            return 0;
        }
        context.getSource().sendSuccess(() -> Component.literal("A volcano has emerged near you."), true);
        return 1;
    }

    /**
     * Works on the nearest volcano within 800 blocks of the player in the player's own dimension.
     */
    private static int runVolcanoEruptCommand(CommandContext<CommandSourceStack> context) {
        ServerPlayer player;
        try {
            player = context.getSource().getPlayerOrException();
        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("Player only."));
            return 0;
        }
        ServerLevel level = (ServerLevel) player.level();
        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        String dim = level.dimension().location().toString();
        Optional<Volcano> nearest = data.nearestVolcano(dim, player.blockPosition(), 800.0);
        if (nearest.isEmpty()) {
            context.getSource().sendFailure(Component.literal("No volcano within 800 blocks."));
            return 0;
        }
        Volcano v = nearest.get();
        // Pressure 100 and an UNSTABLE phase dated 2401 ticks in the past make the volcano count
        // as unstable for that long already. touchDirty marks the saved data as changed, since the
        // volcano object was edited directly.
        v.setPressure(100);
        v.setPhase(VolcanoPhase.UNSTABLE, level.getGameTime() - 2401L);
        data.touchDirty();
        context.getSource().sendSuccess(() -> Component.literal(
                "Volcano at X=" + v.center().getX() + " Z=" + v.center().getZ()
                        + " is now UNSTABLE and will erupt soon."), true);
        return 1;
    }

    /**
     * Shows each volcano's short id, center, phase and pressure, and returns the count, or 1 for
     * an empty dimension.
     */
    private static int runVolcanoListCommand(CommandContext<CommandSourceStack> context) {
        if (!(context.getSource().getLevel() instanceof ServerLevel level)) {
            context.getSource().sendFailure(Component.literal("Server only."));
            return 0;
        }
        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        List<Volcano> list = data.volcanoesIn(level.dimension().location().toString());
        if (list.isEmpty()) {
            context.getSource().sendSuccess(() -> Component.literal("No volcanoes in this dimension."), false);
            return 1;
        }
        for (Volcano v : list) {
            context.getSource().sendSuccess(() -> Component.literal(
                    "Volcano " + v.id().toString().substring(0, 8)
                            + " @ " + v.center().getX() + "/" + v.center().getY() + "/" + v.center().getZ()
                            + " phase=" + v.phase()
                            + " pressure=" + v.pressure()
            ), false);
        }
        return list.size();
    }

    /**
     * Rebuilds the terrain from the stored center, height and radius of the nearest volcano within
     * 800 blocks, marks it built and flags the data for saving.
     */
    private static int runVolcanoRebuildCommand(CommandContext<CommandSourceStack> context) {
        ServerPlayer player;
        try {
            player = context.getSource().getPlayerOrException();
        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("Player only."));
            return 0;
        }
        ServerLevel level = (ServerLevel) player.level();
        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        String dim = level.dimension().location().toString();
        Optional<Volcano> nearest = data.nearestVolcano(dim, player.blockPosition(), 800.0);
        if (nearest.isEmpty()) {
            context.getSource().sendFailure(Component.literal("No volcano within 800 blocks."));
            return 0;
        }
        Volcano v = nearest.get();
        VolcanoBuilder.build(level, v.center(), v.height(), v.radius());
        v.setBuilt(true);
        data.touchDirty();
        context.getSource().sendSuccess(() -> Component.literal(
                "Volcano at X=" + v.center().getX() + " Z=" + v.center().getZ()
                        + " has been rebuilt (" + v.height() + "h r=" + v.radius() + ")."), true);
        return 1;
    }

    /**
     * Player-only; a false result from spawnNear means no eligible position was found.
     */
    private static int runTornadoCommand(CommandContext<CommandSourceStack> context) {
        ServerPlayer player;
        try {
            player = context.getSource().getPlayerOrException();
        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("Player only."));
            return 0;
        }
        ServerLevel level = (ServerLevel) player.level();
        boolean ok = EchoTornadoesHandler.spawnNear(level, player, true);
        if (!ok) {
            context.getSource().sendFailure(Component.literal("Could not spawn a tornado (no eligible position)."));
            return 0;
        }
        context.getSource().sendSuccess(() -> Component.literal("§4Tornado spawned. It is heading your way."), true);
        return 1;
    }

    /**
     * Makes the same spawnNear call as the bare tornado command; only the messages differ.
     */
    private static int runTornadoHereCommand(CommandContext<CommandSourceStack> context) {
        ServerPlayer player;
        try {
            player = context.getSource().getPlayerOrException();
        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("Player only."));
            return 0;
        }
        ServerLevel level = (ServerLevel) player.level();
        boolean ok = EchoTornadoesHandler.spawnNear(level, player, true);
        if (!ok) {
            context.getSource().sendFailure(Component.literal("Could not spawn tornado near player."));
            return 0;
        }
        context.getSource().sendSuccess(() -> Component.literal("§4Tornado spawned right next to you. Run."), true);
        return 1;
    }

    /**
     * Remaining life is lifetime minus age in whole seconds, so 1800 - 600 = 1200 ticks show as
     * 60s. Intensity is printed with two decimals.
     */
    private static int runTornadoListCommand(CommandContext<CommandSourceStack> context) {
        if (!(context.getSource().getLevel() instanceof ServerLevel level)) {
            context.getSource().sendFailure(Component.literal("Server only."));
            return 0;
        }
        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        String dim = level.dimension().location().toString();
        List<Tornado> list = data.tornadoesIn(dim);
        if (list.isEmpty()) {
            context.getSource().sendSuccess(() -> Component.literal("No tornadoes in this dimension."), false);
            return 1;
        }
        for (Tornado t : list) {
            long left = t.lifetimeTicks() - t.ageTicks();
            context.getSource().sendSuccess(() -> Component.literal(
                    "Tornado " + t.id().toString().substring(0, 8)
                            + " @ " + (int) t.x() + "/" + (int) t.y() + "/" + (int) t.z()
                            + " phase=" + t.phase()
                            + " life=" + (left / 20) + "s"
                            + " r=" + t.radius()
                            + " coreR=" + t.coreRadius()
                            + " int=" + String.format("%.2f", t.effectiveIntensity())
            ), false);
        }
        return list.size();
    }

    /**
     * Removes the nearest tornado within 1500 blocks of the player entirely from the saved data,
     * then flags the data for saving.
     */
    private static int runTornadoKillCommand(CommandContext<CommandSourceStack> context) {
        ServerPlayer player;
        try {
            player = context.getSource().getPlayerOrException();
        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("Player only."));
            return 0;
        }
        ServerLevel level = (ServerLevel) player.level();
        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        String dim = level.dimension().location().toString();

        Optional<Tornado> nearest = data.nearestTornado(dim, player.blockPosition(), 1500.0);
        if (nearest.isEmpty()) {
            context.getSource().sendFailure(Component.literal("No tornado within 1500 blocks."));
            return 0;
        }
        Tornado t = nearest.get();
        data.removeTornado(t.id());
        data.touchDirty();
        context.getSource().sendSuccess(() -> Component.literal(
                "Tornado at X=" + (int) t.x() + " Z=" + (int) t.z() + " removed."), true);
        return 1;
    }

    /**
     * Read-only report; alignment is computed as corruption minus harmony, the same as in the tick
     * path.
     */
    private static int runSelfCommand(CommandContext<CommandSourceStack> context) {
        ServerPlayer player;
        try {
            player = context.getSource().getPlayerOrException();
        } catch (Exception ex) {
            context.getSource().sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        WorldEchoSavedData data = WorldEchoSavedData.get((ServerLevel) player.level());
        PlayerEchoStats stats = data.getPlayerStats(player.getUUID());
        int alignment = stats.corruption() - stats.harmony();

        context.getSource().sendSuccess(() -> Component.literal(
                "Echoes self > corruption=" + stats.corruption()
                        + " harmony=" + stats.harmony()
                        + " alignment=" + alignment
                        + " deaths=" + stats.deaths()
                        + " kills=" + stats.kills()
        ), false);
        return 1;
    }

    /**
     * Read-only report of the stored counters for the chunk at the player's block position.
     */
    private static int runChunkCommand(CommandContext<CommandSourceStack> context) {
        ServerPlayer player;
        try {
            player = context.getSource().getPlayerOrException();
        } catch (Exception ex) {
            context.getSource().sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        WorldEchoSavedData data = WorldEchoSavedData.get((ServerLevel) player.level());
        ChunkEchoStats stats = data.getChunkStats(player.blockPosition());

        context.getSource().sendSuccess(() -> Component.literal(
                "Echoes chunk > mined=" + stats.blocksMined()
                        + " mobKills=" + stats.mobKills()
                        + " pvp=" + stats.pvpEvents()
                        + " deaths=" + stats.deaths()
                        + " visits=" + stats.visits()
        ), false);
        return 1;
    }

    private static int runBossCommand(CommandContext<CommandSourceStack> context) {
        ServerPlayer player;
        try {
            player = context.getSource().getPlayerOrException();
        } catch (Exception ex) {
            context.getSource().sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        if (!Config.BOSS_SPAWN_ENABLED.get()) {
            context.getSource().sendFailure(Component.literal("Boss spawning is disabled in the config (echoes.bossSpawnEnabled = false)."));
            return 0;
        }

        ServerLevel level = (ServerLevel) player.level();
        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        UUID strongestId = data.strongestPlayerId();
        if (strongestId == null) {
            context.getSource().sendFailure(Component.literal("No echo profile available yet."));
            return 0;
        }

        int requiredCorruption = Config.ECHO_OVERLORD_CORRUPTION_REQUIRED.get();
        // The corruption requirement is checked against the caster, while the target and pressure
        // come from the strongest player. If that player is offline the caster becomes the target,
        // but pressure is still computed from the strongest player's stats.
        PlayerEchoStats casterStats = data.getPlayerStats(player.getUUID());
        if (casterStats.corruption() < requiredCorruption) {
            context.getSource().sendFailure(Component.literal(
                    "The Echo Overlord answers only to the fully corrupted. Required corruption: "
                            + requiredCorruption + " (you have " + casterStats.corruption() + ")."));
            return 0;
        }

        ServerPlayer target = Optional.ofNullable(level.getServer().getPlayerList().getPlayer(strongestId)).orElse(player);
        PlayerEchoStats stats = data.getPlayerStats(strongestId);
        int pressure = stats.kills() * 6 + (stats.corruption() - stats.harmony()) - stats.deaths() * 2;
        // This bypasses the cooldown, the pressure threshold and the active-boss check used by
        // automatic spawns. The cooldown timestamp is not updated.
        // The boss rises in the target's own dimension, which need not be the caster's.
        ServerLevel targetLevel = target.serverLevel();
        boolean ok = spawnBossNear(targetLevel, target, pressure, data, targetLevel.dimension().location().toString());
        if (!ok) {
            context.getSource().sendFailure(Component.literal("Could not spawn boss near target."));
            return 0;
        }

        context.getSource().sendSuccess(() -> Component.literal("Echo Overlord spawned near " + target.getName().getString()), true);
        return 1;
    }

    /**
     * Overworld only, and the source must be a player so the distance can be reported.
     * triggerConvergenceForDebug picks its own epicenter, and an empty result means there is no
     * echo data yet.
     */
    private static int runConvergenceCommand(CommandContext<CommandSourceStack> context) {
        if (!(context.getSource().getLevel() instanceof ServerLevel level)) {
            context.getSource().sendFailure(Component.literal("Server only."));
            return 0;
        }
        if (!level.dimension().location().toString().equals("minecraft:overworld")) {
            context.getSource().sendFailure(Component.literal("Overworld seulement."));
            return 0;
        }
        ServerPlayer player;
        try {
            player = context.getSource().getPlayerOrException();
        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("Joueurs seulement (pour la distance)."));
            return 0;
        }
        Optional<BlockPos> epicenter = MemoryConvergenceHandler.triggerConvergenceForDebug(level);
        if (epicenter.isEmpty()) {
            context.getSource().sendFailure(Component.literal(
                    "Pas de données Écho: mine / combat / etc. d'abord."));
            return 0;
        }
        context.getSource().sendSuccess(() -> explainConvergence(player, epicenter.get()), true);
        return 1;
    }

    /**
     * Like the convergence command, but the convergence is centered on the player's own block
     * position.
     */
    private static int runConvergenceHereCommand(CommandContext<CommandSourceStack> context) {
        if (!(context.getSource().getLevel() instanceof ServerLevel level)) {
            context.getSource().sendFailure(Component.literal("Server only."));
            return 0;
        }
        if (!level.dimension().location().toString().equals("minecraft:overworld")) {
            context.getSource().sendFailure(Component.literal("Overworld seulement."));
            return 0;
        }
        ServerPlayer player;
        try {
            player = context.getSource().getPlayerOrException();
        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("Joueurs seulement."));
            return 0;
        }
        Optional<BlockPos> epicenter = MemoryConvergenceHandler.triggerConvergenceAtPlayer(level, player.blockPosition());
        if (epicenter.isEmpty()) {
            context.getSource().sendFailure(Component.literal(
                    "Pas de données Écho. Casse un bloc ou tape un mob pour générer de la mémoire."));
            return 0;
        }
        context.getSource().sendSuccess(() -> Component.literal(
                "Convergence à tes pieds: tu dois voir particules, sons, trinité d’Échos, secousse caméra."), true);
        return 1;
    }

    /**
     * Distance runs from the player to the center of the epicenter block horizontally and to its
     * bottom face vertically, truncated to whole blocks. A player at (10.5, 64, 10.5) and an
     * epicenter at (10, 64, 30) give dz = -20 and a distance of 20. Within
     * CinematicConvergence.SHAKE_RANGE the hint describes the local effects; otherwise it gives
     * the distance and the epicenter's X and Z to travel to.
     */
    private static Component explainConvergence(ServerPlayer player, BlockPos epicenter) {
        double dx = player.getX() - (epicenter.getX() + 0.5);
        double dy = player.getY() - epicenter.getY();
        double dz = player.getZ() - (epicenter.getZ() + 0.5);
        int dist = (int) Math.sqrt(dx * dx + dy * dy + dz * dz);
        String dHint = dist <= CinematicConvergence.SHAKE_RANGE
                ? " Tu es proche: secousse, sons, particules, 3 mobs."
                : " Tu es loin (" + dist + " m): titre + météo partout, pas de mobs à côté de toi."
                + " Va vers X=" + epicenter.getX() + " Z=" + epicenter.getZ() + " pour l’événement local.";
        return Component.literal("Convergence au pire chunk du monde (X=" + epicenter.getX()
                + " Y=" + epicenter.getY() + " Z=" + epicenter.getZ() + ")." + dHint);
    }
}
