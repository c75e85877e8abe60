// Stand-in for Minecraft's Unit (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
