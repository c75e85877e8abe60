// Stand-in for Minecraft's GuiGraphics (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

/** Records what is drawn on it (text and filled rectangles), one line per call. */
public class GuiGraphics {
    private final int width;
    private final List<String> drawn = new ArrayList<>();
    private String layer = "";

    public GuiGraphics(int width) {
        this.width = width;
    }

    public int guiWidth() {
        return width;
    }

    /** Returns the x just after the text. */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        drawn.add(layer + "text \"" + text + "\" at " + x + "," + y + " color " + argb(color) + (dropShadow ? " shadow" : ""));
        return x + font.width(text);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        drawn.add(layer + "fill " + minX + "," + minY + " to " + maxX + "," + maxY + " color " + argb(color));
    }

    /** Internal: the layer whose drawing follows (its id prefixes the recorded lines). */
    public void setLayer(String layer) {
        this.layer = layer.isEmpty() ? "" : layer + " ";
    }

    /** Internal: what was drawn, in order. */
    public List<String> drawn() {
        return List.copyOf(drawn);
    }

    private static String argb(int color) {
        return String.format("#%08X", color);
    }
}
