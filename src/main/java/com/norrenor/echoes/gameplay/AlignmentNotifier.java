package com.norrenor.echoes.gameplay;

import com.norrenor.echoes.network.EchoAlignmentChangePayload;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Notifica client delle modifiche di allineamento (Corruzione/Armonia).
 *
 * Le modifiche accodate vengono accumulate per player e spedite in batch
 * ogni 40 tick (2 secondi) tramite onLevelTick, per evitare un pacchetto
 * per ogni singola modifica.
 */
@EventBusSubscriber(modid = "echoesoftheworld")
public final class AlignmentNotifier {

    /** Mappa player -> [deltaCorruption, deltaHarmony] cumulati tra due flush. */
    private static final Map<UUID, int[]> pending = new ConcurrentHashMap<>();

    private AlignmentNotifier() {}

    /**
     * Notifica IMMEDIATA al client del gain attuale, senza passare dalla coda.
     */
    public static void notifyImmediate(ServerPlayer player, int corruptionDelta, int harmonyDelta) {
        // All-zero changes are dropped so no empty packet is sent.
        if (corruptionDelta == 0 && harmonyDelta == 0) return;
        PacketDistributor.sendToPlayer(player,
                new EchoAlignmentChangePayload(corruptionDelta, harmonyDelta));
    }

    /**
     * Accoda una modifica per il prossimo flush batch (ogni 40 tick).
     */
    public static void queue(ServerPlayer player, int corruptionDelta, int harmonyDelta) {
        if (corruptionDelta == 0 && harmonyDelta == 0) return;
        // One accumulator per player UUID. Repeated queue calls sum into it, so +5 then -2
        // corruption goes out as a single +3.
        int[] arr = pending.computeIfAbsent(player.getUUID(), k -> new int[2]);
        // The map is concurrent, but these in-place increments on the array are not atomic.
        arr[0] += corruptionDelta;
        arr[1] += harmonyDelta;
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Only the server side flushes, and only the overworld tick drives it. This keeps the
        // flush to once per 40 ticks instead of once per loaded dimension.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!level.dimension().equals(Level.OVERWORLD)) return;

        // Uses overworld game time, so the flush lands on multiples of 40, not 40 ticks after the
        // queue call.
        if ((level.getGameTime() % 40L) != 0L) return; // ogni 2 secondi
        if (pending.isEmpty()) return;

        // Drena la coda in batch.
        Iterator<Map.Entry<UUID, int[]>> it = pending.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, int[]> entry = it.next();
            int[] arr = entry.getValue();
            // The player can be looked up from any dimension through the server player list.
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(entry.getKey());
            // Deltas that cancelled out to zero are not sent.
            if (player != null && (arr[0] != 0 || arr[1] != 0)) {
                PacketDistributor.sendToPlayer(player,
                        new EchoAlignmentChangePayload(arr[0], arr[1]));
            }
            // Entries are removed even when the player is offline, so changes for absent players
            // are discarded, not kept for later.
            it.remove();
        }
    }
}
