// Stand-in for Minecraft's ChatFormatting (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft;

/** Text styles; the console shows plain text, so a style only travels with its component. */
public enum ChatFormatting {
    /**
     * Minecraft's enum has more styles, each with a colour code.
     */
    DARK_PURPLE, GOLD, GRAY, DARK_GRAY, AQUA, RED, DARK_RED, LIGHT_PURPLE, YELLOW, WHITE, BOLD, ITALIC
}
