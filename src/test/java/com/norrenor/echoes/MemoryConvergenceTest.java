/*
 * Checks the Memory Convergence event. "/echoes convergence" opens at the chunk with the most echo
 * memory, and its "here" form opens at the player's feet. Either way three converged echoes rise,
 * and each hunts a player picked by its own rule. The command also refuses to run with no data,
 * outside the Overworld, or from the console. The natural convergence waits for the first day to
 * pass, needs a minimum danger score, and then holds a cooldown. Convergences are counted by their
 * "Memory Convergence" titles.
 */
package com.norrenor.echoes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class MemoryConvergenceTest {
    private static long convergences(String out) {
        // Only title lines equal to "Memory Convergence" are counted.
        return Game.tagged(out, "title").stream().filter("Memory Convergence"::equals).count();
    }

    private static String id(String out, String what) {
        Matcher m = Pattern.compile("(\\d+) " + Pattern.quote(what)).matcher(out);
        assertTrue(m.find(), out);
        return m.group(1);
    }

    @Test
    void convergenceRisesAtTheHottestChunkAndItsTrinityHuntsTheStrongestTheMostDeadAndTheNearest() {
        try (Game game = new Game()) {
            // Seven lines give five failures: the two no-data replies, the two Nether refusals,
            // and the console refusal; the teleports print none.
            String none = game.run("/echoes convergence", "/echoes convergence here", "tp 0 64 0 the_nether",
                    "/echoes convergence", "/echoes convergence here", "tp 0 64 0 overworld", "as server /echoes convergence");
            assertEquals(List.of("Pas de données Écho: mine / combat / etc. d'abord.",
                    "Pas de données Écho. Casse un bloc ou tape un mob pour générer de la mémoire.",
                    "Overworld seulement.", "Overworld seulement.", "Joueurs seulement (pour la distance)."),
                    Game.tagged(none, "fail"));

            // Bob kills two zombies and dies twice: the strongest and the most dead. Dev is nearest.
            String bob = id(game.run("join Bob", "entities 1"), "minecraft:player \"Bob\"");
            String dev = id(game.run("as Bob entities 1"), "minecraft:player \"Dev\"");
            for (int i = 0; i < 2; i++) {
                // In each pass Bob summons a zombie and kills it, then Dev kills Bob; two passes
                // give two kills and two deaths.
                game.run("as Bob kill " + id(game.run("as Bob summon zombie 3 64 3"), "minecraft:zombie"), "kill " + bob);
            }
            // Bob's move to 40 64 40 leaves Dev as the nearest player to the chosen chunk.
            game.run("as Bob tp 40 64 40");
            String played = game.run("/echoes convergence", "tick 1", "entities 100");
            assertEquals(2, convergences(played), played);
            assertTrue(played.contains("[subtitle] The echoes of this world converge") && played.contains("[camera]") && played.contains("echo_shard")
                    && played.contains("[chat] Convergence au pire chunk du monde (X=8 Y=64 Z=8). Tu es proche"), played);
            // Taken from the convergence point at 8 64 8, the Miner Echo stands at -5.5, -3.5
            // (2.50, 4.50) and targets Dev, while the Warrior and Death Echoes target Bob.
            assertTrue(played.matches("(?s).*zombie \"Converged Miner Echo\" at 2.50 64.00 4.50 [^\\n]* target " + dev
                    + " .*stray \"Converged Warrior Echo\" at 14.50 64.00 4.50 [^\\n]* target " + bob
                    + " .*husk \"Converged Death Echo\" at 8.50 64.00 15.50 [^\\n]* target " + bob + " .*"), played);
        }
    }

    @Test
    void naturalConvergenceWaitsForTheFirstDayTheMinimumScoreAndTheCooldownThatHereAlsoStarts() {
        try (Game game = Game.withConfig("minecraft:plains", "convergenceMinDangerScore = 4",
                "convergenceCooldownTicks = 1200", "dailyAdventureEnabled = false", "mysticalArkEnabled = false")) {
            // One zombie kill scores 2: below the minimum through the first day.
            game.run("kill " + id(game.run("summon zombie 3 64 3"), "minecraft:zombie"), "tp 300 64 300");
            // With one kill the score is 2, under the minimum of 4, so a whole day passes with no
            // convergence.
            assertEquals(0, convergences(game.run("tick 24000")));

            String here = game.run("/echoes convergence here", "tick 1", "entities 12");
            assertTrue(here.contains("[chat] Convergence à tes pieds"), here);
            // The same offset from Dev at 300 300 gives 294.50, 296.50.
            assertTrue(here.contains("\"Converged Miner Echo\" at 294.50 64.00 296.50"), here);

            // A second kill reaches 4; the cooldown from 'here' (t=24000) holds until t=25200.
            game.run("kill " + id(game.run("summon zombie 3 64 3"), "minecraft:zombie"), "tp -300 64 -300");
            // "here" ran at tick 24000 and "tick 1" took the clock to 24001; 1198 more ticks reach
            // 25199, still inside the cooldown.
            assertEquals(0, convergences(game.run("tick 1198")));
            // Two more ticks reach 25201, past the end of the cooldown at 25200, so exactly one
            // convergence comes.
            assertEquals(1, convergences(game.run("tick 2")));
            // The new cooldown runs from 25200 to 26400, and 26201 is still inside it.
            assertEquals(0, convergences(game.run("tick 1000")));
        }
    }
}
