// Stand-in for Minecraft's InteractionResult (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world;

public enum InteractionResult {
    /**
     * Fewer values than Minecraft's.
     */
    SUCCESS,
    PASS,
    FAIL
}
