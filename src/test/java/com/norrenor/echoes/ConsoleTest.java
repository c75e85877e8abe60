/*
 * Runs console lines, each of which changes or reads the scripted game, and checks their output as
 * a whole. One test also checks that each of ten bad lines prints its own [fail] line while later
 * lines keep working. Another reads the particle and sound reports to see what a tornado sent to
 * the player and when its clouds end.
 */
package com.norrenor.echoes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The console lines of the start (issues 3, 16): each works, a bad one prints a [fail] line and the game goes on. */
class ConsoleTest {
    @Test
    void consoleLinesWorkAndBadOnesFailWhileTheGameGoesOn() {
        try (Game game = new Game()) {
            // One batch covers dimension teleports, items, sneaking, blocks, a second player,
            // commands run as him and as the server, and a save.
            String out = game.run("tp 0 70 0 the_nether", "status", "tp 2 64 2 minecraft:overworld", "give minecraft:stick 3",
                    "offhand echoesoftheworld:echo_heart 2", "wear echoesoftheworld:echo_helmet", "sneak on", "status",
                    "setblock 1 64 1 minecraft:candle[lit=true]", "block 1 64 1", "join Bob", "as Bob /echoes self",
                    "as Bob /echoes volcano list", "as server /echoes self", "save");
            for (String expected : List.of("at 0.00 70.00 0.00 in minecraft:the_nether", "Dev (survival, sneaking) at 2.00 64.00 2.00",
                    "hand 0: minecraft:stick x3, head: echoesoftheworld:echo_helmet x1 (damage 0/440), offhand: echoesoftheworld:echo_heart x2",
                    "[block] 1 64 1 minecraft:candle[lit=true]", "[chat] Echoes self > corruption=0",
                    "[fail] Unknown or incomplete command: echoes volcano", "[fail] This command can only be used by a player.")) {
                assertTrue(out.contains(expected), expected + " in " + out);
            }
            assertTrue(Files.exists(game.dir.resolve("world/data/echoes_world_state.dat")));
            // The first ten lines are each malformed or unknown; the final status should still
            // succeed.
            String bad = game.run("frobnicate", "/nosuchcommand", "give minecraft:nothing", "give", "tick x",
                    "setblock 1 64 1 minecraft:nope", "setblock 1 64 1 minecraft:candle[lit=maybe]", "summon dragonish 0 64 0",
                    "attack 999", "as Nobody status", "status");
            assertEquals(10, Game.tagged(bad, "fail").size(), bad);
            // The status at the end shows Dev's inventory unchanged by the failures.
            assertTrue(bad.endsWith("offhand: echoesoftheworld:echo_heart x2"), bad);
        }
    }

    @Test
    void particlesSoundsAndWeatherShowWhatReachedThePlayer() {
        try (Game game = new Game()) {
            // The first particles and sounds calls report none, before the tornado has sent
            // anything.
            String storm = game.run("particles", "sounds", "/echoes tornado", "tick 1", "status", "particles");
            assertTrue(storm.startsWith("[particles] none\n[sounds] none\n"), storm);
            // The back-reference \1 requires every cloud received to still be alive on the client.
            assertTrue(storm.matches("(?s).*in minecraft:overworld, weather thunder\n.*"
                    + "\\[particles] echoesoftheworld:echo_cloud received (\\d+), live \\1 EchoCloudParticle\n.*"), storm);
            // Clouds sent before the tornado ends expire by themselves.
            String calm = game.run("tick 1", "/echoes tornado kill", "tick 61", "particles", "particles");
            // The first report still counts the clouds received; the second, with nothing new,
            // reports none.
            assertTrue(calm.matches("(?s).*\\[particles] echoesoftheworld:echo_cloud received \\d+\n.*\\[particles] none"), calm);
        }
    }
}
