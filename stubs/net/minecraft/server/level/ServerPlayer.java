// Stand-in for Minecraft's ServerPlayer (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.entity.player.Player;

/** A player on the server: its connection, statistics and level; it respawns in the overworld. */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private boolean disconnected;
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /** A sound only this player hears. */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Source, volume and pitch are ignored here, unlike Minecraft, which sends them to the
        // client.
        hear(sound.toString());
    }

    public ServerStatsCounter getStats() {
        return stats;
    }

    public boolean hasDisconnected() {
        return disconnected;
    }

    /** Internal: the player left the game. */
    public void disconnect() {
        disconnected = true;
    }

    /** Internal: moves the player, into another level if need be. */
    public void teleportTo(ServerLevel target, double x, double y, double z) {
        if (target != level()) {
            serverLevel().removePlayer(this);
            target.addPlayer(this);
        }
        moveTo(x, y, z);
        setDeltaMovement(0, 0, 0);
        fallDistance = 0;
    }

    @Override
    protected void respawn() {
        super.respawn();
        teleportTo(server.overworld(), 0.0, 64.0, 0.0);
    }
}
