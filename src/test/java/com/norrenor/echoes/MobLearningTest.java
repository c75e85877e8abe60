/*
 * Exercises mob learning through a Game driven by text commands. Killing mobs of one type raises
 * that type's knowledge tier, which is announced on the action bar. A mob of a learned type then
 * has more health, gains effects when it targets a player, and calls other mobs to help. One
 * helper summons and kills mobs in bulk, and the other picks a summoned mob's line out of an
 * entities listing. Kill counts add up inside one Game, so the order of killMany calls decides
 * which tier is reached.
 */
package com.norrenor.echoes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MobLearningTest {
    /** Summons n mobs at x 64 z and kills them by hand. */
    static String killMany(Game game, String type, int n, String xz) {
        List<String> lines = new ArrayList<>();
        // The replace turns an "x z" pair such as "1000 0" into "1000 64 0", so every summon lands
        // at height 64.
        for (int i = 0; i < n; i++) lines.add("summon " + type + " " + xz.replace(" ", " 64 "));
        for (String s : Game.tagged(game.run(lines.toArray(String[]::new)), "summon")) {
            lines.add("kill " + s.split(" ")[0]);
        }
        // The list still begins with the n summon commands, so the sublist from n runs only the
        // kill commands and returns just their output.
        return game.run(lines.subList(n, lines.size()).toArray(String[]::new));
    }

    /** The entities line of the i-th mob summoned in this text. */
    static String line(String text, int i) {
        String id = Game.tagged(text, "summon").get(i).split(" ")[0];
        // An id with no entities line yields an empty string, which makes the callers' matches and
        // contains checks fail.
        return Game.tagged(text, "entities").stream().filter(l -> l.startsWith(id + " ")).findFirst().orElse("");
    }

    @Test
    void fiveKillsTeachZombiesWhichBuffTheirLeaderAndCallTheirKind() {
        try (Game game = new Game()) {
            // Four kills stay below the first tier, and the fifth, counted together with them,
            // reaches tier 1.
            assertEquals(List.of(), Game.tagged(killMany(game, "zombie", 4, "1000 0"), "actionbar"));
            assertEquals(List.of("Mob knowledge tier 1 reached for zombie: they are learning from you."),
                    Game.tagged(killMany(game, "zombie", 1, "1000 0"), "actionbar"));
            // The first zombie targets the player (at 120) and calls the second, beyond sight, not the skeleton
            // by it. The last skeleton targets the player by itself, unbuffed: no skeleton was killed.
            String out = game.run("summon zombie 130 64 0", "summon zombie 137 64 0", "summon skeleton 137 64 3",
                    "summon skeleton 120 64 10", "tp 120 64 0", "tick 1", "entities 40");
            // The leader's 23 health, against 20 for an untaught mob, is the tier 1 bonus; the
            // called zombie and the lone skeleton have neither the bonus nor effects.
            assertTrue(line(out, 0).matches(".*health 23.0/23.0 target \\d+ effects minecraft:speed 1 .*strength 1 .*"), out);
            assertTrue(line(out, 1).contains("health 20.0/20.0 target") && !line(out, 1).contains("effects"), out);
            assertFalse(line(out, 2).contains("target"), out);
            assertTrue(line(out, 3).matches(".*health 20.0/20.0 target \\d+"), out);
        }
    }

    @Test
    void tierThreeCallsAnyHostileWithItsMessageButNeverFarmAnimals() {
        try (Game game = new Game()) {
            String kills = killMany(game, "zombie", 100, "1000 0");
            // A hundred zombie kills reach tier 3 and stop before tier 4.
            assertTrue(kills.contains("tier 3 reached for zombie") && !kills.contains("tier 4"), kills);
            String out = game.run("summon zombie 130 64 0", "summon skeleton 137 64 3", "summon spider 136 64 -3",
                    "summon cow 133 64 0", "tp 120 64 0", "tick 1", "entities 40");
            // The skeleton and the spider answer the call, hence 2 allies; the cow is not counted.
            assertTrue(Game.tagged(out, "actionbar").contains("The mob called 2 allies to help!"), out);
            // At tier 3 the leader has 29 health, stronger speed and strength, and also resistance
            // and regeneration.
            assertTrue(line(out, 0).matches(".*health 29.0/29.0 target \\d+ effects minecraft:speed 2 .*strength 2 .*"
                    + "resistance 2 .*regeneration 1 .*"), out);
            for (String l : Game.tagged(out, "entities")) {
                // Each listed line must show a target exactly when it is not the cow.
                assertEquals(!l.contains("cow"), l.contains("target"), l);
            }
        }
    }
}
