/*
 * Plays volcano scenarios through the console game and reads its tagged output: list gathers the
 * chat lines of the volcano list command, and count tallies the matches of a regex. The first test
 * raises two volcanoes, rebuilds the nearer one, probes its cone block by block and follows one
 * eruption to its quiet end. The second builds pressure by breaking deep blocks and checks the
 * phase changes and the eruption cooldown. The last counts natural spawns per biome and under the
 * per-dimension cap.
 */
package com.norrenor.echoes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class VolcanoTest {
    private static final Pattern REBUILT = Pattern.compile("X=(-?\\d+) Z=(-?\\d+) has been rebuilt \\((\\d+)h r=(\\d+)\\)");

    private static String list(Game game) {
        return String.join("\n", Game.tagged(game.run("/echoes volcano list"), "chat"));
    }

    private static long count(String text, String regex) {
        return Pattern.compile(regex).matcher(text).results().count();
    }

    @Test
    void playerRaisesVolcanoesRebuildsOneAndWatchesItErupt() {
        try (Game game = new Game()) {
            // The console is refused because it is not a player, and rebuild and erupt fail
            // because no volcano exists yet.
            String none = game.run("as server /echoes volcano", "/echoes volcano rebuild", "/echoes volcano erupt");
            assertEquals(List.of("This command can only be used by a player.", "No volcano within 800 blocks.",
                    "No volcano within 800 blocks."), Game.tagged(none, "fail"));
            // One volcano is raised at the origin and a second one 3000 blocks away, so the title
            // appears twice and the player returns home.
            assertEquals(2, count(game.run("/echoes volcano", "tp 3000 64 3000", "/echoes volcano", "tp 0 64 0"), "\\[title] A Volcano Emerges"));
            assertEquals(2, count(list(game), "phase=DORMANT pressure=0"));

            Matcher m = REBUILT.matcher(game.run("/echoes volcano rebuild"));
            assertTrue(m.find());
            int x = Integer.parseInt(m.group(1)), z = Integer.parseInt(m.group(2));
            int top = 64 + Integer.parseInt(m.group(3)), r = Integer.parseInt(m.group(4));
            // The volcano raised from the origin lies 59 to 201 blocks away from it, which also
            // makes it the one rebuild picks within 800 blocks.
            assertTrue(Math.hypot(x, z) >= 59 && Math.hypot(x, z) <= 201, m.group());
            // The four probes must read, in this order, crater lava at the summit, magma one block
            // east and one below, basalt or blackstone at the foot of the radius, and lava deep
            // under the centre at Y 55.
            String cone = game.run("block " + x + " " + top + " " + z, "block " + (x + 1) + " " + (top - 1) + " " + z,
                    "block " + (x + r) + " 64 " + z, "block " + x + " 55 " + z);
            assertTrue(cone.matches("(?s).*lava.*magma_block.*(basalt|blackstone).*lava.*"), cone);

            // Beside the cone; the crater is 60-120 blocks up, within the quake's 130 blocks.
            game.run("tp " + (x + r + 4) + " 64 " + z);
            // The summon line starts with the new entity's id.
            String cow = Game.tagged(game.run("summon cow " + (x + r + 3) + " 64 " + (z + 2)), "summon").get(0).split(" ")[0];
            String erupt = game.run("/echoes volcano erupt", "tick 20", "entities 300");
            assertTrue(erupt.matches("(?s).*X=" + x + " Z=" + z + " is erupting!.*\\[title] Eruption!.*\\[camera].*falling_block.*"));
            // The seismic wave reaches 32 blocks at t=240 and lifts the grounded cow (seen a tick later), maybe off fallen debris.
            String wave = String.join("\n", Game.tagged(game.run("tick 221", "entities 300"), "entities"));
            // The Y must fall between 60.1 and 69.9 with a nonzero first decimal, so a cow resting
            // on a whole block height such as 64.00 fails and only a lifted one passes.
            assertTrue(wave.matches("(?s).*" + cow + " minecraft:cow at \\S+ 6\\d\\.[1-9].*"), wave);

            // 20 plus 221 plus 599 gives 840 ticks, enough for the eruption to end and its debris
            // to land.
            String end = game.run("tick 599", "entities 300");
            assertTrue(end.contains("[chat] The volcano at X=" + x + " Z=" + z + " has gone quiet."), end);
            assertFalse(end.contains("falling_block"), end);
            // The waves popped the surface blocks of their rings up (40 blocks east the last ones), none copied.
            assertFalse(game.run("block " + (x + 40) + " 63 " + z).contains("grass_block"));
            assertTrue(list(game).contains(x + "/64/" + z + " phase=DORMANT pressure=0"));
        }
    }

    @Test
    void deepMiningBuildsPressureThroughThePhasesAndTheCooldownHoldsASecondEruption() {
        try (Game game = new Game()) {
            game.run("/echoes volcano");
            // Above Y 30, or more than 800 blocks from the volcano: no pressure.
            game.run("break 0 31 0", "break 2000 10 0");
            assertTrue(list(game).endsWith("pressure=0"));
            for (int y = 11; y <= 30; y++) {
                game.run("break 0 " + y + " 0");
            }
            assertTrue(game.run("tick 20").contains("is stirring."));
            assertTrue(list(game).endsWith("phase=ACTIVE pressure=20"));
            for (int y = 1; y <= 30; y++) {
                game.run("break 1 " + y + " 0");
            }
            String unstable = game.run("tick 20");
            assertTrue(unstable.contains("is becoming unstable!") && unstable.contains("[title] Volcano Unstable"), unstable);
            assertTrue(list(game).endsWith("phase=UNSTABLE pressure=50"));

            assertTrue(game.run("/echoes volcano erupt", "tick 20").contains("is erupting!"));
            assertTrue(game.run("tick 600").contains("has gone quiet."));
            // The default cooldown is 72000 ticks: forced unstable again, it does not erupt.
            String held = game.run("/echoes volcano erupt", "tick 100");
            assertFalse(held.contains("is erupting!"), held);
            assertTrue(list(game).endsWith("phase=UNSTABLE pressure=100"));
        }
    }

    /**
     * Counts the volcano list lines after 100 ticks; forcedFirst adds one volcano by command
     * before the natural roll.
     */
    private static int naturalSpawns(String biome, boolean forcedFirst, String... config) {
        try (Game game = Game.withConfig(biome, config)) {
            if (forcedFirst) {
                game.run("/echoes volcano");
            }
            game.run("tick 100");
            return (int) count(list(game), "Volcano ");
        }
    }

    @Test
    void naturalDailySpawnOnlyInMountainsAndBadlandsAndUnderTheLimit() {
        // A chance this high makes a natural spawn certain within the 100 ticks.
        String sure = "volcanoSpawnChancePerDay = 1000";
        assertEquals(1, naturalSpawns("minecraft:jagged_peaks", false, sure));
        // Badlands allow natural spawns, so the forced volcano and the natural one make 2.
        assertEquals(2, naturalSpawns("minecraft:badlands", true, sure));
        assertEquals(0, naturalSpawns("minecraft:plains", false, sure));
        // With a cap of 1, the forced volcano already fills the dimension and no natural one
        // spawns.
        assertEquals(1, naturalSpawns("minecraft:jagged_peaks", true, sure, "volcanoMaxPerDimension = 1"));
    }
}
