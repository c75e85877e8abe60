/*
 * Implements a single-stack compass item that, when used on the server, reports the direction,
 * distance and score of the first danger chunk that WorldEchoSavedData returns near the player.
 * Each use starts a short cooldown, and the use shows a fixed message when the list is empty.
 */
package com.norrenor.echoes.item;

import com.norrenor.echoes.data.WorldEchoSavedData;

import java.util.List;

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
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

public class WhisperCompassItem extends Item {

    public WhisperCompassItem(Properties properties) {
        super(properties.stacksTo(1).rarity(Rarity.UNCOMMON));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (!(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel sl)) {
            return InteractionResultHolder.success(player.getItemInHand(hand));
        }
        ItemStack stack = player.getItemInHand(hand);
        if (sp.getCooldowns().isOnCooldown(this)) {
            return InteractionResultHolder.fail(stack);
        }
        // The 40-tick (2 s) cooldown is applied before the lookup, so even a silent result uses it
        // up.
        sp.getCooldowns().addCooldown(this, 40);
        WorldEchoSavedData data = WorldEchoSavedData.get(sl);
        List<WorldEchoSavedData.DangerChunk> top = data.topDangerChunksNear(sp.blockPosition(), 6, 1);
        if (top.isEmpty()) {
            sp.displayClientMessage(Component.translatable("echoesoftheworld.msg.compass_silent"), true);
            return InteractionResultHolder.success(stack);
        }
        WorldEchoSavedData.DangerChunk c = top.get(0);
        // Adding 8 aims at the middle of the chunk; chunk 2 becomes block 40.
        int x = c.chunkX() * 16 + 8;
        int z = c.chunkZ() * 16 + 8;
        double dx = x - sp.getX();
        double dz = z - sp.getZ();
        // The distance is horizontal only and truncated toward zero, so 12.9 blocks is reported as
        // 12.
        int dist = (int) Math.sqrt(dx * dx + dz * dz);
        String dir = directionLabel(dx, dz);
        sp.displayClientMessage(Component.translatable(
                "echoesoftheworld.msg.compass",
                dir, dist, c.score(), x, z), false);
        sl.playSound(null, sp.blockPosition(),
                SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.7F, 1.4F);
        return InteractionResultHolder.success(stack);
    }

    private static String directionLabel(double dx, double dz) {
        // atan2(dx, -dz) measures clockwise from negative Z, so a target straight toward -Z gives
        // 0 (N) and one toward +X gives 90 (E).
        double angle = Math.toDegrees(Math.atan2(dx, -dz));
        if (angle < 0) angle += 360;
        String[] labels = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
        // Each label covers 45 degrees centred on its heading; 350 degrees rounds to 8, and modulo
        // 8 wraps it back to index 0 (N).
        int idx = (int) Math.round(angle / 45) % 8;
        return labels[idx];
    }
}
