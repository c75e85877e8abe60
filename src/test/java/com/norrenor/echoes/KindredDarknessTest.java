package com.norrenor.echoes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** J6: pillagers, skeletons and creepers do not target a player at or past the peace threshold. */
class KindredDarknessTest {
    private static final List<String> KINDS = List.of("pillager", "skeleton", "creeper", "zombie");

    /** Summons each kind near the player, lets them look around, and lists which ones target the player. */
    private static List<String> targeting(Game game, String dev) {
        List<String> ids = new ArrayList<>();
        for (String kind : KINDS) ids.add(AlignmentTest.id(game.run("summon " + kind + " 6 64 6"), kind));
        // One tick gives the summoned mobs time to pick a target.
        String seen = game.run("tick", "entities 20");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < KINDS.size(); i++) {
            String start = "[entities] " + ids.get(i) + " ";
            String line = seen.lines().filter(l -> l.startsWith(start)).findFirst().orElseThrow();
            // The target is the last field of an entity line.
            if (line.endsWith("target " + dev)) out.add(KINDS.get(i));
            // Each mob is killed so the next call summons a fresh set instead of adding to this
            // one.
            game.run("kill " + ids.get(i));
        }
        return out;
    }

    @Test
    void kindredMobsIgnoreTheCorruptedFromTheThresholdOn() {
        // With harmonyOnHostileKill at 0, killing the summoned mobs between rounds leaves
        // alignment unchanged.
        try (Game game = Game.withConfig(AlignmentTest.P, "corruptionPeaceThreshold = 10", "harmonyOnHostileKill = 0")) {
            String bob = AlignmentTest.bob(game);
            String dev = AlignmentTest.id(game.run("as Bob entities 1"), "player \"Dev\"");
            assertEquals(KINDS, targeting(game, dev));
            game.run("attack " + bob);
            // One hit gives corruption 5, still below the threshold of 10, so every kind still
            // targets Dev.
            assertEquals(KINDS, targeting(game, dev));
            game.run("attack " + bob);
            // The second hit brings corruption to 10, the threshold, so only the zombie still
            // targets Dev.
            assertEquals(List.of("zombie"), targeting(game, dev));
        }
    }
}
