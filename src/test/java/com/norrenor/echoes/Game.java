package com.norrenor.echoes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.main.Main;

/** Drives the console game the README starts, as a player would: lines in, tagged output lines out. */
final class Game implements AutoCloseable {
    final Path dir;
    private final Main main;
    private final List<String> out = new ArrayList<>();

    Game(Path dir, String biome) {
        this.dir = dir;
        // Game lines and log lines both go to System.out, as in the console.
        System.setOut(new PrintStream(new ByteArrayOutputStream() {
            @Override
            public synchronized void flush() {
                String text = toString();
                int end = text.lastIndexOf('\n');
                if (end < 0) {
                    return;
                }
                // Game threads may print while run reads out, so every access to out locks on it.
                synchronized (out) {
                    text.substring(0, end).lines().forEach(out::add);
                }
                // The tail after the last newline goes back into the emptied buffer, using the
                // same default charset that toString decoded with.
                byte[] rest = text.substring(end + 1).getBytes();
                reset();
                write(rest, 0, rest.length);
            }
        }, true));
        this.main = new Main(dir, biome);
    }

    /** A new plains game with the natural daily tornado and Ark rolls off, so nothing comes by chance. */
    Game() {
        this(configured(), "minecraft:plains");
    }

    /** A new game whose config file holds these `echoes.*` entries before the start, e.g. "corruptionOnPvp = 9". */
    static Game withConfig(String biome, String... entries) {
        return new Game(configured(entries), biome);
    }

    /** A new folder whose config holds the entries, and the natural tornado and Ark rolls at 0 unless they set them. */
    private static Path configured(String... entries) {
        // Map.of is immutable, so its entries are copied. The LinkedHashMap writes the defaults
        // first, and an entry with the same key replaces the default in place.
        Map<String, String> config = new LinkedHashMap<>(Map.of("tornadoSpawnChancePerDay", "0", "mysticalArkChancePerDay", "0"));
        for (String entry : entries) {
            // A limit of 2 keeps a value that contains '=' whole. An entry with no '=' throws an
            // ArrayIndexOutOfBoundsException.
            String[] kv = entry.split("=", 2);
            config.put(kv[0].trim(), kv[1].trim());
        }
        Path dir = tempDir();
        try {
            Files.createDirectories(dir.resolve("config"));
            // The file gets the "[echoes]" header, then one "key = value" line per entry, and ends
            // with a newline.
            Files.writeString(dir.resolve("config/echoesoftheworld-common.toml"), config.entrySet().stream()
                    .map(e -> e.getKey() + " = " + e.getValue()).collect(Collectors.joining("\n", "[echoes]\n", "\n")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    static Path tempDir() {
        try {
            return Files.createTempDirectory("echoes");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the lines and returns what they printed, one string. */
    String run(String... lines) {
        int from;
        synchronized (out) {
            // The count taken before the lines run means only this call's output is returned.
            from = out.size();
        }
        for (String line : lines) {
            main.execute(line);
        }
        synchronized (out) {
            return String.join("\n", out.subList(from, out.size()));
        }
    }

    /** Everything printed since the start. */
    String all() {
        synchronized (out) {
            return String.join("\n", out);
        }
    }

    /** The output lines with the given tag, without the tag. */
    static List<String> tagged(String text, String tag) {
        // Dropping tag.length() + 3 characters removes the brackets and the space: with "[chat]
        // hi", 4 + 3 = 7 leaves "hi".
        return text.lines().filter(l -> l.startsWith("[" + tag + "] "))
                .map(l -> l.substring(tag.length() + 3)).collect(Collectors.toList());
    }

    @Override
    public void close() {
        main.stop();
    }
}
