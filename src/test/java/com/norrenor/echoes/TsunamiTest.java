/*
 * Tests tsunamis through commands and config. A wave called by command goes from warning to
 * cresting to rolling, drags a cow in its path and drowns it, and leaves water behind its front.
 * When the wave ends, that water drains, while water placed by the world stays. Helpers parse the
 * list command, count water in the 3x3 columns around a point, and fetch a cow's entities line.
 * The other tests cover the config switches, killing waves into evaporation, and the natural roll
 * gated by harmony threshold and cooldown.
 */
package com.norrenor.echoes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class TsunamiTest {
    /**
     * The groups are x, z, phase, age and water; the middle coordinate is skipped.
     */
    private static final Pattern LIST = Pattern.compile("@ (-?\\d+)/\\d+/(-?\\d+) phase=(\\w+) age=(\\d+) water=(\\d+)");

    private static Matcher list(Game game) {
        Matcher m = LIST.matcher(game.run("/echoes tsunami list"));
        // Only the first listed tsunami is read; a test that needs the second calls find again.
        assertTrue(m.find(), "no tsunami listed");
        return m;
    }

    /** Water blocks at y 64 in the 3x3 columns around x z. */
    private static long water(Game game, double x, double z) {
        long n = 0;
        for (int i = -1; i <= 1; i++) {
            for (int k = -1; k <= 1; k++) {
                // Flooring rounds negative fractions down, so -0.5 becomes column -1 rather than
                // 0.
                n += game.run("block " + (int) Math.floor(x + i) + " 64 " + (int) Math.floor(z + k)).contains("water") ? 1 : 0;
            }
        }
        return n;
    }

    private static String cow(Game game, String id) {
        // "gone" stands for no entities line, which the drowning check expects.
        return game.run("entities 400").lines().filter(l -> l.startsWith("[entities] " + id + " ")).findFirst().orElse("gone");
    }

    @Test
    void playerCallsATsunamiThatWarnsCrestsRollsFloodsPushesAndDrains() {
        try (Game game = new Game()) {
            String start = game.run("/echoes tsunami");
            assertTrue(Game.tagged(start, "chat").get(0).startsWith("The sea is stirring: a tsunami is forming at X="), start);
            assertEquals(List.of("Tsunami Warning"), Game.tagged(start, "title"));
            assertTrue(Game.tagged(start, "subtitle").get(0).startsWith("A wave is forming at X="), start);
            Matcher m = list(game);
            int ox = Integer.parseInt(m.group(1)), oz = Integer.parseInt(m.group(2));
            // A new wave has phase WARNING, age 0 and no water.
            assertEquals("WARNING 0 0", m.group(3) + " " + m.group(4) + " " + m.group(5));
            // dx dz is the unit vector from the origin toward 0 0; for an origin at 300 0 it is -1
            // 0.
            double dist = Math.hypot(ox, oz), dx = -ox / dist, dz = -oz / dist;
            // A pond of the world's own on the path, 8 deep.
            int px = ox * 3 / 4, pz = oz * 3 / 4;
            String pond = px + " 63 " + pz;
            for (int y = 56; y <= 63; y++) {
                game.run("setblock " + px + " " + y + " " + pz + " minecraft:water");
            }
            // A cow half way along the path; the player steps 150 blocks aside, out of the wave's reach.
            String cow = game.run("summon cow " + ox / 2 + " 64 " + oz / 2).split(" ")[1];
            // (-dz, dx) is perpendicular to the path, so the player stands 150 blocks to its side.
            game.run("tp " + (int) (-dz * 150) + " 64 " + (int) (dx * 150));

            // 201 ticks after the warning the wave crests, and 100 more ticks set it rolling.
            assertTrue(game.run("tick 201").contains("[chat] The tsunami at X=" + ox + " Z=" + oz + " is cresting!\n[title] The Wave Rises"));
            assertTrue(game.run("tick 100").contains("[chat] The tsunami is rolling in from X=" + ox + " Z=" + oz + "!\n[title] Tsunami!"));

            // Once the wave comes within 15 blocks the undertow drags the cow toward it; the front then drowns it.
            game.run("tick " + (int) (dist - 40));
            String first = cow(game, cow), now = first;
            // Polls every 2 ticks, at most 30 times, until the cow's line changes.
            for (int i = 0; i < 30 && now.equals(first); i++) {
                game.run("tick 2");
                now = cow(game, cow);
            }
            String[] at = now.split(" ");
            // back projects the cow's shift from its summon spot onto dx dz; a value below zero
            // means the cow moved back toward the origin, where the wave comes from.
            double back = (Double.parseDouble(at[4]) - ox / 2) * dx + (Double.parseDouble(at[6]) - oz / 2) * dz;
            // Token 8 is the health, so the cow must have moved while still unhurt.
            assertTrue(back < 0 && at[8].equals("10.0/10.0"), now);
            game.run("tick 44");
            assertEquals("gone", cow(game, cow));
            m = list(game);
            assertEquals("ROLLING", m.group(3));
            // The rolling wave holds 600 water blocks.
            assertEquals(600, Integer.parseInt(m.group(5)));
            // Water lies just behind the front; the oldest is gone past the trail limit.
            double fx = Integer.parseInt(m.group(1)) + 0.5, fz = Integer.parseInt(m.group(2)) + 0.5;
            assertTrue(water(game, fx - dx * 5, fz - dz * 5) > 0);
            // 60 blocks behind the front, the trail has already been cleared.
            assertEquals(0, water(game, fx - dx * 60, fz - dz * 60));

            String end = game.run("tick 900");
            assertTrue(end.contains("is losing strength."), end);
            assertTrue(end.contains("has ended; the water is receding."), end);
            assertTrue(game.run("/echoes tsunami list").contains("No tsunamis in this dimension."));
            assertEquals(0, water(game, fx - dx * 5, fz - dz * 5));
            // The pond's placed water survives the drain.
            assertTrue(game.run("block " + pond).contains("minecraft:water"), "the pond stays");
        }
    }

    @Test
    void killAndTheConfigSwitches() {
        try (Game game = Game.withConfig("minecraft:plains", "tsunamiEnabled = false")) {
            assertEquals(List.of("Tsunamis are disabled in the config."), Game.tagged(game.run("/echoes tsunami"), "fail"));
        }
        // The daily roll stays off while tsunamiNaturalSpawnEnabled is false, even at a certain chance.
        try (Game game = Game.withConfig("minecraft:plains", "tsunamiSpawnChancePerDay = 1000", "tsunamiHarmonyThreshold = 1")) {
            // A placement and 301 ticks would meet the roll, yet nothing forms while natural spawn
            // is off.
            game.run("place 1 64 1 stone", "tick 301");
            assertEquals(List.of("No tsunami in this dimension."), Game.tagged(game.run("/echoes tsunami kill"), "fail"));
            // Run as the server, the command fails because it needs a player.
            assertEquals(List.of("Player only."), Game.tagged(game.run("as server /echoes tsunami"), "fail"));
            // A command spawn ignores the one-per-dimension limit; kill sends every wave to evaporation.
            game.run("/echoes tsunami", "/echoes tsunami", "tick 320");
            Matcher m = LIST.matcher(game.run("/echoes tsunami list"));
            // The second find moves to the second wave, whose front is read next.
            assertTrue(m.find() && m.find());
            int fx = Integer.parseInt(m.group(1)), fz = Integer.parseInt(m.group(2));
            assertTrue(water(game, fx, fz) > 0);
            assertTrue(game.run("/echoes tsunami kill").contains("[chat] Tsunamis forced into evaporation phase."));
            // Both waves turn to EVAPORATING; the split with limit -1 counts them.
            assertEquals(2, game.run("/echoes tsunami list").split("phase=EVAPORATING", -1).length - 1);
            game.run("tick 10");
            // 10 ticks are enough for both waves to finish.
            assertTrue(game.run("/echoes tsunami list").contains("No tsunamis in this dimension."));
            assertEquals(0, water(game, fx, fz));
        }
    }

    @Test
    void naturalRollNeedsHarmonyPastTheThresholdAndTheCooldownPassed() {
        String[] natural = {"tsunamiNaturalSpawnEnabled = true", "tsunamiSpawnChancePerDay = 1000", "tsunamiCooldownDays = 2"};
        try (Game game = Game.withConfig("minecraft:plains", natural[0], natural[1], "tsunamiHarmonyThreshold = 2")) {
            // With threshold 2, a single placement is not enough and no wave forms.
            assertTrue(game.run("place 1 64 1 stone", "tick 301", "/echoes tsunami list").contains("No tsunamis"));
        }
        try (Game game = Game.withConfig("minecraft:plains", natural[0], natural[1], natural[2], "tsunamiHarmonyThreshold = 1")) {
            String day0 = game.run("place 1 64 1 stone", "tick 301");
            // With threshold 1, the same placement lets the roll start a wave at tick 301 of day
            // 0.
            assertTrue(day0.contains("[chat] The sea is stirring: a tsunami is forming at X="), day0);
            assertEquals("WARNING", list(game).group(3));
            // After the kill one day passes, still inside the 2-day cooldown, so no new wave
            // forms.
            game.run("/echoes tsunami kill", "tick 24000");
            assertTrue(game.run("/echoes tsunami list").contains("No tsunamis"));
        }
    }
}
