// Stand-in for Minecraft's Enemy (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.entity.monster;

/** Marks hostile mobs (they hunt survival players). */
public interface Enemy {
}
