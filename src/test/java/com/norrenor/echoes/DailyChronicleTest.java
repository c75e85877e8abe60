/*
 * Tests the daily chronicle with mystical-ark and tornado events turned off. Each day change
 * announces a chapter and builds an Echo Ruin near Dev, and the test checks each one's position by
 * a block it always places. A second test drives one kind of main event per day and reads the day
 * summaries back from an echo chronicle item.
 */
package com.norrenor.echoes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class DailyChronicleTest {
    // The Mystical Ark would swap gains and a tornado could kill the player: both stay off.
    private static final String ARK = "mysticalArkEnabled = false", TORNADO = "tornadoEnabled = false";
    /**
     * The groups capture, in order, the day number, the ruin type and the announced X, Y and Z.
     */
    private static final Pattern RUIN = Pattern.compile(
            "\\[chat] Day (\\d+): an Echo Ruin \\((.+)\\) has appeared near Dev at X=(-?\\d+) Y=(-?\\d+) Z=(-?\\d+)\\.");
    // A block each structure always places, relative to the announced position.
    private static final Map<String, String> MARK = Map.of("Lost Dungeon", "0 1 0 minecraft:chest chest ",
            "Memory Monolith", "0 11 0 minecraft:sea_lantern", "Fallen Shrine", "1 1 0 minecraft:candle[lit=true]",
            "Echo Crater", "0 -3 0 minecraft:wither_rose", "Forsaken Village", "0 0 0 minecraft:water");

    /**
     * d is "dx dy dz", added to the announced position before the block is queried.
     */
    private static String block(Game game, Matcher m, String d) {
        String line = "block";
        for (int i = 0; i < 3; i++) {
            line += " " + (Integer.parseInt(m.group(3 + i)) + Integer.parseInt(d.split(" ")[i]));
        }
        return game.run(line);
    }

    @Test
    void eachNewDayAnnouncesItsChapterAndARuinBuiltNearThePlayerUntilADungeonWithLootAndSpawners() {
        // A small harmony gain from one placement gives the chapter's harmony line.
        try (Game game = Game.withConfig("minecraft:plains", ARK, TORNADO, "harmonyOnBuild = 5")) {
            game.run("place 5 64 5 dirt");
            // A dungeon's cobwebs may land on a spawner: go on until a dungeon shows one.
            boolean spawner = false;
            // Loops day by day, up to 60 days, until a dungeon shows a spawner.
            for (int day = 1; day <= 60 && !spawner; day++) {
                String out = game.run("tick 24000");
                Matcher m = RUIN.matcher(out);
                // The announced day must match the loop's day.
                assertTrue(m.find() && m.group(1).equals("" + day), out);
                String type = m.group(2);
                assertTrue(out.contains("[actionbar] A new chapter begins: Day " + day + ".")
                        && out.contains("[chat] Harmony shaped what appeared.") && out.contains("[title] Daily Adventure")
                        && out.contains("[subtitle] " + type + " awaits"), out);
                // The horizontal distance from X=0 Z=0, where Dev stays.
                double d = Math.hypot(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(5)));
                assertTrue(d >= 149 && d <= 401, out);
                String at = block(game, m, MARK.get(type));
                // split with a limit of 4 leaves the expected block text after the three offsets,
                // such as "minecraft:chest chest " for a dungeon.
                assertTrue(at.contains(MARK.get(type).split(" ", 4)[3]), type + ": " + at);
                if (type.equals("Lost Dungeon")) {
                    // Two opposite corners one block up, each holding a cobweb or a spawner of one
                    // of the listed mobs.
                    String corners = block(game, m, "-2 1 -2") + block(game, m, "2 1 2");
                    assertTrue(at.contains("minecraft:iron_ingot") && corners.matches(
                            "(?s)(.*(cobweb|spawner minecraft:(zombie|skeleton|husk|stray))\\b.*){2}"), at + corners);
                    spawner = corners.contains("spawner");
                }
            }
            assertTrue(spawner);
        }
    }

    @Test
    void theChapterTellsTheDaysMainEvent() {
        // dailyAdventureEnabled = false keeps ruins out, and the equal harmony and corruption
        // values give one action per day.
        try (Game game = Game.withConfig("minecraft:plains", ARK, TORNADO, "harmonyOnBuild = 6", "corruptionOnPvp = 6",
                "dailyAdventureEnabled = false")) {
            // The first check only takes the baseline: what happens before it is no chapter's.
            game.run("give echoesoftheworld:echo_chronicle", "break 0 63 0", "tick 20", "tick 24000", "place 5 64 5 dirt", "tick 24000");
            String dev = game.run("join Bob", "as Bob entities 1").replaceAll("(?s).*\\[entities] (\\d+) minecraft:player \"Dev\".*", "$1");
            game.run("as Bob attack " + dev, "tick 24000", "as Bob attack " + dev, "as Bob kill " + dev, "tick 24000");
            // The second word of the summon output is the zombie's number.
            String zombie = game.run("summon zombie 1 64 1").split(" ")[1];
            // The zombie kills Dev within 200 ticks, the death that day 5 reports.
            assertTrue(game.run("tick 200").contains("died"));
            // Mined just before the day ends, so the drops do not linger for thousands of ticks.
            game.run("kill " + zombie, "tick 24000", "tick 23770");
            // Breaks 201 blocks, one per console line.
            for (int x = 100; x <= 300; x++) {
                game.run("break " + x + " 60 0");
            }
            String chronicle = game.run("tick 10", "use");
            // Keeps only the chat lines from "Recent days:" onward.
            List<String> days = Game.tagged(chronicle.substring(chronicle.indexOf("Recent days:")), "chat");
            assertEquals(List.of("Day 1 - The world held its breath; nothing of note happened.",
                    "Day 2 - A quieter day; harmony took root.", "Day 3 - Corruption seeped deeper into the soil.",
                    "Day 4 - Blood and screams shaped this day.", "Day 5 - Death walked these lands today.",
                    "Day 6 - The earth was torn open today."),
                    days.stream().map(s -> s.substring(2, s.indexOf(" (mined="))).toList(), chronicle);
        }
    }
}
