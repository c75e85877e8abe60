/*
 * Checks the Echo Overlord boss from end to end: the corruption gate on "/echoes boss", the
 * awakening with its titles, lightning and darkness, the phase changes shown through "[bossbar]"
 * lines while Dev fights it, the minions, the rewards once it is slain, the natural spawn after
 * the first day, and the config switches that turn these off. With corruptionOnPvp set to 100, a
 * single hit from Dev on B meets the 100 corruption that the gate asks for. joinAndHitB sets up
 * that hit and returns both ids. fight repeats attacks until a given bossbar text shows, and id
 * reads entity numbers from the listing.
 */
package com.norrenor.echoes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class EchoOverlordTest {
    static final String PLAINS = "minecraft:plains";

    /** The id of the first listed entity of this type and name. */
    static String id(String entities, String typeAndName) {
        // The quoted type and name is matched literally and the number just before it is captured;
        // with no match the assertion fails and prints the listing.
        Matcher m = Pattern.compile("(\\d+) " + Pattern.quote(typeAndName)).matcher(entities);
        assertTrue(m.find(), entities);
        return m.group(1);
    }

    /** B joins; Dev attacks him `hits` times. Entity ids run on across games in one JVM: Dev's is B's less one. */
    static String[] joinAndHitB(Game game, int hits) {
        String b = id(game.run("join B", "entities 5"), "minecraft:player \"B\"");
        for (int i = 0; i < hits; i++) {
            game.run("attack " + b);
        }
        // Ids count on by one, so with B at 42 this returns {"42", "41"}.
        return new String[] {b, String.valueOf(Integer.parseInt(b) - 1)};
    }

    /** Dev hits the boss every half second until the text shows. */
    static String fight(Game game, String id, String until) {
        StringBuilder out = new StringBuilder();
        // At most 200 rounds of one attack and 10 ticks, 2000 ticks in all; the text is searched
        // in everything gathered, so it is still found if an earlier round printed it.
        for (int i = 0; i < 200 && out.indexOf(until) < 0; i++) {
            out.append(game.run("attack " + id, "tick 10")).append('\n');
        }
        assertTrue(out.indexOf(until) >= 0, until);
        return out.toString();
    }

    @Test
    void corruptedPlayerSummonsTheOverlordFightsItThroughItsPhasesAndSlaysIt() {
        try (Game game = Game.withConfig(PLAINS, "corruptionOnPvp = 100")) {
            // Before any profile exists, the boss command fails with the first message; once
            // "/echoes self" has run, the gate reports Dev's corruption of 0 against the 100 it
            // requires.
            assertEquals(List.of("No echo profile available yet.",
                    "The Echo Overlord answers only to the fully corrupted. Required corruption: 100 (you have 0)."),
                    Game.tagged(game.run("/echoes boss", "/echoes self", "/echoes boss"), "fail"));
            // Index 1 is Dev's id; Dev now has corruption 100.
            String dev = joinAndHitB(game, 1)[1];

            String awake = game.run("/echoes boss", "entities 40");
            assertTrue(awake.contains("[chat] Echo Overlord spawned near Dev"), awake);
            // Splitting on the title and subtitle pair and subtracting one counts how often it
            // appears: exactly twice.
            assertEquals(2, awake.split("\\[title] The Echo Overlord Awakens\n\\[subtitle] The echoes take form").length - 1, awake);
            // A full 800 health, Dev as its target, and level 1 strength, speed and resistance
            // plus glowing.
            assertTrue(awake.matches("(?s).*minecraft:warden \"Echo Overlord\" at \\S+ \\S+ \\S+ health 800\\.0/800\\.0 target " + dev + " "
                    + "effects minecraft:strength 1 .*minecraft:speed 1 .*minecraft:resistance 1 .*minecraft:glowing.*"), awake);
            // B is still at the origin with the 19 health left by Dev's hit, and carries the
            // 600-tick darkness.
            assertTrue(awake.contains("\"B\" at 0.00 64.00 0.00 health 19.0/20.0 effects minecraft:darkness 1 (600 ticks)"), awake);
            // Pieces minus one gives the count: eight lightning bolts are listed.
            assertEquals(8, awake.split("minecraft:lightning_bolt").length - 1, awake);
            String boss = id(awake, "minecraft:warden");

            game.run("give netherite_sword");
            String half = fight(game, boss, "[bossbar] Echo Overlord — Phase II");
            // Before Phase II is reached, the bar first shows under its bare name and then turns
            // purple.
            assertTrue(half.contains("[bossbar] Echo Overlord\n") && half.contains("[bossbar] Echo Overlord bar turns purple"), half);
            // It kills Dev (mob attack) on the way: his alignment goes back to zero.
            assertTrue(half.contains("[chat] The Echo Overlord took your echoes: your corruption and harmony are reset to 0."));
            String last = fight(game, boss, "[bossbar] Echo Overlord — \u00c9veil Final");
            // One burst of hits may carry it past both thresholds inside the first fight.
            assertTrue((half + last).contains("[bossbar] Echo Overlord — Phase II bar turns red"), last);
            // Each 160 ticks brings minions; one may already have fallen in the melee.
            String minions = "";
            // At most five rounds of 160 ticks; "husk at " with nothing quoted in between matches
            // only an unnamed husk, not a named echo.
            for (int i = 0; i < 5 && !(minions.contains("minecraft:husk at ") && minions.contains("minecraft:stray")); i++) {
                minions = game.run("tick 160", "entities 30");
            }
            assertTrue(minions.contains("minecraft:husk at ") && minions.contains("minecraft:stray"), minions);

            String slain = game.run("kill " + boss, "entities 30", "/echoes self");
            // Each expected line is checked on its own, so a failure names the one that is
            // missing.
            for (String seen : List.of("[bossbar] Echo Overlord — \u00c9veil Final removed", "[chat] Dev has slain the Echo Overlord!",
                    "[chat] The Echo Overlord is defeated: +20 harmony.", "echoesoftheworld:echo_core x1 \"Echo Core\" lore \"A relic "
                    + "born from the memory of the world. / Used to craft future high-tier Echo artifacts.\"",
                    "echoesoftheworld:echo_heart x1", "Echoes self > corruption=0 harmony=20")) {
                assertTrue(slain.contains(seen), seen + "\n" + slain);
            }
        }
    }

    @Test
    void inACaveTheMinionsRiseBesideTheOverlordNotOnTheSurface() {
        try (Game game = Game.withConfig(PLAINS, "corruptionOnPvp = 100", "bossAwakeningCinematic = false")) {
            joinAndHitB(game, 1);
            // A cave 21 by 21 blocks and 6 high under the plain, its floor at y 30.
            for (int x = -10; x <= 10; x++) {
                for (int z = -10; z <= 10; z++) {
                    for (int y = 30; y <= 35; y++) {
                        game.run("setblock " + x + " " + y + " " + z + " minecraft:air");
                    }
                }
            }
            // Dev stands on the cave floor when the boss is summoned.
            String boss = id(game.run("tp 0 30 0", "/echoes boss", "entities 20"), "minecraft:warden");
            game.run("give netherite_sword");
            fight(game, boss, "[bossbar] Echo Overlord — Phase II");
            String minions = "";
            for (int i = 0; i < 5 && !minions.matches("(?s).*minecraft:(zombie|stray).*"); i++) {
                minions = game.run("tick 240", "entities 80");
            }
            // A y in the 30s puts the minion inside the cave, and the next check rules out any at
            // surface height in the 60s.
            assertTrue(minions.matches("(?s).*minecraft:(zombie|stray)[^\n]* at \\S+ 3\\d\\.\\d+ .*"), minions);
            assertFalse(minions.matches("(?s).*minecraft:(zombie|stray)[^\n]* at \\S+ 6\\d\\.\\d+ .*"), minions);
        }
    }

    @Test
    void theWorldSendsTheOverlordOnlyAfterTheFirstDay() {
        try (Game game = Game.withConfig(PLAINS, "corruptionOnPvp = 100")) {
            // Two hits give Dev corruption 200, the pressure that the later effect check relies
            // on.
            joinAndHitB(game, 2);
            // 23990 ticks is just short of the first full day of 24000, and no boss has come yet.
            assertFalse(game.run("tick 23990", "entities 40").contains("warden"));
            String day = game.run("tick 120", "entities 40");
            assertTrue(day.contains("[chat] The world has manifested an Echo Overlord for you."), day);
            // Pressure 200 gives the boss level II effects.
            assertTrue(day.matches("(?s).*\"Echo Overlord\" [^\n]* effects minecraft:strength 2 .*"), day);
        }
    }

    @Test
    void theWorldSendsTheOverlordToTheStrongestPlayerInHisOwnDimension() {
        try (Game game = Game.withConfig(PLAINS, "corruptionOnPvp = 100")) {
            String dev = joinAndHitB(game, 1)[1];
            // The bar shows only to a player near the boss in its own level: B, the one in the Nether.
            String day = game.run("as B attack " + dev, "as B attack " + dev, "as B tp 500 64 500 minecraft:the_nether", "tick 24010");
            assertTrue(day.contains("[bossbar] Echo Overlord"), day);
            // No warden is near Dev in the Overworld.
            assertFalse(game.run("entities 1000").contains("warden"));
        }
    }

    @Test
    void configSwitchesTheSpawnTheCinematicAndTheResetOff() {
        try (Game game = Game.withConfig(PLAINS, "bossSpawnEnabled = false")) {
            // The server console is refused before the config is checked, and Dev is refused
            // because spawning is switched off.
            assertEquals(List.of("This command can only be used by a player.",
                    "Boss spawning is disabled in the config (echoes.bossSpawnEnabled = false)."),
                    Game.tagged(game.run("as server /echoes boss", "/echoes boss"), "fail"));
        }
        try (Game game = Game.withConfig(PLAINS, "corruptionOnPvp = 100", "bossAwakeningCinematic = false",
                "bossResetOnKillPlayer = false")) {
            joinAndHitB(game, 1);
            String quiet = game.run("/echoes boss", "entities 40");
            assertTrue(quiet.contains("Echo Overlord spawned near Dev"), quiet);
            // Without the cinematic there are no titles, no lightning and no darkness.
            assertFalse(quiet.contains("[title]") || quiet.contains("lightning_bolt") || quiet.contains("darkness"), quiet);
            // Within 60 ticks the boss kills Dev.
            String killed = game.run("tick 60", "/echoes self");
            assertTrue(killed.contains("[chat] Dev died"), killed);
            assertFalse(killed.contains("took your echoes"), killed);
            // With the reset off, Dev keeps all 100 of his corruption.
            assertTrue(killed.contains("corruption=100 harmony=0"), killed);
        }
    }
}
