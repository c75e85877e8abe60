// Stand-in for Minecraft's LevelAccessor (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.level;

/** A world that blocks can be read from (and, on a level, changed in). */
public interface LevelAccessor extends BlockGetter {
}
