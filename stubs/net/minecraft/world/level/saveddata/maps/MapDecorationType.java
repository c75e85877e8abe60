// Stand-in for Minecraft's MapDecorationType (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.level.saveddata.maps;

/** A kind of map marker, by its asset name. */
public record MapDecorationType(String assetId) {
}
