// Stand-in for Minecraft's AbstractClientPlayer (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/** A player as the client sees it. */
public abstract class AbstractClientPlayer extends Player {
    /**
     * Takes a name where Minecraft takes a GameProfile.
     */
    protected AbstractClientPlayer(ClientLevel level, String name) {
        super(level, name);
    }
}
