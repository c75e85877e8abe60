/*
 * Checks that an echo mob rises in chunk 0 0 according to what happened there: a mined block
 * brings a Miner Echo, a hit on a player brings a Warrior Echo, and repeated deaths with alignment
 * bring a Death Echo. Each test sends console lines through Game as a new player and reads the
 * tagged "[entities]", "[status]" and "[actionbar]" lines it prints. awaitEcho ticks until the
 * awakening message shows, and named then picks out the line of one echo by its quoted name.
 */
package com.norrenor.echoes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class EchoMobsTest {
    /** Dev goes far; a player new to this JVM joins (the mod's echo timers are static maps by player UUID). */
    static String newcomer(Game game) {
        // Base 36 of the clock gives a name unique within the run, e.g. a nanoTime of 46656 gives
        // "P1000".
        String name = "P" + Long.toString(System.nanoTime(), 36);
        game.run("tp 5000 64 5000", "join " + name);
        return name;
    }

    static String as(Game game, String p, String... lines) {
        // Every line becomes "as p <line>" and all run in one Game.run call, so the result holds
        // the output of each, in order.
        return game.run(Arrays.stream(lines).map(l -> "as " + p + " " + l).toArray(String[]::new));
    }

    /** The named entity's number, as the viewer sees it. */
    static String id(Game game, String viewer, String name) {
        // If no listed entity has that name, named gives "" and this returns an empty id.
        return named(as(game, viewer, "entities 100000"), name).split(" ")[0];
    }

    /** Ticks (at most 20000: a 14% roll every 100) until an echo awakens, keeping p in chunk 0 0. */
    static String awaitEcho(Game game, String p) {
        // Each pass puts p back at 8 64 8 before ticking, so the echo spawns in chunk 0 0 even
        // after p has been moved.
        for (int i = 0; !as(game, p, "tp 8 64 8", "tick 100").contains("something from the past has awakened"); i++) {
            assertTrue(i < 200, "no echo awakened");
        }
        return as(game, p, "entities 64");
    }

    static String named(String text, String name) {
        // Matching the name inside quotes keeps other entities that merely share words from being
        // picked; when nothing matches the result is "" and the caller's match fails with that
        // empty text.
        return Game.tagged(text, "entities").stream().filter(l -> l.contains("\"" + name + "\"")).findFirst().orElse("");
    }

    @Test
    void aMinedChunkRaisesAMinerEchoThatBlindsDarkensAndDropsItsLoot() {
        try (Game game = Game.withConfig("minecraft:plains", "minedZoneThreshold = 1")) {
            String p = newcomer(game);
            // The Echo armor keeps the player alive among the echo's hits.
            as(game, p, "wear echoesoftheworld:echo_helmet", "wear echoesoftheworld:echo_chestplate",
                    "wear echoesoftheworld:echo_leggings", "wear echoesoftheworld:echo_boots", "break 5 63 5");
            awaitEcho(game, p);
            // One more 100-tick step gives the echo time to take a target and act before its line
            // and p's status are read.
            String out = as(game, p, "tick 100", "entities 16", "status");
            String echo = named(out, "Miner Echo");
            assertTrue(echo.matches("\\d+ minecraft:zombie \"Miner Echo\" at .* health 50.0/50.0 holding "
                    + "minecraft:netherite_pickaxe target \\d+ effects minecraft:glowing 1 .*minecraft:fire_resistance 1 .*"), echo);
            // The third status line is where p's active effects are listed.
            String effects = Game.tagged(out, "status").get(2);
            assertTrue(effects.contains("minecraft:blindness") && effects.contains("minecraft:darkness"), effects);
            // The echo's id is the first field of its entities line; "entities 3" then shows the
            // loot dropped close to p.
            String death = as(game, p, "kill " + echo.split(" ")[0], "entities 3", "status");
            assertEquals(List.of("The echo fades away."), Game.tagged(death, "actionbar"));
            assertTrue(death.contains("echoesoftheworld:echo_shard") && death.contains("minecraft:raw_iron")
                    && Game.tagged(death, "status").get(2).contains("minecraft:absorption"), death);
        }
    }

    @Test
    void eachZoneRaisesItsOwnEchoAndAMinedZoneOnlyMiners() {
        // Mined and war zone at once: a failed miner roll does not fall through to a warrior.
        try (Game game = Game.withConfig("minecraft:plains", "minedZoneThreshold = 1", "warZoneThreshold = 1")) {
            String p = newcomer(game);
            // One call makes both a war zone (p hits Dev) and a mined zone (the broken block) in
            // the same chunk.
            String seen = as(game, p, "attack " + id(game, p, "Dev"), "break 5 63 5");
            // Twenty rounds of 300 ticks, about 6000 ticks in all; every round's output is kept,
            // so an echo seen once, even one that later leaves, still counts.
            for (int i = 0; i < 20; i++) seen += as(game, p, "tp 8 64 8", "tick 300", "entities 64");
            assertTrue(seen.contains("\"Miner Echo\"") && !seen.contains("\"Warrior Echo\""), seen);
        }
        try (Game game = Game.withConfig("minecraft:plains", "warZoneThreshold = 1")) {
            String p = newcomer(game);
            as(game, p, "attack " + id(game, p, "Dev"));
            String echo = named(awaitEcho(game, p), "Warrior Echo");
            assertTrue(echo.matches("\\d+ minecraft:stray \"Warrior Echo\" .* holding minecraft:bow .*"), echo);
        }
        // Four deaths and alignment 60: a death echo.
        try (Game game = Game.withConfig("minecraft:plains", "corruptionOnPvp = 60")) {
            String p = newcomer(game);
            as(game, p, "attack " + id(game, p, "Dev"));
            // Dev kills p four times; the id is looked up again, from Dev's view, before each
            // kill.
            for (int i = 0; i < 4; i++) game.run("kill " + id(game, "Dev", p));
            assertTrue(as(game, p, "/echoes self").contains("alignment=60 deaths=4"));
            String echo = named(awaitEcho(game, p), "Death Echo");
            assertTrue(echo.matches("\\d+ minecraft:husk \"Death Echo\" .* holding minecraft:netherite_sword .*"), echo);
        }
    }
}
