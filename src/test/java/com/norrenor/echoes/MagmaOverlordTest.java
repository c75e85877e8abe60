/*
 * Checks the Magma Overlord boss. Summoned with "/echoes magmaboss", it sets fire to a nearby
 * player who is not its target. As Dev weakens it, it passes through its phases and starts raining
 * falling blocks, and when it dies it leaves its loot and no smaller cubes. A second test checks
 * that an eruption brings the boss only when the corruption gate is 0. It reuses the fight and id
 * helpers, while until polls a set of lines until their output shows a text.
 */
package com.norrenor.echoes;

import static com.norrenor.echoes.EchoOverlordTest.PLAINS;
import static com.norrenor.echoes.EchoOverlordTest.fight;
import static com.norrenor.echoes.EchoOverlordTest.id;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class MagmaOverlordTest {
    /** Runs the lines up to `max` times until their output holds the text; returns the last output. */
    static String until(Game game, String text, int max, String... lines) {
        // Starting empty makes the first pass run, and unlike fight, only the output of the last
        // pass is kept and returned.
        String out = "";
        for (int i = 0; i < max && !out.contains(text); i++) {
            out = game.run(lines);
        }
        assertTrue(out.contains(text), text);
        return out;
    }

    @Test
    void magmaOverlordBurnsAndRainsMagmaAsItWeakensThenDiesWithoutSplitting() {
        try (Game game = new Game()) {
            // B stands 5 blocks away: not the cube's target, but inside its fire aura.
            String spawn = game.run("join B", "as B tp 5 64 0", "/echoes magmaboss", "entities 10");
            assertEquals(List.of("B joined the game", "The Magma Overlord has emerged!", "The Magma Overlord has emerged!",
                    "Magma Overlord spawned at your feet."), Game.tagged(spawn, "chat"));
            assertEquals(List.of("Magma Overlord", "Magma Overlord"), Game.tagged(spawn, "title"));
            // The boss appears at 0.50 66.10 0.50 with its full 220 health and fire resistance.
            assertTrue(spawn.matches("(?s).*minecraft:magma_cube \"Magma Overlord\" at 0\\.50 66\\.10 0\\.50 health 220\\.0/220\\.0 "
                    + "effects minecraft:fire_resistance 1 .*"), spawn);
            String boss = id(spawn, "minecraft:magma_cube");

            game.run("give netherite_sword");
            assertTrue(fight(game, boss, "[bossbar] Magma Overlord — Phase II").contains("[bossbar] Magma Overlord bar turns red"));
            // Up to 60 single ticks, waiting for B's status to show him on fire.
            until(game, "B (survival, on fire)", 60, "tick 1", "as B status");
            fight(game, boss, "[bossbar] Magma Overlord — Fureur");
            // Up to 100 single ticks, waiting for a falling block to be listed within 30 blocks.
            until(game, "minecraft:falling_block", 100, "tick 1", "entities 30");

            String dead = game.run("kill " + boss, "entities 30");
            assertTrue(dead.contains("[chat] Dev has slain the Magma Overlord!"), dead);
            // With no magma cube left near Dev, the boss has not split.
            assertFalse(dead.contains(" minecraft:magma_cube at "), dead);
            // Each drop has to appear along with a listed item entity.
            for (String drop : List.of("minecraft:magma_cream", "echoesoftheworld:echo_core", "echoesoftheworld:echo_shard",
                    "echoesoftheworld:echo_heart x1", "minecraft:netherite_scrap")) {
                assertTrue(dead.contains("minecraft:item at ") && dead.contains(drop), drop + "\n" + dead);
            }
            // Its body lies a second, still ticking: its bar does not come back.
            assertFalse(game.run("tick 21").contains("[bossbar] Magma Overlord"));
        }
    }

    @Test
    void anEruptionBringsTheMagmaOverlordOnlyPastTheCorruptionGate() {
        // Dev has no corruption in a new game, so the boss can emerge with a gate of 0 but not
        // with a gate of 30.
        for (String gate : List.of("0", "30")) {
            try (Game game = Game.withConfig(PLAINS, "magmaOverlordSpawnChance = 1000", "bossCorruptionThreshold = " + gate)) {
                // 640 ticks after the eruption, the volcano has gone quiet and the listing spans
                // 400 blocks.
                String out = game.run("/echoes volcano", "/echoes volcano erupt", "tick 640", "entities 400");
                assertTrue(out.contains("has gone quiet."), out);
                assertEquals(gate.equals("0"), out.contains("[chat] The Magma Overlord has emerged!"), gate);
                // The wide cube stands on the crater around the one-block shaft, unhurt by its landing.
                assertEquals(gate.equals("0"), out.matches("(?s).*\"Magma Overlord\" at \\S+ 1\\d\\d\\.\\d+ \\S+ health 220\\.0/220\\.0 .*"), out);
            }
        }
    }
}
