// Stand-in for Minecraft's ItemAttributeModifiers (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.item.component;

/** What holding the item adds: melee damage bonus and attack speed modifier. */
public record ItemAttributeModifiers(double attackDamage, double attackSpeed) {
}
