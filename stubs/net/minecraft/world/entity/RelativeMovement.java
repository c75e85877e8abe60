// Stand-in for Minecraft's RelativeMovement (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.entity;

/** Which parts of a teleport packet are offsets from the current position/rotation. */
public enum RelativeMovement {
    X,
    Y,
    Z,
    Y_ROT,
    X_ROT
}
