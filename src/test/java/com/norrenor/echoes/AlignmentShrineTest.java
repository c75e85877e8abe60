/*
 * Drives the scripted game console to test the alignment shrine, a gold block with lit candles
 * that blesses a harmonious player, curses a corrupted one and ignores a neutral one, along with
 * the wither rose on magma that a shrine's owner can purify or drain. Each test builds the same
 * altar, then runs console batches in order and asserts on the tagged output of each batch. State
 * carries from batch to batch: the alignment gained earlier and the shrine cooldown started by one
 * use decide what the later uses answer. Config overrides raise the points per action, so a single
 * action crosses the thresholds.
 */
package com.norrenor.echoes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

// The shrine cooldown is kept in memory per player name, so each test plays its own players.
class AlignmentShrineTest {
    /**
     * The gold block at 2 64 0 has lit candles west and east and an unlit one north, and the rose
     * stands on magma at 6 64 6; each test adds the fourth, lit candle at 2 64 1 itself.
     */
    private static final String[] ALTAR = {"setblock 2 64 0 gold_block", "setblock 1 64 0 candle[lit=true]",
            "setblock 3 64 0 candle[lit=true]", "setblock 2 64 -1 candle[lit=false]",
            "setblock 6 63 6 magma_block", "setblock 6 64 6 wither_rose"};

    @Test
    void harmoniousPlayerIsBlessedWaitsOutTheCooldownAndPurifiesTheRose() {
        // With harmonyOnBuild at 40, one placed block gives enough harmony for a blessing.
        try (Game game = Game.withConfig("minecraft:plains", "harmonyOnBuild = 40")) {
            game.run(ALTAR);
            // Two lit candles and an unlit one: no shrine. A third lit one: silence, at once again.
            assertTrue(game.run("join Ann", "as Ann useon 2 64 0").endsWith("nothing happens"));
            // The fourth candle completes the altar, but Ann has no alignment yet.
            String silent = game.run("setblock 2 64 1 candle[lit=true]", "as Ann useon 2 64 0", "as Ann useon 2 64 0");
            // Splitting on the message and subtracting one counts its occurrences, so 2 means both
            // uses answered.
            assertEquals(2, silent.split("The shrine stays silent \\(harmony 0, corruption 0\\)").length - 1, silent);

            // The dirt placement gives Ann 40 harmony before she uses the altar.
            String blessed = game.run("as Ann place 5 64 5 dirt", "as Ann useon 2 64 0", "as Ann status");
            // Game.tagged keeps only the lines carrying the given tag, here the titles shown.
            assertEquals(List.of("Blessed"), Game.tagged(blessed, "title"));
            assertTrue(blessed.contains("[chat] The shrine blesses you with resistance, regeneration and luck.")
                    && blessed.matches("(?s).*resistance 2 .*regeneration 2 .*hero_of_the_village 2 .*luck 2 .*"), blessed);
            // The cooldown is shared by the altar and the rose.
            String cooling = game.run("as Ann useon 2 64 0", "tick 5990", "as Ann useon 6 64 6");
            assertEquals(2, cooling.split("The shrine needs time before it answers again").length - 1, cooling);

            // Listing the entities within 12 blocks shows the item the purification dropped.
            String purified = game.run("tick 10", "as Ann useon 6 64 6", "block 6 64 6", "as Ann status",
                    "as Ann /echoes self", "entities 12");
            assertEquals(List.of("Crater Purified"), Game.tagged(purified, "title"));
            // The rose turns to air, Ann's experience reaches level 9 and her harmony is 37, and
            // an echo heart lies on the ground.
            assertTrue(purified.contains("[block] 6 64 6 minecraft:air") && purified.contains("level 9 (150 points)")
                    && purified.contains("corruption=0 harmony=37") && purified.contains("echoesoftheworld:echo_heart x1"), purified);
        }
    }

    @Test
    void corruptedPlayerIsCursedAndDrainsTheRoseWhileANeutralOneIsIgnored() {
        // With corruptionOnPvp at 48, a single hit on Dee makes Cid corrupted.
        try (Game game = Game.withConfig("minecraft:plains", "corruptionOnPvp = 48")) {
            game.run(ALTAR);
            game.run("setblock 2 64 1 candle[lit=true]", "join Cid", "join Dee");
            // Dee has neither harmony nor corruption, so the rose stays where it is.
            String neutral = game.run("as Dee useon 6 64 6", "block 6 64 6");
            assertTrue(neutral.contains("[chat] The rose does not react (corruption 0, harmony 0).")
                    && neutral.contains("minecraft:wither_rose"), neutral);

            // The regex cuts Cid's entity listing down to Dee's entity number.
            String dee = game.run("as Cid entities 1").replaceAll("(?s).*\\[entities] (\\d+) minecraft:player \"Dee\".*", "$1");
            // Cid's status shows the lightning damage and the effects, and the listing shows the
            // bolt above the altar.
            String cursed = game.run("as Cid attack " + dee, "as Cid useon 2 64 0", "as Cid status", "entities 5");
            assertEquals(List.of("Rejected"), Game.tagged(cursed, "title"));
            assertTrue(cursed.contains("[chat] The shrine rejects you and strikes you with lightning.")
                    && cursed.contains("health 14.0/20.0") && cursed.contains("minecraft:wither 2 (200 ticks), minecraft:weakness 2")
                    && cursed.contains("minecraft:lightning_bolt at 2.50 65.00 0.50"), cursed);

            // The 6000 ticks wait out the cooldown that Cid's rejected altar use started.
            String drained = game.run("tick 6000", "as Cid useon 6 64 6", "block 6 64 6", "as Cid status", "as Cid /echoes self");
            assertEquals(List.of("Crater Consumed"), Game.tagged(drained, "title"));
            assertTrue(drained.contains("[block] 6 64 6 minecraft:air") && drained.contains("minecraft:strength 2 (1800 ticks)")
                    && drained.contains("corruption=40 harmony=0"), drained);
        }
    }
}
