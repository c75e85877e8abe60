// Stand-in for Minecraft's ItemLore (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;

/** Lines of text under an item's name. */
public record ItemLore(List<Component> lines) {
}
