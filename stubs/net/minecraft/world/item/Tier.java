// Stand-in for Minecraft's Tier (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.item;

/** A tool material: durability and melee damage bonus. */
public interface Tier {
    int getUses();

    float getAttackDamageBonus();
}
