/*
 * Tests how mining, farming, building, PvP, mob kills and trades turn into a player's corruption
 * and harmony, and into per-chunk counters, read back through the "/echoes self" and "/echoes
 * chunk" chat lines. The helpers id and bob pull entity numbers out of the console listings so the
 * tests can target players and mobs. Config overrides shrink limits or raise point values, so a
 * few actions reach the amounts being checked.
 */
package com.norrenor.echoes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** J3: mining, farming, building, PvP, kills and trades turn into corruption and harmony. */
class AlignmentTest {
    /**
     * The biome used by the tests that need a custom config.
     */
    static final String P = "minecraft:plains";

    /** The number of the last entity of this kind in the output (`summon` or `entities` lines). */
    static String id(String out, String kind) {
        // The loop keeps overwriting id, so the last match wins; with no match the method returns
        // null.
        Matcher m = Pattern.compile("(\\d+) minecraft:" + kind).matcher(out);
        String id = null;
        while (m.find()) id = m.group(1);
        return id;
    }

    /**
     * Joins Bob and reads his number from the entity listing that follows.
     */
    static String bob(Game game) {
        return id(game.run("join Bob", "entities 1"), "player \"Bob\"");
    }

    @Test
    void playReachesPlayerAndChunk() {
        try (Game game = new Game()) {
            String bob = bob(game);
            String zombie = id(game.run("summon zombie 3 64 3"), "zombie");
            // Every action runs as Dev, the default player, so the PvP hit lands on Bob.
            String out = game.run("break 1 63 1", "setblock 5 64 5 wheat", "break 5 64 5", "place 2 64 2 stone",
                    "attack " + bob, "kill " + zombie, "/echoes self", "/echoes chunk");
            // +2 farm +1 build, then PvP +5 eats the harmony first, then the zombie's +1 harmony eats corruption.
            assertEquals(List.of("Echoes self > corruption=1 harmony=0 alignment=1 deaths=0 kills=1",
                    "Echoes chunk > mined=2 mobKills=1 pvp=1 deaths=0 visits=2"), Game.tagged(out, "chat"));
        }
    }

    @Test
    void placementRewardsOncePerPositionUntilEvicted() {
        // The memory holds 2 positions: 1 and 2 score +1 each and a re-place at 1 scores nothing,
        // giving harmony 2. Placing at 3 evicts position 1, so the next placement at 1 scores
        // again: 3 and 1 make harmony 4.
        try (Game game = Game.withConfig(P, "harmonyPlacementMemoryLimit = 2")) {
            String out = game.run("place 1 64 1 stone", "place 2 64 1 stone", "break 1 64 1",
                    "place 1 64 1 stone", "/echoes self", "place 3 64 1 stone", "break 1 64 1",
                    "place 1 64 1 dirt", "/echoes self");
            assertEquals(List.of("Echoes self > corruption=0 harmony=2 alignment=-2 deaths=0 kills=0",
                    "Echoes self > corruption=0 harmony=4 alignment=-4 deaths=0 kills=0"), Game.tagged(out, "chat"));
        }
    }

    @Test
    void killsScoreByKindAndDeathsCount() {
        try (Game game = new Game()) {
            String bob = bob(game);
            // Each mob is summoned next to Dev and killed by Dev, using the number read from its
            // summon line.
            for (String kind : List.of("villager", "horse", "cow", "sheep", "pig", "chicken", "rabbit", "cod", "zombie")) {
                game.run("kill " + id(game.run("summon " + kind + " 2 64 2"), kind));
            }
            // Bob's listing gives Dev's number, so Bob can kill Dev.
            String dev = id(game.run("as Bob entities 1"), "player \"Dev\"");
            List<String> chat = Game.tagged(game.run("as Bob kill " + dev, "/echoes self", "as Bob /echoes self"), "chat");
            // 6 + 6 innocent, one streak of 5 passives +3 (the 6th passive adds nothing), hostile +1 harmony;
            // killing a player scores nothing for the killer and counts one death.
            assertEquals(List.of("Dev died", "Echoes self > corruption=14 harmony=0 alignment=14 deaths=1 kills=9",
                    "Echoes self > corruption=0 harmony=0 alignment=0 deaths=0 kills=0"), chat);
            // game.all() scans the whole session log, so the streak message counts across all nine
            // kills.
            assertEquals(1, Game.tagged(game.all(), "chat").stream()
                    .filter(l -> l.equals("Another 5 peaceful animals killed: +3 corruption.")).count());
        }
    }

    @Test
    void tradesPayPastTheDiscountAndAlignmentGivesEffects() {
        // Trades are worth 20 harmony and one PvP hit 120 corruption, so a single action crosses
        // the effect thresholds.
        try (Game game = Game.withConfig(P, "harmonyOnVillagerTrade = 20", "corruptionOnPvp = 120")) {
            String dev = id(game.run("join Bob", "as Bob entities 1"), "player \"Dev\"");
            // The first player tick only takes the trade count as it is.
            String first = game.run("trade", "tick", "trade", "tick 100", "status");
            assertTrue(first.contains("effects: none"), first);
            // Bob's hit on Dev makes Bob corrupted; the two status lines show Dev's reward effect
            // first and then Bob's penalties.
            String second = game.run("trade", "as Bob attack " + dev, "tick 100", "status", "as Bob status");
            assertTrue(second.contains("[actionbar] The villagers thank you with a bonus emerald."), second);
            assertTrue(second.contains("effects: minecraft:hero_of_the_village 3"), second);
            assertTrue(second.contains("effects: minecraft:weakness 1 (220 ticks), minecraft:hunger 1"), second);
            String third = game.run("trade", "trade", "tick 100", "status");
            assertTrue(third.contains("minecraft:regeneration 1") && third.contains("minecraft:resistance 1"), third);
            // The bonus emerald ends up in Dev's hand.
            assertTrue(third.contains("inventory: hand 0: minecraft:emerald x1"), third);
            // The bonus did not come in the first batch.
            assertFalse(Game.tagged(first, "actionbar").contains("The villagers thank you with a bonus emerald."));
        }
    }
}
