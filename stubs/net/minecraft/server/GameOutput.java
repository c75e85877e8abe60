// Stand-in for the game's screen output (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.server;

import java.util.function.Consumer;

/** Where the console game shows what a player would see: one "[tag] text" line each. */
public final class GameOutput {
    private static Consumer<String> sink = s -> System.out.println(s);

    private GameOutput() {
    }

    public static synchronized void line(String tag, String text) {
        // The screen shows section-sign formatting codes as colours, not as text.
        sink.accept("[" + tag + "] " + text.replaceAll("\u00a7[0-9a-fk-or]", ""));
    }
}
