// Stand-in for NeoForge's VanillaGuiLayers (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.ResourceLocation;

/**
 * Only HOTBAR here; NeoForge names every vanilla layer.
 */
public final class VanillaGuiLayers {
    public static final ResourceLocation HOTBAR = ResourceLocation.fromNamespaceAndPath("minecraft", "hotbar");

    private VanillaGuiLayers() {}
}
