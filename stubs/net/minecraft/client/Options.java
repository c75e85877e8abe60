// Stand-in for Minecraft's Options (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.client;

public class Options {
    /** F1: the GUI is hidden. */
    public boolean hideGui;
}
