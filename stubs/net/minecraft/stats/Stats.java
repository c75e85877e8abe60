// Stand-in for Minecraft's Stats (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;

public final class Stats {
    public static final StatType<ResourceLocation> CUSTOM = new StatType<>("minecraft:custom");
    public static final ResourceLocation TRADED_WITH_VILLAGER =
            ResourceLocation.fromNamespaceAndPath("minecraft", "traded_with_villager");

    private Stats() {}
}
