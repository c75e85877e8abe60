package com.norrenor.echoes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J21: alignment changes reach the client and show as toasts above the hotbar that fade out. */
class HudToastTest {
    private static List<String> texts(String hud) {
        // Each toast keeps its text and the first two colour digits, which read 40 while it fades
        // in or out and FF when fully shown.
        return Game.tagged(hud, "hud").stream().filter(l -> l.contains(" text "))
                .map(l -> l.replaceAll(".* text \"(.*)\" at .* color #(..).*", "$1 $2")).toList();
    }

    @Test
    void immediateAndBatchedToastsFadeOut() {
        try (Game game = new Game()) {
            String bob = AlignmentTest.bob(game);
            // PvP is sent at once; placements are batched on the next multiple of 40 ticks.
            assertEquals(List.of("+5 Corruption 40"),
                    texts(game.run("attack " + bob, "place 1 64 1 stone", "place 2 64 1 stone", "tick", "hud")));
            // One tick plus 38 reaches tick 39; the next tick is 40, when the batched placements
            // appear as Harmony.
            assertEquals(List.of("+5 Corruption FF"), texts(game.run("tick 38", "hud")));
            assertEquals(List.of("+5 Corruption FF", "+2 Harmony 40"), texts(game.run("tick", "hud")));
            assertEquals(List.of("+5 Corruption 40", "+2 Harmony FF"), texts(game.run("tick 17", "hud")));
            assertEquals(List.of("+2 Harmony FF"), texts(game.run("tick 3", "hud")));
            assertTrue(game.run("tick 40", "hud").contains("[hud] nothing drawn"));
        }
    }
}
