/*
 * Implements a totem item whose server-side use either grants a timed buff pair or, when sneaking,
 * runs a shard-consuming ritual. The quick path reads the player's alignment and the first danger
 * chunk that WorldEchoSavedData returns near the player, and those two values decide which buff
 * set applies. The ritual path counts and removes echo shards across the whole inventory through
 * countItem and consumeItem, and may also spend one Echo Heart from the offhand. The cooldown
 * check happens before the item branches, so one cooldown covers both paths, but each path sets
 * its own cooldown length.
 */
package com.norrenor.echoes.item;

import com.norrenor.echoes.EchoesoftheWorld;
import com.norrenor.echoes.data.PlayerEchoStats;
import com.norrenor.echoes.data.WorldEchoSavedData;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Quick-use totem. A right-click grants a buff chosen from local danger and the
 * player's alignment, and reports the nearest danger hotspot. Shift+click runs a
 * "ritual" that consumes echo shards (and optionally an Echo Heart from the
 * offhand) for a longer, stronger buff. Both paths put the item on cooldown.
 */
public class ResonanceTotemItem extends Item {

    public ResonanceTotemItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        // All effects, inventory changes and saved data are handled on the server only; on the
        // client the call reports success without doing anything.
        if (!(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel sl)) {
            return InteractionResultHolder.success(player.getItemInHand(usedHand));
        }
        ItemStack stack = player.getItemInHand(usedHand);
        if (sp.getCooldowns().isOnCooldown(this)) {
            return InteractionResultHolder.fail(stack);
        }

        // Sneaking goes straight to the ritual before any cooldown is set here, so a ritual that
        // fails for lack of shards leaves the item usable again at once.
        if (sp.isShiftKeyDown()) {
            return runRitual(sp, sl, stack);
        }

        sp.getCooldowns().addCooldown(this, 300); // 15s

        WorldEchoSavedData data = WorldEchoSavedData.get(sl);
        PlayerEchoStats stats = data.getPlayerStats(sp.getUUID());
        // Negative values mean harmony outweighs corruption; for example, corruption 10 and
        // harmony 60 give -50.
        int alignment = stats.corruption() - stats.harmony();

        // danger near player
        List<WorldEchoSavedData.DangerChunk> nearby = data.topDangerChunksNear(sp.blockPosition(), 2, 1);
        // An empty result counts as zero danger, so the combat branch cannot fire when no chunk is
        // returned.
        int localDanger = nearby.isEmpty() ? 0 : nearby.get(0).score();

        // 400 ticks is 20 seconds at the standard 20 ticks per second.
        int duration = 400;
        // Danger is checked first, so a score of 160 or more chooses the combat buffs even for a
        // strongly harmonious player.
        if (localDanger >= 160) {
            sp.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, duration, 1));
            sp.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, duration, 0));
            sp.displayClientMessage(Component.translatable("echoesoftheworld.msg.totem.combat"), true);
        } else if (alignment <= -40) {
            sp.addEffect(new MobEffectInstance(MobEffects.REGENERATION, duration, 1));
            sp.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, duration, 0));
            sp.displayClientMessage(Component.translatable("echoesoftheworld.msg.totem.harmony"), true);
        } else {
            sp.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, duration, 0));
            sp.addEffect(new MobEffectInstance(MobEffects.LUCK, duration, 0));
            sp.displayClientMessage(Component.translatable("echoesoftheworld.msg.totem.scouting"), true);
        }
        if (!nearby.isEmpty()) {
            WorldEchoSavedData.DangerChunk top = nearby.get(0);
            // Multiplying by 16 gives the chunk's minimum block corner; chunk -3 becomes block
            // -48, not the chunk centre.
            int x = top.chunkX() * 16, z = top.chunkZ() * 16;
            sp.sendSystemMessage(Component.translatable("echoesoftheworld.msg.totem.hotspot", x, z, top.score()));
        }
        sl.playSound(null, sp.blockPosition(),
                SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.9F, 1.1F);
        return InteractionResultHolder.success(stack);
    }

    private InteractionResultHolder<ItemStack> runRitual(ServerPlayer sp, ServerLevel sl, ItemStack stack) {
        // The count is checked against the full inventory before anything is removed, so a failed
        // attempt consumes nothing.
        int needed = 4;
        int shards = countItem(sp, EchoesoftheWorld.ECHO_SHARD.get());
        if (shards < needed) {
            sp.displayClientMessage(Component.translatable("echoesoftheworld.msg.ritual.need_shards", needed), true);
            return InteractionResultHolder.fail(stack);
        }
        consumeItem(sp, EchoesoftheWorld.ECHO_SHARD.get(), needed);

        boolean amplified = false;
        // If they hold an Echo Heart in offhand, consume it for an enhanced buff
        ItemStack offhand = sp.getOffhandItem();
        // The heart only counts when it is in the offhand slot; hearts elsewhere in the inventory
        // are ignored and not consumed.
        if (offhand.is(EchoesoftheWorld.ECHO_HEART.get())) {
            offhand.shrink(1);
            amplified = true;
        }
        // 20 * 90 is 1800 ticks (90 s) when amplified and 20 * 45 is 900 ticks (45 s) otherwise;
        // amplifier 1 is effect level II and 2 is level III.
        int dur = amplified ? 20 * 90 : 20 * 45;
        int amp = amplified ? 2 : 1;
        // The extra flags build each effect as ambient with no particles and with an icon shown.
        sp.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, dur, amp, true, false, true));
        sp.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, dur, amp, true, false, true));
        sp.addEffect(new MobEffectInstance(MobEffects.REGENERATION, dur, 1, true, false, true));
        sp.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, dur, 0, true, false, true));
        sp.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, dur, 0, true, false, true));
        if (amplified) {
            sp.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, dur, 2, true, false, true));
        }
        // Cooldown matches the ritual's buff duration.
        sp.getCooldowns().addCooldown(this, amplified ? 20 * 90 : 20 * 45);
        sl.playSound(null, sp.blockPosition(), SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1.0F,
                amplified ? 0.7F : 1.0F);
        sl.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                sp.getX(), sp.getY() + 1, sp.getZ(),
                amplified ? 60 : 30, 0.6, 1.0, 0.6, 0.06);
        sp.displayClientMessage(Component.translatable(amplified
                ? "echoesoftheworld.msg.ritual.amplified"
                : "echoesoftheworld.msg.ritual.basic"), true);
        return InteractionResultHolder.success(stack);
    }

    /**
     * Sums the stack counts for every slot the inventory container exposes, so shards spread over
     * several stacks add up.
     */
    private static int countItem(Player p, Item item) {
        int n = 0;
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            ItemStack s = p.getInventory().getItem(i);
            if (s.is(item)) n += s.getCount();
        }
        return n;
    }

    /**
     * Takes from slots in index order and stops once count reaches zero; with stacks of 1 and 5
     * and a count of 4, it empties the first stack and takes 3 from the second.
     */
    private static void consumeItem(Player p, Item item, int count) {
        for (int i = 0; i < p.getInventory().getContainerSize() && count > 0; i++) {
            ItemStack s = p.getInventory().getItem(i);
            if (s.is(item)) {
                int take = Math.min(count, s.getCount());
                s.shrink(take);
                count -= take;
            }
        }
    }
}
