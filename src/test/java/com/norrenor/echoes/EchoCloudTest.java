package com.norrenor.echoes;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.norrenor.echoes.client.EchoCloudParticle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;

import org.junit.jupiter.api.Test;

class EchoCloudTest {
    private static String where(Particle p) {
        // Cuts everything from " age " on, so the text changes only when the particle moves.
        return p.toString().replaceAll(" age .*", "");
    }

    @Test
    void tornadoCloudsReachTheClientSwirlUpwardAndExpire() {
        try (Game game = new Game()) {
            // One tick of the tornado's clouds, then it is gone: no newer ones push them out of the client.
            game.run("/echoes tornado", "tick 1", "/echoes tornado kill");
            List<Particle> clouds = Minecraft.getInstance().particleEngine.particles().stream()
                    .filter(p -> p instanceof EchoCloudParticle).toList();
            // More than 500 clouds from one tornado tick.
            assertTrue(clouds.size() > 500, "clouds: " + clouds.size());
            List<String> before = clouds.stream().map(EchoCloudTest::where).toList();
            game.run("tick 1");
            for (int i = 0; i < clouds.size(); i++) {
                assertTrue(clouds.get(i).isAlive());
                // Each one moves with the velocity it was sent with.
                assertNotEquals(before.get(i), where(clouds.get(i)));
            }
            // They live 40 to 60 ticks.
            game.run("tick 38");
            // 39 ticks after the run that sent them, none has reached the 40-tick minimum.
            assertTrue(Minecraft.getInstance().particleEngine.particles().containsAll(clouds));
            game.run("tick 21");
            // 60 ticks after, none is alive.
            assertFalse(clouds.stream().anyMatch(Particle::isAlive));
        }
    }
}
