/*
 * On server-side use, prints the chronicle held in the overworld's WorldEchoSavedData into the
 * player's chat. It shows a title, every world story chapter, then at most the newest daily
 * chapters, with a note on how many older ones were left out. A 40-tick cooldown limits how often
 * it can be read.
 */
package com.norrenor.echoes.item;

import com.norrenor.echoes.data.WorldEchoSavedData;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class EchoChronicleItem extends Item {
    /**
     * Number of newest daily chapters shown.
     */
    private static final int RECENT_CHAPTERS = 6;

    public EchoChronicleItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        // On the client the use reports success but prints nothing; the server call does the work.
        if (!(player instanceof ServerPlayer serverPlayer) || !(level instanceof ServerLevel serverLevel)) {
            return InteractionResultHolder.success(player.getItemInHand(usedHand));
        }

        ItemStack stack = player.getItemInHand(usedHand);
        if (serverPlayer.getCooldowns().isOnCooldown(this)) {
            return InteractionResultHolder.fail(stack);
        }
        // The cooldown starts before any output, so it applies even when there is nothing to show.
        serverPlayer.getCooldowns().addCooldown(this, 40);

        // Data always comes from the overworld, whichever dimension the item is used in.
        ServerLevel overworld = serverLevel.getServer().overworld();
        WorldEchoSavedData data = WorldEchoSavedData.get(overworld);

        // Header
        serverPlayer.sendSystemMessage(
                Component.translatable("echoesoftheworld.chronicle.title").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)
        );

        // Map-level long story
        for (String chapter : data.worldStoryChapters()) {
            serverPlayer.sendSystemMessage(Component.literal(chapter).withStyle(ChatFormatting.GRAY));
        }

        // Parties quotidiennes
        List<String> daily = data.dailyChapters();
        if (daily.isEmpty()) {
            serverPlayer.sendSystemMessage(
                    Component.translatable("echoesoftheworld.chronicle.no_days").withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC)
            );
        } else {
            serverPlayer.sendSystemMessage(
                    Component.translatable("echoesoftheworld.chronicle.recent_header").withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD)
            );
            // Gives the index of the first daily chapter shown. With 10 chapters, from is 4, so
            // entries 4 to 9 appear and the note reports 4 hidden. With 3 chapters, from is 0 and
            // no note is sent.
            int from = Math.max(0, daily.size() - RECENT_CHAPTERS);
            for (int i = from; i < daily.size(); i++) {
                serverPlayer.sendSystemMessage(
                        Component.literal("- " + daily.get(i)).withStyle(ChatFormatting.AQUA)
                );
            }
            if (from > 0) {
                serverPlayer.sendSystemMessage(
                        Component.translatable("echoesoftheworld.chronicle.older_hidden", from)
                                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC)
                );
            }
        }

        serverLevel.playSound(null, serverPlayer.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 0.7F, 1.05F);
        // The true flag shows this confirmation on the action bar rather than in chat.
        serverPlayer.displayClientMessage(Component.translatable("echoesoftheworld.chronicle.opened"), true);
        return InteractionResultHolder.success(stack);
    }
}
