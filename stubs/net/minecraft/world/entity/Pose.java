// Stand-in for Minecraft's Pose (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.entity;

public enum Pose {
    /**
     * Only three of Minecraft's poses exist here.
     */
    STANDING,
    CROUCHING,
    DIGGING
}
