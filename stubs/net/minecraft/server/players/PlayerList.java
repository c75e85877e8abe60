// Stand-in for Minecraft's PlayerList (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** The players on the server, in joining order. */
public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /** Stand-in hook: a player joins (and enters its level). */
    public void add(ServerPlayer player) {
        if (!players.contains(player)) players.add(player);
        player.serverLevel().addPlayer(player);
    }

    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) {
            if (p.getUUID().equals(id)) return p;
        }
        return null;
    }

    /** Stand-in hook. */
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) {
            if (p.getName().getString().equals(name)) return p;
        }
        return null;
    }
}
