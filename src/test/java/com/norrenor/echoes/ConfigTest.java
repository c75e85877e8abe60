/*
 * Tests the common config file. The first start writes every key named on the config screen, with
 * its comment and its default. An edited file takes effect at the next start, and out-of-range or
 * mistyped values fall back to their defaults and are written back that way. pvpHit reads Dev's
 * corruption after one hit and shows which corruptionOnPvp value is in force.
 */
package com.norrenor.echoes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class ConfigTest {
    /**
     * The path is relative to the game directory.
     */
    static final String FILE = "config/echoesoftheworld-common.toml";

    /** Bob joins, Dev hits him once; Dev's corruption afterwards. */
    static String pvpHit(Game game) {
        // Joins Bob and takes his number from the listing.
        Matcher bob = Pattern.compile("(\\d+) minecraft:player \"Bob\"").matcher(game.run("join Bob", "entities 2"));
        assertTrue(bob.find());
        return game.run("attack " + bob.group(1), "/echoes self");
    }

    @Test
    void firstStartWritesEveryKeyAndAnEditedFileChangesTheNextStart() throws IOException {
        Path dir = Game.tempDir();
        // The first game in a fresh directory only starts and quits, and it is closed before the
        // file is read.
        try (Game game = new Game(dir, "minecraft:plains")) {
            game.run("quit");
        }
        String file = Files.readString(dir.resolve(FILE));
        // Every entry the config screen names is in the file, under its comment, with its default as value.
        String lang;
        try (var in = getClass().getClassLoader().getResourceAsStream("assets/echoesoftheworld/lang/en_us.json")) {
            lang = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Config keys are taken from the language file's configuration entries; "title" and
        // "echoes" are skipped as they are not counted as keys.
        Matcher key = Pattern.compile("\"echoesoftheworld\\.configuration\\.(\\w+)\"").matcher(lang);
        int keys = 0;
        while (key.find()) {
            if (List.of("title", "echoes").contains(key.group(1))) continue;
            keys++;
            // A description line that does not start with Range or Default comes first, then any
            // further comment lines, then "# Default: X", and last the key set to the same X
            // through the back-reference \2.
            assertTrue(Pattern.compile("(?m)^\\s*# (?!Range|Default).+\\n(\\s*# .*\\n)*\\s*# Default: (\\S+)\\n\\s*"
                    + key.group(1) + " = \\2$").matcher(file).find(), key.group(1));
        }
        // The count makes sure no language entry was silently skipped.
        assertEquals(75, keys);
        assertTrue(file.contains("# Corruption points gained when a player attacks another player."), file);

        // The second game reuses the directory, so it reads the edited file.
        Files.writeString(dir.resolve(FILE), file.replace("corruptionOnPvp = 5", "corruptionOnPvp = 9")
                .replace("tsunamiEnabled = true", "tsunamiEnabled = false"));
        try (Game game = new Game(dir, "minecraft:plains")) {
            assertTrue(pvpHit(game).contains("corruption=9 "));
            assertEquals(List.of("Tsunamis are disabled in the config."), Game.tagged(game.run("/echoes tsunami"), "fail"));
        }
    }

    @Test
    void outOfRangeOrMistypedValuesFallBackToTheirDefaults() throws IOException {
        // 5000 is out of range and "maybe" is not a boolean.
        try (Game game = Game.withConfig("minecraft:plains", "corruptionOnPvp = 5000", "tsunamiEnabled = \"maybe\"")) {
            assertTrue(pvpHit(game).contains("corruption=5 "));
            assertTrue(game.run("/echoes tsunami").contains("A tsunami is rising"));
            String file = Files.readString(game.dir.resolve(FILE));
            // The file on disk was rewritten with both defaults.
            assertTrue(file.contains("corruptionOnPvp = 5\n") && file.contains("tsunamiEnabled = true\n"), file);
        }
    }
}
