package com.norrenor.echoes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

class AmbientEchoesTest {
    /** Smoke and soul particles that reached the client over 600 ticks, and the action-bar lines shown. */
    static String minute(Game game) {
        Map<String, Integer> before = Minecraft.getInstance().particleEngine.receivedCounts();
        List<String> bar = Game.tagged(game.run("tick 600"), "actionbar");
        Map<String, Integer> after = Minecraft.getInstance().particleEngine.receivedCounts();
        StringBuilder seen = new StringBuilder();
        for (String p : List.of("minecraft:smoke", "minecraft:soul")) {
            if (after.getOrDefault(p, 0) > before.getOrDefault(p, 0)) seen.append(p).append(' ');
        }
        return seen + "" + bar;
    }

    @Test
    void aChunkScoreOf30Smokes100WhispersAndBeats200Deafens() {
        try (Game game = new Game()) {
            // Each hostile killed in the player's chunk adds 2 to its score.
            MobLearningTest.killMany(game, "zombie", 14, "3 3");
            assertEquals("[]", minute(game));
            MobLearningTest.killMany(game, "zombie", 1, "3 3");
            assertEquals("minecraft:smoke []", minute(game));
            MobLearningTest.killMany(game, "zombie", 35, "3 3");
            assertEquals("minecraft:soul [You hear faint echoes around you...]", minute(game));
            MobLearningTest.killMany(game, "zombie", 50, "3 3");
            assertEquals("minecraft:soul [The echoes here are deafening...]", minute(game));
            // Elsewhere the world is quiet.
            game.run("tp 100 64 100");
            assertEquals("[]", minute(game));
        }
    }
}
