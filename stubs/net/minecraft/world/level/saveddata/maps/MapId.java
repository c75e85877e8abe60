// Stand-in for Minecraft's MapId (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.level.saveddata.maps;

/** The number of a filled map; its data is saved as "map_<id>". */
public record MapId(int id) {
}
