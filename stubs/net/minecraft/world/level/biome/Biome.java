// Stand-in for Minecraft's Biome (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.level.biome;

/** The world has one biome; its id (on the holder) is all that tells biomes apart here. */
public class Biome {
}
