package com.norrenor.echoes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class AmbientEchoesTest {
    /** The particles and sounds that reached Dev over 600 ticks, as the console names them, and the action-bar lines shown. */
    static String minute(Game game) {
        // Reading these logs empties them, so this first read drops whatever came before the
        // minute.
        game.run("particles", "sounds");
        List<String> bar = Game.tagged(game.run("tick 600"), "actionbar");
        String seen = game.run("particles", "sounds");
        // Keeps only the first word of each line, the particle or sound name.
        return Stream.concat(Game.tagged(seen, "particles").stream(), Game.tagged(seen, "sounds").stream())
                .map(l -> l.split(" ")[0] + " ").collect(Collectors.joining()) + bar;
    }

    @Test
    void aChunkScoreOf30Smokes100WhispersAndBeats200Deafens() {
        try (Game game = new Game()) {
            // Each hostile killed in the player's chunk adds 2 to its score.
            MobLearningTest.killMany(game, "zombie", 14, "3 3");
            assertEquals("none none []", minute(game));
            // The 15th kill reaches 30.
            MobLearningTest.killMany(game, "zombie", 1, "3 3");
            assertEquals("minecraft:smoke none []", minute(game));
            // 50 more kills make 100: soul particles, the heartbeat and the faint-echoes line.
            MobLearningTest.killMany(game, "zombie", 35, "3 3");
            assertEquals("minecraft:soul minecraft:entity.warden.heartbeat [You hear faint echoes around you...]", minute(game));
            // 50 more kills make 200.
            MobLearningTest.killMany(game, "zombie", 50, "3 3");
            // Whispers: soul escapes or sculk, by chance.
            String deafening = minute(game);
            assertTrue(deafening.matches("minecraft:soul (minecraft:block.sculk.place )?minecraft:entity.warden.heartbeat "
                    + "(minecraft:particle.soul_escape )?\\[The echoes here are deafening...]")
                    && (deafening.contains("sculk") || deafening.contains("soul_escape")), deafening);
            // Elsewhere the world is quiet.
            game.run("tp 100 64 100");
            assertEquals("none none []", minute(game));
        }
    }
}
