/*
 * Tests the four echo items through console use: the chronicle, the danger map, the resonance
 * totem with its sneaking ritual, and the whisper compass. slay and pvp create kills and PvP
 * events in chosen chunks. Each test then checks the item's chat, action-bar and status output,
 * and its cooldown. A second use right away shows the cooldown as a FAIL line.
 */
package com.norrenor.echoes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J19: the Echo Chronicle, Danger Map, Resonance Totem (and its ritual) and Whisper Compass, used from the console. */
class EchoItemsTest {
    /**
     * The start of the failure line printed when an item use is refused, for example during its
     * cooldown.
     */
    private static final String FAIL = "[fail] Dev could not use echoesoftheworld:";

    /** Summons a zombie at (x, z), walks there and kills it by hand: one mob kill in that chunk. */
    private static void slay(Game game, int x, int z) {
        // Dev teleports to the spot first, so the kill counts in that chunk.
        String out = game.run("tp " + x + " 64 " + z, "summon zombie " + x + " 64 " + z);
        // The first word of the summon line is the zombie's number.
        game.run("kill " + Game.tagged(out, "summon").get(0).split(" ")[0]);
    }

    /** Player B stands at (x, z) and Dev hits B there `hits` times: PvP events in that chunk. */
    private static void pvp(Game game, int x, int z, int hits) {
        // With Dev and B on the same spot, the first listing line within 1 block is B.
        String b = Game.tagged(game.run("tp " + x + " 64 " + z, "as B tp " + x + " 64 " + z, "entities 1"), "entities").get(0);
        for (int i = 0; i < hits; i++) game.run("attack " + b.split(" ")[0]);
    }

    @Test
    void chronicleTellsTheStoryAndLastSixDaysThenCoolsDown() {
        try (Game game = new Game()) {
            // The mined block falls on day 1, and 168040 ticks make 7 full days of 24000 plus 40.
            game.run("give echoesoftheworld:echo_chronicle", "break 0 63 0", "tick 168040");
            // The second use comes before the cooldown ends and is refused.
            String out = game.run("use", "use");
            List<String> chat = Game.tagged(out, "chat");
            assertEquals("Echo Chronicle", chat.get(0), out);
            assertTrue(chat.get(1).startsWith("Chapter I - Roots: 1 blocks were mined"), out);
            assertTrue(chat.get(3).startsWith("Chapter III - Balance: corruption=0, harmony=0."), out);
            assertEquals("Recent days:", chat.get(4), out);
            // The lines are: the title at 0, three chapters at 1 to 3, the header at 4, days 2 to
            // 7 at 5 to 10, and the note at 11.
            assertTrue(chat.get(5).startsWith("- Day 2 - ") && chat.get(10).startsWith("- Day 7 - "), out);
            assertEquals("(1 older days not shown)", chat.get(11), out);
            assertEquals(12, chat.size(), out);
            assertTrue(out.endsWith(FAIL + "echo_chronicle"), out);
            // 39 ticks are not enough; the 40th makes the chronicle usable again.
            assertTrue(game.run("tick 39", "use").contains(FAIL), "40-tick cooldown");
            assertTrue(game.run("tick 1", "use").contains("[actionbar] You read the Echo Chronicle."));
        }
    }

    @Test
    void dangerMapMarksTheThreeHottestChunksInRange() {
        try (Game game = new Game()) {
            // No danger yet: the "none" message, no map, and no cooldown.
            String none = game.run("give echoesoftheworld:danger_map", "use", "use", "status");
            // Both uses print the message, so an empty result starts no cooldown.
            assertEquals(2, Game.tagged(none, "chat").stream().filter(l -> l.equals("No echo hotspots nearby.")).count(), none);
            assertFalse(none.contains("filled_map"), none);

            game.run("join B");
            pvp(game, 100, 100, 2);            // chunk (6,6): score 16, the hottest in range
            for (int i = 0; i < 3; i++) slay(game, 3, 3); // chunk (0,0): 6
            slay(game, 40, 40);                 // chunk (2,2): 2
            for (int i = 0; i < 40; i++) game.run("break 200 " + (62 - i) + " 5"); // chunk (12,0): 1, the fourth
            pvp(game, 1100, 0, 3);              // chunk (68,0): 24, but past 64 chunks
            // From chunk (0,0), chunk (68,0) is out of range, so chunk (12,0) with score 1 would
            // be fourth and is dropped.
            String out = game.run("tp 0 64 0", "use", "use", "status");
            // The map centres on the middle of the hottest chunk, 96 + 8 = 104, while the entries
            // list chunk corners.
            assertEquals(List.of("Danger map created, centred on X=104 Z=104.",
                    "- X:96 Z:96 score=16 (pvp=2, deaths=0, mined=0)",
                    "- X:0 Z:0 score=6 (pvp=0, deaths=0, mined=0)",
                    "- X:32 Z:32 score=2 (pvp=0, deaths=0, mined=0)"), Game.tagged(out, "chat"), out);
            // The second use is refused by the cooldown.
            assertTrue(out.contains(FAIL + "danger_map"), out);
            assertTrue(out.contains("minecraft:filled_map x1 \"Danger Map\" lore \"Echo hotspots nearby: / #1 X:96 Z:96 (score=16)"
                    + " / #2 X:0 Z:0 (score=6) / #3 X:32 Z:32 (score=2) / The red X marks the first hotspot.\""), out);
            // The map is snapped to the map grid (centre 192 192); the red X sits on the hottest chunk.
            assertTrue(out.contains(" centre 192 192 scale 2, minecraft:red_x \"Echo 16\" at 106 106, "
                    + "minecraft:red_marker \"Echo 6\" at 10 10, minecraft:red_marker \"Echo 2\" at 42 42"), out);

            // After the 60-tick cooldown, with a full inventory the new map is dropped at the player.
            for (int i = 0; i < 34; i++) game.run("give minecraft:stone 64");
            // 60 ticks end the cooldown, and the new map shows up as an item entity near Dev.
            String full = game.run("tick 60", "use", "entities 2");
            assertTrue(full.contains("minecraft:item") && full.contains("filled_map x1 \"Danger Map\""), full);
        }
    }

    @Test
    void totemBuffDependsOnNearbyDangerThenAlignment() {
        try (Game game = new Game()) {
            // No danger is near and alignment is zero, so the totem gives the senses buff.
            String scout = game.run("give echoesoftheworld:resonance_totem", "use", "use", "status");
            assertTrue(scout.contains("[actionbar] The totem sharpens your senses.") && scout.contains(FAIL), scout);
            assertTrue(scout.contains("effects: minecraft:night_vision 1 (400 ticks), minecraft:luck 1 (400 ticks)"), scout);
            assertFalse(scout.contains("[chat]"), scout);

            // 80 zombies killed in chunk (3,0): score 160 there, and harmony 80 (alignment -80).
            for (int i = 0; i < 80; i++) slay(game, 56, 0);
            // From chunk (0,0) that chunk is beyond the 2-chunk reach: harmony decides.
            String harmony = game.run("tp 0 64 0", "tick 300", "use");
            assertTrue(harmony.contains("[actionbar] The totem hums in harmony: you feel renewed."), harmony);
            assertFalse(harmony.contains("[chat]"), harmony);
            // From chunk (2,0) it is near: danger outranks alignment, and the hotspot is reported.
            String combat = game.run("tp 40 64 0", "tick 300", "use", "status");
            assertTrue(combat.contains("[actionbar] The totem answers the danger here: you feel stronger."), combat);
            // X=48 is the lower corner of chunk 3.
            assertEquals(List.of("Echo hotspot nearby at X=48 Z=0 (score 160)."), Game.tagged(combat, "chat"), combat);
            assertTrue(combat.contains("minecraft:resistance 2 (400 ticks), minecraft:strength 1 (400 ticks)"), combat);
        }
    }

    @Test
    void ritualNeedsFourShardsAndAnOffhandHeartAmplifiesIt() {
        try (Game game = new Game()) {
            // Sneaking turns the use into the ritual; with 3 shards it fails and keeps them.
            String few = game.run("give echoesoftheworld:resonance_totem", "give echoesoftheworld:echo_shard 3", "sneak on", "use", "status");
            assertTrue(few.contains("[actionbar] The ritual needs 4 Echo Shards."), few);
            assertTrue(few.contains("effects: none") && few.contains("echo_shard x3"), few);

            // The fourth shard completes the ritual, which uses up all four.
            String basic = game.run("give echoesoftheworld:echo_shard 1", "use", "use", "status");
            assertTrue(basic.contains("[actionbar] The ritual is complete.") && basic.contains(FAIL), basic);
            assertTrue(basic.contains("effects: minecraft:resistance 2 (900 ticks), minecraft:strength 2 (900 ticks), "
                    + "minecraft:regeneration 2 (900 ticks), minecraft:night_vision 1 (900 ticks), minecraft:speed 1 (900 ticks)"), basic);
            assertFalse(basic.contains("echo_shard x"), basic);

            // With 5 shards and 2 hearts, the amplified ritual uses 4 shards and 1 heart.
            game.run("give echoesoftheworld:echo_shard 5", "offhand echoesoftheworld:echo_heart 2");
            // The ritual's cooldown still holds after 899 ticks.
            assertTrue(game.run("tick 899", "use").contains(FAIL), "900-tick ritual cooldown");
            String amp = game.run("tick 1", "use", "status");
            assertTrue(amp.contains("[actionbar] The Echo Heart amplifies the ritual!"), amp);
            assertTrue(amp.contains("minecraft:resistance 3 (1800 ticks)") && amp.contains("minecraft:absorption 3 (1800 ticks)"), amp);
            assertTrue(amp.contains("echo_shard x1, offhand: echoesoftheworld:echo_heart x1"), amp);
            assertTrue(game.run("tick 1799", "use").contains(FAIL), "1800-tick amplified cooldown");
            // After the amplified cooldown, stopping sneaking makes the use a plain totem use
            // again.
            assertTrue(game.run("tick 1", "sneak off", "use").contains("[actionbar] The totem"));
        }
    }

    @Test
    void compassPointsAtTheHotspotWithin96BlocksThenCoolsDown() {
        try (Game game = new Game()) {
            game.run("give echoesoftheworld:whisper_compass");
            // Chunk 7 starts at X=112, beyond the 96-block reach.
            slay(game, 120, 0); // chunk (7,0): beyond the compass's reach from chunk (0,0)
            String silent = game.run("tp 0 64 0", "use", "use");
            assertTrue(silent.contains("[actionbar] The compass is silent: no echoes within 96 blocks.") && silent.contains(FAIL), silent);

            // Chunk (3,-4), whose centre is X=56 Z=-56.
            slay(game, 50, -50);
            // 39 ticks are not enough for the compass to answer again after the silent use.
            assertTrue(game.run("tp 10 64 10", "tick 39", "use").contains(FAIL), "40-tick cooldown");
            // From X=10 Z=10 the offset is +46 X and -66 Z, so the hypotenuse is about 80, and
            // negative Z with positive X gives NE.
            String out = game.run("tick 1", "use");
            assertEquals(List.of("The compass whispers: echoes to the NE, 80 blocks away (score 2) at X=56 Z=-56."),
                    Game.tagged(out, "chat"), out);
        }
    }
}
