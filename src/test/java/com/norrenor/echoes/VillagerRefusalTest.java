/*
 * Runs villager scenarios in the console game with config overrides, then checks the actionbar
 * refusals and the last log line the interactions print. The first test raises corruption by
 * attacking another player. The second sets the refuse threshold to 0, so corruption alone refuses
 * the player, and places blocks between interactions so that harmony climbs to the forgiveness
 * threshold.
 */
package com.norrenor.echoes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J5: villagers refuse a corrupted player, unless harmony reaches the forgiveness threshold. */
class VillagerRefusalTest {
    static final String REFUSED = "The villager refuses to trade with someone so corrupted.";

    @Test
    void corruptedPlayerIsRefused() {
        try (Game game = Game.withConfig(AlignmentTest.P, "corruptionOnPvp = 20")) {
            String bob = AlignmentTest.bob(game);
            String villager = AlignmentTest.id(game.run("summon villager 2 64 2"), "villager");
            // With 20 corruption per attack, the three interactions happen at corruption 0, 20 and
            // 40, so only the last is refused.
            String out = game.run("interact " + villager, "attack " + bob, "interact " + villager,
                    "attack " + bob, "interact " + villager);
            // Corruption 20 is under the threshold of 40; 40 is at it.
            assertEquals(List.of(REFUSED), Game.tagged(out, "actionbar"));
            // The refusal is the cancelled branch of Main.interact, which logs the event's
            // cancellation result.
            assertTrue(out.endsWith("Dev's interaction with #" + villager + " was refused (FAIL)"), out);
        }
    }

    @Test
    void enoughHarmonyForgivesAndOthersAreNotRefused() {
        // Threshold 0 makes even an uncorrupted player refusable, so only harmony decides the
        // outcome here.
        try (Game game = Game.withConfig(AlignmentTest.P, "corruptionVillagerRefuseThreshold = 0")) {
            String villager = AlignmentTest.id(game.run("summon villager 2 64 2"), "villager");
            String cow = AlignmentTest.id(game.run("summon cow 3 64 3"), "cow");
            String out = game.run("interact " + cow, "interact " + villager, "place 1 64 1 stone",
                    "place 2 64 1 stone", "interact " + villager, "place 3 64 1 stone", "interact " + villager);
            // Harmony 0 and 2 are under the forgiveness threshold of 3; 3 is at it.
            assertEquals(List.of(REFUSED, REFUSED), Game.tagged(out, "actionbar"));
            assertTrue(out.endsWith("Dev interacted with #" + villager + " minecraft:villager"), out);
            // The cow interaction comes first and passes, since refusal applies to villagers only.
            assertTrue(out.contains("Dev interacted with #" + cow + " minecraft:cow"), out);
        }
    }
}
