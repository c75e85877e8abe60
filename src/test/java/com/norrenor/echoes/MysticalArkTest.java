/*
 * Drives the Mystical Ark event through its commands, its daily roll and the world's behaviour
 * while it runs. The tests start the Ark by command and by chance, check the broadcast chat,
 * titles and status, and end it by command or by its configured duration. While it is active,
 * hostile mobs drop their target, a cow hurts the player, building and PvP swap their alignment
 * effects, and the client draws purple fog and an aurora of witch particles. After the end, each
 * of these is checked to be back to normal.
 */
package com.norrenor.echoes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class MysticalArkTest {
    /**
     * This is broadcast to each online player, so with Dev and Bob joined it appears twice.
     */
    private static final String AWAKEN = "The Mystical Ark has awakened: monsters ignore you, animals turn on you, and harmony and corruption are reversed.";
    private static final String END = "The Mystical Ark has ended. The world is back to normal.";

    @Test
    void playerAwakensChecksAndEndsTheArk() {
        // The daily roll is certain, but not before the first full day.
        try (Game game = Game.withConfig("minecraft:plains", "mysticalArkChancePerDay = 1000")) {
            assertTrue(game.run("/echoes mysticalark status").contains("dormant"));
            String start = game.run("join Bob", "/echoes mysticalark");
            // Entries 1 and 2 are the broadcast's two copies, one per player, and entry 3 is the
            // shorter confirmation.
            assertEquals(List.of(AWAKEN, AWAKEN), Game.tagged(start, "chat").subList(1, 3));
            assertTrue(Game.tagged(start, "chat").get(3).endsWith("The Mystical Ark has awakened."));
            assertEquals(List.of("The Mystical Ark", "The Mystical Ark"), Game.tagged(start, "title"));
            assertEquals("The world is turned upside down", Game.tagged(start, "subtitle").get(0));
            // Three phantom bolts per player.
            assertEquals(6, game.run("entities 100").split("minecraft:lightning_bolt", -1).length - 1);
            assertEquals(List.of("The Mystical Ark is already active."), Game.tagged(game.run("/echoes mysticalark"), "fail"));
            // The colour codes are optional in the pattern; 1200s is 24000 ticks at 20 ticks per
            // second, with the duration left at its default.
            assertTrue(game.run("/echoes mysticalark status").matches("\\[chat\\] Mystical Ark: (§5)?ACTIVE(§r)? — 1200s remaining"));
            String end = game.run("/echoes mysticalark end");
            assertEquals(List.of(END, END, "Mystical Ark has been silenced."), Game.tagged(end, "chat"));
            assertEquals("The Ark Fades", Game.tagged(end, "title").get(0));
            assertEquals(List.of("The Mystical Ark is not active."), Game.tagged(game.run("/echoes mysticalark end"), "fail"));
            // Even with a certain daily roll, 401 more ticks do not restart the Ark, because the
            // first full day has not passed.
            assertTrue(game.run("tick 401", "/echoes mysticalark status").contains("dormant"));
        }
        try (Game game = Game.withConfig("minecraft:plains", "mysticalArkEnabled = false")) {
            assertEquals(List.of("Mystical Ark is disabled in the config."), Game.tagged(game.run("/echoes mysticalark"), "fail"));
        }
    }

    @Test
    void whileActiveTheWorldIsInvertedAndTheClientSeesIt() {
        try (Game game = new Game()) {
            // The text after the summon tag starts with the new entity's id.
            String zombie = game.run("join Bob", "summon zombie 5 64 5").split("\\[summon\\] ")[1].split(" ")[0];
            // The zombie picks up a target on its first tick, before the Ark starts.
            assertTrue(game.run("tick 1", "entities 10").contains(" target "));
            // A hit sets the target again, and the Ark drops it.
            game.run("/echoes mysticalark", "summon cow 1 64 1", "attack " + zombie);
            assertFalse(game.run("tick 1", "entities 10").contains(" target "));
            // Building gives corruption, PvP gives harmony; the harmony absorbs the corruption.
            game.run("place 3 64 3 stone", "kill " + zombie);
            assertTrue(game.run("/echoes self").contains("corruption=2 harmony=0"));
            // The replace keeps only the captured id from Bob's player line, so bob holds just
            // that number.
            String bob = game.run("entities 1").replaceAll("(?s).*\\[entities\\] (\\d+) minecraft:player \"Bob\".*", "$1");
            assertTrue(game.run("attack " + bob, "/echoes self").contains("corruption=0 harmony=3"));
            // Here the output is not split at the tag, so token 1 of the summon output is the id.
            zombie = game.run("summon zombie 5 64 5").split(" ")[1];
            // The cow next to the player hurts them once per cooldown; the zombie takes no target.
            game.run("particles");
            String ticks = game.run("tick 20", "status", "tick 20", "status", "tick 20", "status", "entities 10", "particles");
            // The part before the first comma is the health field; 20 falls to 18 in the first 20
            // ticks, stays there in the next 20 and falls to 16 in the last 20, which traces two
            // hits of 2 each.
            assertEquals(List.of("health 18.0/20.0", "health 18.0/20.0", "health 16.0/20.0"),
                    Game.tagged(ticks, "status").stream().filter(l -> l.startsWith("health")).map(l -> l.split(",")[0]).toList());
            assertFalse(ticks.contains(" target "), ticks);
            // Fog "r g b" leans purple: blue over red over green.
            assertEquals(60, Game.tagged(ticks, "fog").stream().map(l -> l.split(" "))
                    .filter(c -> c[2].compareTo(c[0]) > 0 && c[0].compareTo(c[1]) > 0).count());
            // Aurora: 8 columns with 2 witch layers every 4th client tick.
            assertTrue(Game.tagged(ticks, "particles").contains("minecraft:witch received " + 15 * 16), ticks);

            game.run("/echoes mysticalark end");
            String after = game.run("particles", "tick 20", "entities 10", "place 4 64 4 stone", "/echoes self", "particles");
            // After the end, the later zombie takes a target again.
            assertTrue(after.matches("(?s).*\\[entities\\] " + zombie + " minecraft:zombie [^\n]* target .*"), after);
            // Placing the stone now adds harmony, which takes it from 3 to 4.
            assertTrue(after.contains("corruption=0 harmony=4"), after);
            assertTrue(Game.tagged(after, "fog").isEmpty());
            // Only the last particles read, which comes after the self output, must be free of
            // witch particles.
            assertFalse(after.substring(after.lastIndexOf("self >")).contains("minecraft:witch"), after);
        }
    }

    @Test
    void naturalRollStartsItAndItEndsByItself() {
        try (Game game = Game.withConfig("minecraft:plains", "mysticalArkChancePerDay = 1000", "mysticalArkMinGameDays = 0",
                "mysticalArkDurationTicks = 1200")) {
            // With the minimum days at 0 the roll fires at tick 400, so 399 ticks leave the Ark
            // dormant and one more tick starts it.
            assertTrue(game.run("tick 399", "/echoes mysticalark status").contains("dormant"));
            assertTrue(Game.tagged(game.run("tick 1"), "chat").contains(AWAKEN));
            // The 1200 configured ticks show as 60 seconds.
            assertTrue(game.run("/echoes mysticalark status").contains("— 60s remaining"));
            String rest = game.run("tick 1200", "sounds");
            assertTrue(Game.tagged(rest, "chat").contains(END), rest);
            // The portal ambience plays on the client every 30 s of the Ark.
            assertTrue(rest.contains("[sounds] minecraft:block.portal.ambient x"), rest);
            assertTrue(game.run("/echoes mysticalark status").contains("dormant"));
            // One tick after the end, the client draws no more purple fog.
            assertTrue(Game.tagged(game.run("tick 1"), "fog").isEmpty());
        }
    }
}
