/*
 * Checks the Storm Sovereign, a breeze boss, spawned by command and also brought by a natural
 * tornado when the corruption gate allows. The command test follows the boss from spawn through
 * its first strike, a phase II bossbar during a fight, its death drops, and its bar not coming
 * back after death. Helpers and the PLAINS biome come from EchoOverlordTest. The second player B
 * is moved 20 blocks away, so aggro and strikes must pick Dev as the nearest player.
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

class StormSovereignTest {
    @Test
    void stormSovereignAggroesTheNearestPlayerStrikesHimCallsTornadoesAndPaysOut() {
        try (Game game = new Game()) {
            // Element 1 of the returned array is Dev's id.
            String dev = EchoOverlordTest.joinAndHitB(game, 0)[1];
            String spawn = game.run("as B tp 20 64 0", "/echoes breezeboss", "entities 40");
            assertEquals(List.of("The Storm Sovereign has emerged!", "The Storm Sovereign has emerged!"),
                    Game.tagged(spawn, "chat").subList(0, 2));
            // The spawn message may carry a colour reset or be plain, and either form passes.
            assertTrue(spawn.contains("Storm Sovereign \u00a7rspawned at your feet.") || spawn.contains("Storm Sovereign spawned"));
            assertEquals(List.of("Storm Sovereign", "Storm Sovereign"), Game.tagged(spawn, "title"));
            // Aggro on the nearest player at once, before any tick.
            assertTrue(spawn.matches("(?s).*minecraft:breeze \"Storm Sovereign\" at 0\\.50 67\\.10 0\\.50 health 280\\.0/280\\.0 target "
                    + dev + " effects minecraft:glowing 1 .*minecraft:resistance 1 .*"), spawn);
            String boss = id(spawn, "minecraft:breeze");
            // The first tick strikes the nearest survival player (Dev, not B 20 blocks away).
            assertTrue(game.run("tick 1", "entities 40").contains("minecraft:lightning_bolt at 0.00 64.00 0.00"));

            game.run("give netherite_sword");
            // The fight helper is given the phase II bossbar line to reach.
            String half = fight(game, boss, "[bossbar] Storm Sovereign — Phase II");
            assertTrue(half.contains("[bossbar] Storm Sovereign bar turns purple"), half);
            // By phase II at least one tornado exists, which the list then shows.
            assertTrue(game.run("/echoes tornado list").contains("[chat] Tornado "));

            // The wide entities range makes the listing include the dropped items checked below.
            String dead = game.run("kill " + boss, "entities 400");
            assertTrue(dead.contains("[chat] Dev has slain the Storm Sovereign!"), dead);
            for (String drop : List.of("minecraft:breeze_rod", "minecraft:wind_charge", "echoesoftheworld:echo_core",
                    "echoesoftheworld:echo_shard", "echoesoftheworld:echo_heart x1", "minecraft:diamond_block")) {
                assertTrue(dead.contains(drop), drop + "\n" + dead);
            }
            // Its body lies a second, still ticking: its bar does not come back.
            assertFalse(game.run("tick 21").contains("[bossbar] Storm Sovereign"));
        }
    }

    @Test
    void aNaturalTornadoBringsTheStormSovereignOnlyPastTheCorruptionGate() {
        // Neither run builds any corruption, so only gate 0 lets the boss come with the tornado.
        for (String gate : List.of("0", "30")) {
            try (Game game = Game.withConfig(PLAINS, "tornadoSpawnChancePerDay = 1000",
                    "breezeOverlordSpawnChancePerTornado = 1000", "bossCorruptionThreshold = " + gate)) {
                String out = game.run("tick 201", "entities 20");
                assertTrue(out.contains("[title] Tornado!"), out);
                // Both the chat line and the boss at x 0.50 must appear for gate 0 and be absent
                // for gate 30.
                assertEquals(gate.equals("0"), out.contains("[chat] The Storm Sovereign has emerged!"), gate);
                assertEquals(gate.equals("0"), out.contains("\"Storm Sovereign\" at 0.50 "), out);
            }
        }
    }
}
