/*
 * Tests the echo gear through the console. The echo blade adds magic damage on a hit, and the
 * effect it leaves on the target depends on whether the wielder is corrupted. Only the full echo
 * armor set gives resistance and reduces echo hits. health and nextHit read health from the status
 * lines and measure a single hit.
 */
package com.norrenor.echoes;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EchoGearTest {
    @Test
    void echoBladeAddsMagicDamageAndWitherWhenCorruptedElseRegenerates() {
        // One PvP hit is worth 30 corruption, enough to make the wielder corrupted.
        try (Game game = Game.withConfig("minecraft:plains", "corruptionOnPvp = 30")) {
            // Sword hit 12 less the zombie's armor is 11.8, then 3 magic: 5.2 of 20 left.
            String out = game.run("give echoesoftheworld:echo_blade", "summon zombie 30 64 0", "summon zombie 30 64 5");
            // The first word of each summon line is the zombie's number.
            String[] zombies = Game.tagged(out, "summon").stream().map(s -> s.split(" ")[0]).toArray(String[]::new);
            out = game.run("attack " + zombies[0], "entities 40", "status");
            // Listing entities within 40 blocks includes the zombie at X=30.
            assertTrue(out.matches("(?s).*" + zombies[0] + " minecraft:zombie at .* health 5.2/20.0 target.*"), out);
            // The third status line holds Dev's effects; regeneration shows he is not corrupted.
            assertTrue(Game.tagged(out, "status").get(2).contains("minecraft:regeneration 1"), out);
            // A PvP hit makes the wielder corrupted (alignment 30): 2 more magic damage and wither II.
            game.run("join B");
            // A single hit on B makes Dev corrupted.
            game.run("attack " + EchoMobsTest.id(game, "Dev", "B"));
            out = game.run("attack " + zombies[1], "entities 40");
            // The 2 extra magic damage takes the zombie from 5.2 to 3.2 health.
            assertTrue(out.matches("(?s).*" + zombies[1] + " minecraft:zombie at .* health 3.2/20.0 target \\d+ effects minecraft:wither 2.*"), out);
        }
    }

    /**
     * The second status line starts with "health current/max".
     */
    static float health(String status) {
        return Float.parseFloat(Game.tagged(status, "status").get(1).replaceAll("health ([0-9.]+)/.*", "$1"));
    }

    /** Ticks until p loses health without dying; returns the loss. */
    static float nextHit(Game game, String p) {
        // Polls one tick at a time, for up to 200 ticks, and returns the first drop in health.
        float before = health(game.run("as " + p + " status"));
        for (int i = 0; i < 200; i++) {
            float now = health(game.run("tick 1", "as " + p + " status"));
            if (now < before) return before - now;
            before = now;
        }
        throw new AssertionError("no hit");
    }

    @Test
    void onlyTheFullArmorSetGivesResistanceAndCutsEchoHits() {
        // A threshold of 1 lets the single broken block at 5 63 5 count toward a mined zone.
        try (Game game = Game.withConfig("minecraft:plains", "minedZoneThreshold = 1")) {
            String p = EchoMobsTest.newcomer(game);
            String out = EchoMobsTest.as(game, p, "wear echoesoftheworld:echo_helmet",
                    "wear echoesoftheworld:echo_chestplate", "wear echoesoftheworld:echo_leggings", "tick 40", "status");
            // Three pieces give no effect.
            assertTrue(out.contains("effects: none"), out);
            game.run("as " + p + " break 5 63 5");
            EchoMobsTest.awaitEcho(game, p);
            // Measures the hit taken with three pieces, as the baseline.
            float threePieces = nextHit(game, p);
            out = EchoMobsTest.as(game, p, "wear echoesoftheworld:echo_boots", "tick 40", "status");
            // The fourth piece completes the set and grants resistance.
            assertTrue(out.contains("minecraft:resistance 1"), out);
            float fullSet = nextHit(game, p);
            // Boots and resistance alone leave about 0.53 of the hit; the set's cut to 65% brings it to 0.35.
            assertTrue(fullSet < 0.45f * threePieces, fullSet + " vs " + threePieces);
        }
    }
}
