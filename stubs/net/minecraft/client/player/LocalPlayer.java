// Stand-in for Minecraft's LocalPlayer (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

/** The player this client plays; it follows its server player each client tick. */
public class LocalPlayer extends AbstractClientPlayer {
    /**
     * Minecraft's LocalPlayer is not built from a level and a name.
     */
    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }
}
