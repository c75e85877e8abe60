/*
 * Starts a Game and searches its full log for the lines that show the mod loading: both mod
 * classes, the config screen, the item, armour material and particle registries, the network
 * payloads, the client particle provider, the GUI layer order and the creative tab. Each expected
 * line is looked up as a substring of the log. A give and status round trip then shows a mod item
 * reaching the player.
 */
package com.norrenor.echoes;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ModLoadTest {
    /**
     * Order matters here, because the same joined list must match both the registry line and the
     * creative tab line.
     */
    private static final List<String> ITEMS = List.of("echo_chronicle", "danger_map", "echo_core", "resonance_totem",
            "echo_shard", "echo_heart", "whisper_compass", "echo_blade", "echo_helmet", "echo_chestplate",
            "echo_leggings", "echo_boots");

    @Test
    void startLoadsTheModItsRegistriesClientPartsAndTab() {
        try (Game game = new Game()) {
            String start = game.all();
            // Prefixing each name with the namespace builds the exact comma-separated list that
            // the log prints.
            String items = ITEMS.stream().map(i -> "echoesoftheworld:" + i).collect(Collectors.joining(", "));
            for (String expected : List.of(
                    "Constructed mod class com.norrenor.echoes.EchoesoftheWorld",
                    "Constructed mod class com.norrenor.echoes.EchoesoftheWorldClient",
                    "Registered extension point IConfigScreenFactory for echoesoftheworld",
                    "Registered 12 minecraft:item entries for echoesoftheworld: " + items,
                    "Registered 1 minecraft:armor_material entries for echoesoftheworld: echoesoftheworld:echo",
                    "Registered 1 minecraft:particle_type entries for echoesoftheworld: echoesoftheworld:echo_cloud",
                    "Echoes of the World initialized: memory systems online.",
                    "Registered payload echoesoftheworld:convergence_shake",
                    "Registered payload echoesoftheworld:alignment_change",
                    "Registered payload echoesoftheworld:earthquake",
                    "Registered payload echoesoftheworld:mystical_ark",
                    "MINECRAFT NAME >> Dev",
                    "Registered particle provider for echoesoftheworld:echo_cloud",
                    "GUI layers, bottom first: minecraft:hotbar, echoesoftheworld:alignment_overlay",
                    "Creative tab echoesoftheworld:main \"Echoes of the World\" holds 12 items: " + items)) {
                // The expected line is the failure message, so a failure names the line that is
                // missing.
                assertTrue(start.contains(expected), expected);
            }
            String status = game.run("give echoesoftheworld:echo_shard 4", "status");
            // Four shards given show up in the status output as x4.
            assertTrue(status.contains("echoesoftheworld:echo_shard x4"), status);
        }
    }
}
