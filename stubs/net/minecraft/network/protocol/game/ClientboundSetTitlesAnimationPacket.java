// Stand-in for Minecraft's ClientboundSetTitlesAnimationPacket (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Title fade-in, stay and fade-out ticks; the console shows titles at once, so only the values are kept. */
public class ClientboundSetTitlesAnimationPacket implements Packet<Object> {
    /**
     * No getters here, unlike Minecraft's getFadeIn, getStay and getFadeOut.
     */
    private final int fadeIn;
    private final int stay;
    private final int fadeOut;

    public ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) {
        this.fadeIn = fadeIn;
        this.stay = stay;
        this.fadeOut = fadeOut;
    }

    @Override
    public String toString() {
        return "times " + fadeIn + "/" + stay + "/" + fadeOut;
    }
}
