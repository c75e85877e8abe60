// Stand-in for Minecraft's SoundSource (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.sounds;

public enum SoundSource {
    /**
     * Fewer than Minecraft's categories.
     */
    WEATHER, HOSTILE, NEUTRAL, PLAYERS, AMBIENT
}
