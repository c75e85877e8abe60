// Stand-in for Minecraft's ItemLike (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything that stands for an item (items, blocks, registered item holders). */
public interface ItemLike {
    Item asItem();
}
