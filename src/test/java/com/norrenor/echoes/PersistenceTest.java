/*
 * Builds up echo state on one server, quits, copies its folder file by file, and starts a second
 * server on the copy. The STATE commands run before and after, and their chat output must match.
 * That output covers the player and chunk counters, the three disaster lists, the Ark status and
 * the chronicle. Two further checks show that a placement already counted is not counted again,
 * and that zombie kill knowledge still raises a new zombie's health.
 */
package com.norrenor.echoes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class PersistenceTest {
    /**
     * Together their chat replies describe the saved state; entry 0 is the self counters, which is
     * reused after the reload.
     */
    static final String[] STATE = {"/echoes self", "/echoes chunk", "/echoes volcano list", "/echoes tornado list",
            "/echoes tsunami list", "/echoes mysticalark status", "give echoesoftheworld:echo_chronicle", "use"};

    static String summon(Game game, String type) {
        // The captured group is the numeric id that follows the summon tag.
        Matcher m = Pattern.compile("\\[summon] (\\d+) ").matcher(game.run("summon " + type + " 3 64 3"));
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    void echoDataComesBackFromTheSavedFolder() throws IOException {
        Path dir;
        List<String> before;
        // No natural tornado on the first day: nothing left to chance.
        try (Game game = Game.withConfig("minecraft:plains", "tornadoSpawnChancePerDay = 0")) {
            dir = game.dir;
            // 24001 ticks carry the game past its first day before the stone is placed.
            game.run("tick 24001", "place 5 64 5 minecraft:stone");
            ConfigTest.pvpHit(game);
            for (int i = 0; i < 5; i++) {
                game.run("kill " + summon(game, "zombie"));
            }
            assertTrue(game.all().contains("Mob knowledge tier 1 reached for zombie"));
            game.run("/echoes volcano", "/echoes tornado", "/echoes tsunami", "/echoes mysticalark", "tick 5");
            before = Game.tagged(game.run(STATE), "chat");
            game.run("quit");
        }
        String text = String.join("\n", before);
        // These parts confirm that the state being compared is not empty: five kills, one PvP hit,
        // each event, the active Ark, and Day 1 from the 24001 ticks.
        for (String part : List.of("kills=5", "pvp=1", "Volcano ", "Tornado ", "Tsunami ", "ACTIVE", "Day 1")) {
            assertTrue(text.contains(part), part + " in " + text);
        }
        // A new server on a copy of the folder can only know this from the files.
        Path copy = Game.tempDir();
        // The walk also yields directories; only regular files are copied, and each file's parent
        // directories are created first, because Files.copy does not create them.
        try (var files = Files.walk(dir)) {
            for (Path p : files.toList()) {
                if (Files.isRegularFile(p)) {
                    Files.createDirectories(copy.resolve(dir.relativize(p)).getParent());
                    Files.copy(p, copy.resolve(dir.relativize(p)));
                }
            }
        }
        try (Game game = new Game(copy, "minecraft:plains")) {
            assertEquals(before, Game.tagged(game.run(STATE), "chat"));
            // The placement claim came back: the same spot gives nothing again.
            String placed = game.run("place 5 64 5 minecraft:stone", "/echoes self");
            // The only chat line is the self output, still equal to before.get(0), so the
            // placement added nothing.
            assertEquals(List.of(before.get(0)), Game.tagged(placed, "chat"));
            // The kill counts came back: a zombie taking Dev as target knows tier 1 (+15% health).
            game.run("/echoes mysticalark end", "/echoes tornado kill", "/echoes tsunami kill");
            String zombie = summon(game, "zombie");
            // 23 is the untaught 20 plus 15 percent; on failure the message is the whole log.
            assertTrue(Pattern.compile(zombie + " minecraft:zombie at [-\\d. ]+ health 23.0/23.0")
                    .matcher(game.run("tick 2", "entities 16")).find(), game.all());
        }
    }
}
