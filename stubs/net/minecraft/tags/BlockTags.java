// Stand-in for Minecraft's BlockTags (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> CROPS = new TagKey<>("crops",
            "minecraft:wheat", "minecraft:carrots", "minecraft:potatoes", "minecraft:beetroots");
    /**
     * Only oak leaves, unlike Minecraft.
     */
    public static final TagKey<Block> LEAVES = new TagKey<>("leaves", "minecraft:oak_leaves");

    private BlockTags() {
    }
}
