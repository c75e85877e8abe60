package com.norrenor.echoes.gameplay;

import com.norrenor.echoes.data.WorldEchoSavedData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Hooks the daily rollover. Server-side tick check: as soon as a new MC day boundary is crossed,
 * pick the day's Chapter (via {@code maybeRollDailyChapter}) and broadcast a narrative message to
 * every player on the server.
 *
 * <p>When a new chapter rolls, also notify {@link DailyAdventureHandler} so it
 * can decide whether to start a new Daily Adventure (or close an expired one).
 */
@EventBusSubscriber(modid = "echoesoftheworld")
public final class ChronicleHandler {

    /**
     * Static event handlers only; no instances.
     */
    private ChronicleHandler() {}

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Only the overworld drives the day count, so other dimensions cannot roll it a second
        // time.
        if (!level.dimension().equals(Level.OVERWORLD)) return;
        long t = level.getGameTime();
        // Polling once a second means the broadcast can lag a day boundary by up to 19 ticks.
        if (t % 20 != 0) return; // check once per second
        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        // Returns true only on the tick a new day is detected, so the broadcast and the adventure
        // hook run once per day.
        boolean rolled = data.maybeRollDailyChapter(t);
        if (!rolled) return;

        long dayNumber = data.lastDayIndex();
        Component msg = Component.translatable("echoesoftheworld.msg.new_chapter", dayNumber);
        for (ServerPlayer p : level.getServer().getPlayerList().getPlayers()) {
            // true sends to the action bar instead of chat.
            p.displayClientMessage(msg, true);
        }

        // Hook the Daily Adventure rollover.
        DailyAdventureHandler.onNewDay(level, dayNumber);
    }
}
