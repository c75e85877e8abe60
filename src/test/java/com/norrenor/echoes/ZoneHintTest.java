/*
 * Sets the mined, war and corrupt zone thresholds low enough that one break and one attack mark
 * the chunk, then keeps a newcomer there for 800 ticks and expects each of the three hints exactly
 * twice, once per 400 ticks. A second game with default settings runs the same 800 ticks and
 * expects no echo hints at all.
 */
package com.norrenor.echoes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ZoneHintTest {
    @Test
    void minedWarAndCorruptZonesHintEvery400TicksAndAQuietOneNever() {
        try (Game game = Game.withConfig("minecraft:plains", "minedZoneThreshold = 1", "warZoneThreshold = 1",
                "corruptionOnPvp = 101")) {
            String p = EchoMobsTest.newcomer(game);
            EchoMobsTest.as(game, p, "tick 37", "wear echoesoftheworld:echo_helmet", "wear echoesoftheworld:echo_chestplate",
                    "wear echoesoftheworld:echo_leggings", "wear echoesoftheworld:echo_boots",
                    "attack " + EchoMobsTest.id(game, p, "Dev"), "break 5 63 5");
            String seen = "";
            // Kept in chunk 0 0 against the echoes' knockback.
            for (int i = 0; i < 80; i++) seen += EchoMobsTest.as(game, p, "tp 8 64 8", "tick 10") + "\n";
            List<String> hints = Game.tagged(seen, "actionbar");
            for (String hint : List.of("this area feels unstable...", "war memories linger here.", "corruption is rising around you.")) {
                assertEquals(2, hints.stream().filter(h -> h.equals("Echoes: " + hint)).count(), hints.toString());
            }
        }
        try (Game game = new Game()) {
            String quiet = game.run("tick 800");
            assertTrue(Game.tagged(quiet, "actionbar").stream().noneMatch(h -> h.startsWith("Echoes: ")), quiet);
        }
    }
}
