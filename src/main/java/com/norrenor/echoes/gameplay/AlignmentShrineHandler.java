/*
 * Turns right-clicks on two block patterns into alignment shrines, reading the player's corruption
 * and harmony from the world saved data. onRightClick tests the gold-block altar before the
 * wither-rose crater, cancels the normal interaction when a pattern matches, and hands off to that
 * shrine's handler. Each handler checks a per-UUID cooldown, branches on the alignment thresholds,
 * then applies effects, particles, sound and a title. It records the use only when a branch
 * actually fires. The cooldown map is held in memory and compared against the game time of the
 * level being clicked.
 */
package com.norrenor.echoes.gameplay;

import com.norrenor.echoes.EchoesoftheWorld;
import com.norrenor.echoes.data.PlayerEchoStats;
import com.norrenor.echoes.data.WorldEchoSavedData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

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
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Santuari di allineamento.
 *
 *  1. ALTARE (Block of Gold centrale + almeno 3 candele accese ai lati):
 *     - Se Armonia >= 35 -> Resistenza II + Rigenerazione II + Hero of Village +
 *       Fortuna.
 *     - Altrimenti se Corruzione >= 40 -> FULMINE colpisce il centro, Wither,
 *       Weakness, 6 punti danno magico.
 *
 *  2. CRATERE (Wither Rose su Magma Block):
 *     - Se Corruzione >= 40: -8 Corruzione, drop Echo Heart,
 *       Damage Boost II + Fire Resistance per 1800 tick, particelle soul.
 *     - Altrimenti se Armonia >= 35: -3 Armonia, 150 XP, drop Echo Heart,
 *       particelle heart.
 *     - In entrambi i casi la rosa scompare.
 *
 * Giocatori neutrali ricevono solo un messaggio, senza cooldown.
 * Cooldown di 5 min per player, condiviso tra altare e cratere.
 */
@EventBusSubscriber(modid = "echoesoftheworld")
public final class AlignmentShrineHandler {

    /**
     * Counted as a difference of level game time, so a use at tick 12000 allows the next one at
     * 18000 or later.
     */
    private static final long COOLDOWN_TICKS = 6000L; // 5 minuti

    /**
     * Holds the game time of each player's last use that had an effect. Nothing in this class
     * removes entries, and the map lives only in memory, so a server restart clears every
     * cooldown.
     */
    private static final Map<UUID, Long> LAST_USE = new ConcurrentHashMap<>();

    private AlignmentShrineHandler() {}

    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        // The event fires on both sides; returning on the client keeps effects, saved-data changes
        // and cooldown bookkeeping on the server only.
        if (event.getLevel().isClientSide()) return;
        // The pattern binding also supplies the ServerLevel needed for sendParticles and
        // WorldEchoSavedData.get.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);

        // ALTARE: right-click sul Block of Gold con 3 candele accese ai lati.
        if (state.is(Blocks.GOLD_BLOCK) && isShrineAltar(level, pos)) {
            // The event is cancelled before the handler runs. A click refused for cooldown or
            // neutral alignment therefore still never falls through to normal block or item use.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            handleShrineAltar(level, player, pos);
            return;
        }

        // CRATERE: right-click sulla rosa del cratere (Wither Rose + Magma sotto).
        if (state.is(Blocks.WITHER_ROSE) && isCraterRose(level, pos)) {
            // As with the altar, cancellation happens before the cooldown and alignment checks, so
            // the rose is consumed by this handler or left alone, never used normally.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            handleCraterRose(level, player, pos);
        }
    }

    // =====================================================================
    //  ALTARE
    // =====================================================================

    private static boolean isShrineAltar(ServerLevel level, BlockPos goldPos) {
        // Almeno 3 delle 4 posizioni adiacenti al Block of Gold con una candela accesa.
        BlockPos[] candleSpots = {
                goldPos.offset(-1, 0, 0),
                goldPos.offset(1, 0, 0),
                goldPos.offset(0, 0, -1),
                goldPos.offset(0, 0, 1)
        };
        // Only plain CANDLE blocks count, so coloured candles, which are separate blocks, fail the
        // test. Diagonals and blocks above are ignored. For example, lit candles to the west, east
        // and north with an unlit one to the south give 3, and the altar matches.
        int litCandles = 0;
        for (BlockPos p : candleSpots) {
            BlockState s = level.getBlockState(p);
            // The is() check comes first, so getValue is only called on a state that has the LIT
            // property.
            if (s.is(Blocks.CANDLE) && s.getValue(CandleBlock.LIT)) litCandles++;
        }
        return litCandles >= 3;
    }

    /**
     * Any magma block directly beneath the rose qualifies; nothing else around it is inspected.
     */
    private static boolean isCraterRose(ServerLevel level, BlockPos rosePos) {
        BlockState below = level.getBlockState(rosePos.below());
        return below.is(Blocks.MAGMA_BLOCK);
    }

    private static void handleShrineAltar(ServerLevel level, ServerPlayer player, BlockPos pos) {
        // Cooldown is checked before the stats are read, so a player still on cooldown gets only
        // the cooldown message, even if they are now neutral.
        if (!checkCooldown(player, level)) {
            player.sendSystemMessage(Component.translatable("echoesoftheworld.msg.shrine_cooldown"));
            return;
        }
        // The altar only applies effects and damage; it never writes corruption or harmony back to
        // the saved data.
        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        PlayerEchoStats stats = data.getPlayerStats(player.getUUID());

        // Harmony is tested first, so a player who meets both thresholds is blessed. Both values
        // being high is unlikely, but the order decides it if it happens.
        if (stats.harmony() >= 35) {
            // Benedizione.
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 1200, 1, false, true));
            // Amplifier 1 means level II. Durations are in ticks: 600 is 30 seconds and 6000 is
            // five minutes at 20 ticks per second.
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 600, 1, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.HERO_OF_THE_VILLAGE, 6000, 1, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.LUCK, 6000, 1, false, true));

            // Sixty particles with spreads 0.6, 1.2 and 0.6 at speed 0.05, centred half a block
            // above the top face of the gold block.
            level.sendParticles(ParticleTypes.END_ROD,
                    pos.getX() + 0.5, pos.getY() + 1.5, pos.getZ() + 0.5,
                    60, 0.6, 1.2, 0.6, 0.05);
            // A null player argument makes the sound play for everyone nearby, including the
            // clicker.
            level.playSound(null, pos, SoundEvents.BEACON_ACTIVATE,
                    SoundSource.PLAYERS, 2.0F, 1.4F);
            sendCinematicTitle(player,
                    Component.translatable("echoesoftheworld.msg.shrine_blessed_title"),
                    Component.translatable("echoesoftheworld.msg.shrine_blessed_sub"));
            player.sendSystemMessage(Component.translatable("echoesoftheworld.msg.shrine_blessed_chat"));
        } else if (stats.corruption() >= 40) {
            // Maledizione.
            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
            // create may return null; in that case only the bolt is skipped, and the wither,
            // weakness and damage still apply.
            if (bolt != null) {
                // The bolt is placed on the top centre of the altar, not at the player's position.
                bolt.moveTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
                level.addFreshEntity(bolt);
            }
            // Wither II for 10 seconds and Weakness II for one minute.
            player.addEffect(new MobEffectInstance(MobEffects.WITHER, 200, 1, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 1200, 1, false, true));
            // Six health points, three hearts, taken from the magic damage source.
            player.hurt(level.damageSources().magic(), 6.0F);

            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                    pos.getX() + 0.5, pos.getY() + 1.5, pos.getZ() + 0.5,
                    40, 0.6, 1.0, 0.6, 0.05);
            level.playSound(null, pos, SoundEvents.WITHER_HURT,
                    SoundSource.PLAYERS, 2.0F, 0.6F);
            sendCinematicTitle(player,
                    Component.translatable("echoesoftheworld.msg.shrine_rejected_title"),
                    Component.translatable("echoesoftheworld.msg.shrine_rejected_sub"));
            player.sendSystemMessage(Component.translatable("echoesoftheworld.msg.shrine_rejected_chat"));
        } else {
            // Ne' armonioso ne' corrotto: l'altare resta silente.
            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.PLAYERS, 1.0F, 1.0F);
            // The arguments are passed as harmony then corruption. The crater's silent message
            // passes them in the opposite order, so each translation string must follow its own
            // order.
            player.sendSystemMessage(Component.translatable(
                    "echoesoftheworld.msg.shrine_silent", stats.harmony(), stats.corruption()));
            return; // niente cooldown per il no-op
        }

        // Only the blessing and curse branches reach this, so the cooldown starts after the
        // effects land.
        markUsed(player, level);
    }

    // =====================================================================
    //  CRATERE SVUOTATO
    // =====================================================================

    private static void handleCraterRose(ServerLevel level, ServerPlayer player, BlockPos pos) {
        if (!checkCooldown(player, level)) {
            player.sendSystemMessage(Component.translatable("echoesoftheworld.msg.shrine_cooldown"));
            return;
        }
        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        PlayerEchoStats stats = data.getPlayerStats(player.getUUID());

        // Corruption is tested first here, the reverse of the altar. A player over both thresholds
        // is therefore blessed at the altar but gets the corrupt outcome at the crater.
        if (stats.corruption() >= 40) {
            // Svuota il cratere di energia ostile.
            data.applyCorruption(player.getUUID(), -8);
            spawnEchoHeart(level, pos);
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 1800, 1, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 1800, 0, false, true));

            level.sendParticles(ParticleTypes.SCULK_SOUL,
                    pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                    50, 0.5, 0.8, 0.5, 0.05);
            level.playSound(null, pos, SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 2.0F, 0.6F);
            sendCinematicTitle(player,
                    Component.translatable("echoesoftheworld.msg.crater_consumed_title"),
                    Component.translatable("echoesoftheworld.msg.crater_consumed_sub"));
            player.sendSystemMessage(Component.translatable("echoesoftheworld.msg.crater_consumed_chat"));
            // La rosa si "consuma" e scompare lasciando il cratere vuoto.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        } else if (stats.harmony() >= 35) {
            // The branch was chosen from stats read before this call, so changing the stored
            // harmony here cannot switch branches mid-handler.
            data.applyHarmony(player.getUUID(), -3);
            // Raw experience points, not levels.
            player.giveExperiencePoints(150);
            spawnEchoHeart(level, pos);
            level.sendParticles(ParticleTypes.HEART,
                    pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                    20, 0.5, 0.8, 0.5, 0.02);
            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.PLAYERS, 2.0F, 1.6F);
            sendCinematicTitle(player,
                    Component.translatable("echoesoftheworld.msg.crater_purified_title"),
                    Component.translatable("echoesoftheworld.msg.crater_purified_sub"));
            player.sendSystemMessage(Component.translatable("echoesoftheworld.msg.crater_purified_chat"));
            // Only the two reacting branches remove the rose. The silent branch leaves it in place
            // for a later attempt.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        } else {
            // Ne' corrotto ne' puro: la rosa non reagisce.
            level.playSound(null, pos, SoundEvents.WITHER_AMBIENT,
                    SoundSource.PLAYERS, 0.6F, 0.6F);
            // Corruption comes first here, matching the crater's own check order.
            player.sendSystemMessage(Component.translatable(
                    "echoesoftheworld.msg.crater_silent", stats.corruption(), stats.harmony()));
            return;
        }

        // The same LAST_USE entry as the altar, so using either shrine blocks both for 6000 ticks.
        markUsed(player, level);
    }

    private static void spawnEchoHeart(ServerLevel level, BlockPos pos) {
        // The drop is spawned at the block's centre, 1.2 above its origin, with an upward push of
        // 0.25, so it rises out of the crater before falling.
        ItemStack heart = new ItemStack(EchoesoftheWorld.ECHO_HEART.get(), 1);
        ItemEntity itemEntity = new ItemEntity(level,
                pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5, heart);
        itemEntity.setDeltaMovement(0.0, 0.25, 0.0);
        level.addFreshEntity(itemEntity);
    }

    // =====================================================================
    //  COOLDOWN E UTIL
    // =====================================================================

    private static boolean checkCooldown(ServerPlayer player, ServerLevel level) {
        long now = level.getGameTime();
        Long last = LAST_USE.get(player.getUUID());
        // A missing entry means the player has never used a shrine. Otherwise the gap must reach
        // 6000: with a last use at 1000, tick 6999 is refused and 7000 is allowed.
        return last == null || (now - last) >= COOLDOWN_TICKS;
    }

    private static void markUsed(ServerPlayer player, ServerLevel level) {
        // Overwrites any earlier time, so the cooldown always runs from the most recent effective
        // use.
        LAST_USE.put(player.getUUID(), level.getGameTime());
    }

    private static void sendCinematicTitle(ServerPlayer player, Component title, Component subtitle) {
        // Fade-in 10, stay 60 and fade-out 15 ticks. The timing packet goes before the texts so
        // the new title shows with these durations.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 60, 15));
        player.connection.send(new ClientboundSetTitleTextPacket(title));
        player.connection.send(new ClientboundSetSubtitleTextPacket(subtitle));
    }
}
