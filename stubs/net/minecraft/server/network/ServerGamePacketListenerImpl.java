// Stand-in for Minecraft's ServerGamePacketListenerImpl (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.server.network;

import java.util.Set;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.GameOutput;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.RelativeMovement;

/** A player's connection: packets take effect at once (titles are shown, position packets move the player). */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        switch (packet) {
            case ClientboundSetTitleTextPacket title -> GameOutput.line("title", title.getText().getString());
            case ClientboundSetSubtitleTextPacket subtitle -> GameOutput.line("subtitle", subtitle.getText().getString());
            case ClientboundPlayerPositionPacket position -> teleport(position);
            // Title times: the console shows a title at once, for no set time.
            default -> {
            }
        }
    }

    /**
     * Moves the player on the server at once, unlike Minecraft, where this packet only tells the
     * client.
     */
    private void teleport(ClientboundPlayerPositionPacket p) {
        Set<RelativeMovement> relative = p.getRelativeArguments();
        double x = p.getX() + (relative.contains(RelativeMovement.X) ? player.getX() : 0);
        double y = p.getY() + (relative.contains(RelativeMovement.Y) ? player.getY() : 0);
        double z = p.getZ() + (relative.contains(RelativeMovement.Z) ? player.getZ() : 0);
        player.moveTo(x, y, z);
        player.setYRot(p.getYRot() + (relative.contains(RelativeMovement.Y_ROT) ? player.getYRot() : 0));
        player.setXRot(p.getXRot() + (relative.contains(RelativeMovement.X_ROT) ? player.getXRot() : 0));
    }
}
