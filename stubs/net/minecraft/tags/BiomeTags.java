// Stand-in for Minecraft's BiomeTags (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.tags;

import net.minecraft.world.level.biome.Biome;

public final class BiomeTags {
    public static final TagKey<Biome> IS_MOUNTAIN = new TagKey<>("is_mountain",
            "minecraft:meadow", "minecraft:frozen_peaks", "minecraft:jagged_peaks", "minecraft:stony_peaks",
            "minecraft:snowy_slopes", "minecraft:grove", "minecraft:cherry_grove");
    public static final TagKey<Biome> IS_BADLANDS = new TagKey<>("is_badlands",
            "minecraft:badlands", "minecraft:eroded_badlands", "minecraft:wooded_badlands");

    private BiomeTags() {
    }
}
