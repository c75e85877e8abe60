// Stand-in for Minecraft's Font (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.client.gui;

/** A fixed-width font: every character is 6 pixels wide. */
public class Font {
    public int width(String text) {
        // Minecraft's font uses each glyph's own width.
        return text.length() * 6;
    }
}
