/*
 * On server-side use, asks WorldEchoSavedData for the top danger chunks near the player, passing
 * 64 and 3, and turns them into a filled map. The map is centred on the first chunk returned,
 * marked with one decoration per chunk, and given lore that lists them. It is then handed to the
 * player along with a chat breakdown of each chunk's stats. The 60-tick cooldown starts only when
 * a map was actually made.
 */
package com.norrenor.echoes.item;

import com.norrenor.echoes.data.WorldEchoSavedData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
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
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapDecorationType;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public class DangerMapItem extends Item {

    public DangerMapItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        // Client calls and non-server players pass without touching the stack, so all the work
        // happens on the server.
        if (!(player instanceof ServerPlayer serverPlayer) || !(level instanceof ServerLevel serverLevel)) {
            return InteractionResultHolder.pass(player.getItemInHand(usedHand));
        }

        ItemStack stack = player.getItemInHand(usedHand);

        // While the cooldown runs, use fails and nothing is queried.
        if (serverPlayer.getCooldowns().isOnCooldown(this)) {
            return InteractionResultHolder.fail(stack);
        }

        WorldEchoSavedData data = WorldEchoSavedData.get(serverLevel);
        List<WorldEchoSavedData.DangerChunk> chunks = data.topDangerChunksNear(serverPlayer.blockPosition(), 64, 3);

        // With no chunks the player only gets a message, and success is returned without starting
        // the cooldown.
        if (chunks.isEmpty()) {
            serverPlayer.displayClientMessage(
                    Component.translatable("echoesoftheworld.dangermap.none"),
                    false
            );
            return InteractionResultHolder.success(stack);
        }

        WorldEchoSavedData.DangerChunk closest = chunks.get(0);
        // Converts a chunk to its block centre: chunkX 3 gives 3 * 16 + 8 = 56, and chunkX -1
        // gives -8.
        int targetX = closest.chunkX() * 16 + 8;
        int targetZ = closest.chunkZ() * 16 + 8;

        // Scale 2 makes each map pixel 4 blocks wide, so the 128-pixel map spans 512 blocks. The
        // two true flags turn on position tracking and unlimited tracking.
        ItemStack mapItem = MapItem.create(serverLevel, targetX, targetZ, (byte) 2, true, true);
        mapItem.set(DataComponents.CUSTOM_NAME, Component.translatable("echoesoftheworld.dangermap.name")
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));

        MapId mapId = mapItem.get(DataComponents.MAP_ID);
        // Without a map id or saved map data, the map is still given, just without hotspot
        // markers.
        if (mapId != null) {
            MapItemSavedData saved = serverLevel.getMapData(mapId);
            if (saved != null) {
                int idx = 0;
                for (WorldEchoSavedData.DangerChunk c : chunks) {
                    int x = c.chunkX() * 16 + 8;
                    int z = c.chunkZ() * 16 + 8;

                    // The first chunk in the list gets a red X, and the rest get red markers.
                    Holder<MapDecorationType> type = (idx == 0)
                            ? MapDecorationTypes.RED_X
                            : MapDecorationTypes.RED_MARKER;

                    // Each decoration id carries its index so the entries stay distinct in the map
                    // data. The label shows the chunk's score.
                    saved.addDecoration(type, serverLevel, "echo_hotspot_" + idx, x, z, 180.0, Component.literal("Echo " + c.score()));
                    idx++;
                }
            }
        }

        List<Component> lore = new ArrayList<>();
        lore.add(Component.translatable("echoesoftheworld.dangermap.lore_header").withStyle(ChatFormatting.GRAY));
        int idx = 1;
        for (WorldEchoSavedData.DangerChunk c : chunks) {
            // Lore and chat list chunk corners (chunkX * 16), not the +8 centres used for the
            // markers and the confirmation message.
            int x = c.chunkX() * 16;
            int z = c.chunkZ() * 16;
            lore.add(Component.literal("#" + idx++ + " X:" + x + " Z:" + z + " (score=" + c.score() + ")").withStyle(ChatFormatting.RED));
        }
        lore.add(Component.translatable("echoesoftheworld.dangermap.lore_hint").withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));

        mapItem.set(DataComponents.LORE, new ItemLore(lore));

        // If the inventory cannot take the map, it is dropped at the player instead.
        if (!serverPlayer.addItem(mapItem)) {
            serverPlayer.drop(mapItem, false);
        }

        serverPlayer.displayClientMessage(Component.translatable("echoesoftheworld.dangermap.created", targetX, targetZ)
                .withStyle(ChatFormatting.GOLD), false);

        for (WorldEchoSavedData.DangerChunk chunk : chunks) {
            int x = chunk.chunkX() * 16;
            int z = chunk.chunkZ() * 16;
            serverPlayer.displayClientMessage(
                    Component.literal(
                            "- X:" + x + " Z:" + z +
                                    " score=" + chunk.score() +
                                    " (pvp=" + chunk.stats().pvpEvents() +
                                    ", deaths=" + chunk.stats().deaths() +
                                    ", mined=" + chunk.stats().blocksMined() + ")"
                    ).withStyle(ChatFormatting.RED),
                    false
            );
        }

        serverLevel.playSound(null, serverPlayer.blockPosition(), SoundEvents.UI_CARTOGRAPHY_TABLE_TAKE_RESULT, SoundSource.PLAYERS, 0.8F, 1.0F);

        serverPlayer.getCooldowns().addCooldown(this, 60);
        return InteractionResultHolder.success(stack);
    }
}
