package com.norrenor.echoes;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ModLoadTest {
    @Test
    void startLoadsTheModItsItemsAndTab() {
        try (Game game = new Game()) {
            String start = game.all();
            assertTrue(start.contains("Echoes of the World initialized: memory systems online."), start);
            assertTrue(start.contains("MINECRAFT NAME >> Dev"), start);
            assertTrue(start.contains("Registered 12 minecraft:item entries for echoesoftheworld"), start);
            assertTrue(start.contains("echoesoftheworld:alignment_overlay"), start);
            assertTrue(start.contains("holds 12 items: echoesoftheworld:echo_chronicle, echoesoftheworld:danger_map,"), start);
            String status = game.run("give echoesoftheworld:echo_shard 4", "status");
            assertTrue(status.contains("echoesoftheworld:echo_shard x4"), status);
        }
    }
}
