/*
 * Tests tornadoes through commands and config. The first test calls two tornadoes, lists their
 * phase and life, kills one, and watches the other go from forming to active to dissipating. The
 * second sets intensity to 300 percent and speed to 25 percent, places five-block columns at known
 * distances from the centre, checks which columns are torn away, and checks that a cow is lifted.
 * The last test covers the natural daily roll, with and without an existing tornado, including a
 * Storm Sovereign brought by it.
 */
package com.norrenor.echoes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

class TornadoTest {
    /**
     * Counts every match of the regex in the text; it is used for lines that repeat once per
     * tornado.
     */
    private static long count(String text, String regex) {
        return Pattern.compile(regex).matcher(text).results().count();
    }

    @Test
    void playerCallsTornadoesListsKillsOneAndSeesTheOtherDissipate() {
        try (Game game = Game.withConfig("minecraft:plains", "tornadoLifetimeTicks = 600")) {
            // Before any tornado exists, kill fails with the 1500-block search message.
            assertEquals(List.of("No tornado within 1500 blocks."), Game.tagged(game.run("/echoes tornado kill"), "fail"));
            String made = game.run("/echoes tornado", "/echoes tornado here");
            assertEquals(2, count(made, "\\[chat] A tornado has formed at X="));
            assertEquals(List.of("Tornado!", "Tornado!"), Game.tagged(made, "title"));
            // The client world turns to thunder once the tornadoes form.
            assertTrue(Minecraft.getInstance().level.isThundering());
            // Life 30s is the configured 600 ticks at 20 ticks per second.
            assertEquals(2, count(game.run("/echoes tornado list"), "phase=FORMING life=30s r=36 coreR=8 int=0.30"));

            assertTrue(game.run("tick 1").matches("(?s).*\\[bossbar] Tornado\n.*\\[title] Tornado Warning.*"));
            // Kill removes one of the two, leaving one for the rest of the test.
            assertTrue(game.run("/echoes tornado kill").matches("(?s).*Tornado at X=-?\\d+ Z=-?\\d+ removed\\..*"));
            // After 250 ticks, the remaining 350 ticks are 17.5 seconds, shown as 17s, and
            // intensity has reached 1.00.
            assertEquals(1, count(game.run("tick 249", "/echoes tornado list"), "phase=ACTIVE life=17s .* int=1\\.00"));
            // At 350 ticks it has moved on to dissipating.
            assertEquals(1, count(game.run("tick 100", "/echoes tornado list"), "phase=DISSIPATING"));
            // These 250 ticks bring the total to its full 600-tick life.
            String end = game.run("tick 250");
            assertTrue(end.matches("(?s).*\\[chat] The tornado at X=\\S+ Z=\\S+ has dissipated\\..*"), end);
            // The bar leaves the player at the end, or earlier when the wind carries the tornado out of range.
            assertTrue(game.all().matches("(?s).*\\[bossbar] Tornado.*\\[bossbar] .* removed.*"));
            assertTrue(game.run("/echoes tornado list").contains("No tornadoes in this dimension."));
        }
    }

    @Test
    void coreTearsSoftBlocksDeepCoreHarderOnesAndWindLiftsEntities() {
        try (Game game = Game.withConfig("minecraft:plains", "tornadoIntensityPercent = 300", "tornadoSpeedPercent = 25")) {
            Matcher m = Pattern.compile("formed at X=(-?\\d+) Z=(-?\\d+)").matcher(game.run("/echoes tornado"));
            assertTrue(m.find());
            int x = Integer.parseInt(m.group(1)), z = Integer.parseInt(m.group(2));
            // The centre column is x or x-1 (the message truncates), so every spot keeps its ring either way:
            // deep core within 3.2 blocks, outer core 5-7.1 blocks.
            String[] spots = {(x + 2) + " %d " + z + " stone", (x - 3) + " %d " + z + " bedrock",
                    x + " %d " + (z + 2) + " water", x + " %d " + (z + 6) + " stone",
                    (x + 6) + " %d " + z + " oak_leaves", (x - 7) + " %d " + z + " dirt",
                    x + " %d " + (z - 7) + " short_grass"};
            for (String spot : spots) {
                for (int y = 64; y <= 68; y++) {
                    game.run("setblock " + String.format(spot, y));
                }
            }
            // The cow stands 12 blocks from the centre, beyond every column.
            String cow = Game.tagged(game.run("summon cow " + (x + 12) + " 64 " + z), "summon").get(0).split(" ")[0];
            // Of 20 blocks it may tear, about half fly off as falling blocks.
            assertTrue(game.run("tick 1", "entities 200").contains("minecraft:falling_block"));
            StringBuilder after = new StringBuilder();
            for (String spot : spots) {
                String[] w = spot.split(" ");
                for (int y = 64; y <= 68; y++) {
                    // Dropping everything up to the last space leaves only the block id from each
                    // reply.
                    after.append(game.run("block " + w[0] + " " + y + " " + w[2]).replaceAll(".* ", "")).append(' ');
                }
            }
            // By spot: the deep-core stone is gone, the bedrock and water stay, the outer-core
            // stone stays, and the leaves, dirt and grass are gone, giving the 20 torn blocks.
            assertEquals("minecraft:air ".repeat(5) + "minecraft:bedrock ".repeat(5) + "minecraft:water ".repeat(5)
                    + "minecraft:stone ".repeat(5) + "minecraft:air ".repeat(15), after.toString());
            String lifted = String.join("\n", Game.tagged(game.run("tick 1", "entities 200"), "entities"));
            // The y after the x coordinate must be at least 64.1, which shows that the wind lifted
            // the cow.
            assertTrue(lifted.matches("(?s).*" + cow + " minecraft:cow at \\S+ (6[5-9]|64\\.[1-9]).*"), lifted);
        }
    }

    @Test
    void naturalDailyTornadoFollowsTheConfigAndCanBringTheStormSovereign() {
        try (Game game = Game.withConfig("minecraft:plains", "tornadoSpawnChancePerDay = 1000",
                "bossCorruptionThreshold = 0", "breezeOverlordSpawnChancePerTornado = 1000")) {
            // Within the first 200 ticks the tornado forms first and then the boss emerges.
            assertTrue(game.run("tick 200").matches("(?s).*A tornado has formed at X=.*The Storm Sovereign has emerged!.*"));
        }
        try (Game game = Game.withConfig("minecraft:plains", "tornadoSpawnChancePerDay = 1000")) {
            game.run("/echoes tornado");
            // An existing tornado keeps the natural roll from adding another, so the list holds
            // one.
            assertFalse(game.run("tick 200").contains("A tornado has formed"));
            assertEquals(1, count(game.run("/echoes tornado list"), "Tornado "));
        }
    }
}
