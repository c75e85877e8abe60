package com.norrenor.echoes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J4: `/echoes self` and `/echoes chunk` show the counters of what was done, for a player only. */
class SelfChunkCommandTest {
    @Test
    void countersMatchPlayPerChunkAndNeedAPlayer() {
        try (Game game = new Game()) {
            String bob = AlignmentTest.bob(game);
            // Three broken blocks and two hits on Bob set mined=3 and pvp=2 in the first chunk.
            game.run("break 1 63 1", "break 2 63 1", "break 3 62 1", "attack " + bob, "attack " + bob);
            game.run("kill " + AlignmentTest.id(game.run("summon cow 4 64 4"), "cow"));
            // The teleport lands in another chunk. 100 ticks let one visit be counted there.
            String out = game.run("tick", "/echoes self", "/echoes chunk", "tp 40 64 40", "tick 100",
                    "/echoes chunk", "as server /echoes self", "as server /echoes chunk");
            // A visit is counted per player every 100 ticks: Dev and Bob in the first chunk, Dev alone later.
            assertEquals(List.of("Echoes self > corruption=10 harmony=0 alignment=10 deaths=0 kills=1",
                    "Echoes chunk > mined=3 mobKills=1 pvp=2 deaths=0 visits=2",
                    "Echoes chunk > mined=0 mobKills=0 pvp=0 deaths=0 visits=1"), Game.tagged(out, "chat"));
            // Each of the two server-run commands fails once.
            assertEquals(List.of("This command can only be used by a player.",
                    "This command can only be used by a player."), Game.tagged(out, "fail"));
        }
    }
}
