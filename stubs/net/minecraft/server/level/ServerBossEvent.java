// Stand-in for Minecraft's ServerBossEvent (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.GameOutput;
import net.minecraft.world.BossEvent;

/** A boss bar shown to a set of players: each player sees "[bossbar] name" lines when it appears, renames or goes. */
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    public void addPlayer(ServerPlayer player) {
        if (players.add(player) && visible) show(player);
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player) && visible) hide(player);
    }

    public void removeAllPlayers() {
        for (ServerPlayer p : new ArrayList<>(players)) {
            removePlayer(p);
        }
    }

    public Collection<ServerPlayer> getPlayers() {
        return Collections.unmodifiableCollection(players);
    }

    public void setVisible(boolean visible) {
        if (this.visible == visible) return;
        this.visible = visible;
        for (ServerPlayer p : players) {
            if (visible) show(p); else hide(p);
        }
    }

    @Override
    public void setName(Component name) {
        String before = this.name == null ? "" : this.name.getString();
        super.setName(name);
        // Compares text, not components as Minecraft does, so a rename to the same words prints
        // nothing.
        if (!visible || before.equals(name.getString())) return;
        for (ServerPlayer p : players) show(p);
    }

    @Override
    public void setColor(BossBarColor color) {
        BossBarColor before = this.color;
        super.setColor(color);
        if (!visible || before == color) return;
        for (ServerPlayer p : players) GameOutput.line("bossbar", name.getString() + " bar turns " + color.name().toLowerCase(java.util.Locale.ROOT));
    }

    /**
     * The player is ignored: one console line per player, where Minecraft sends a packet to that
     * player.
     */
    private void show(ServerPlayer player) {
        GameOutput.line("bossbar", name.getString());
    }

    private void hide(ServerPlayer player) {
        GameOutput.line("bossbar", name.getString() + " removed");
    }
}
