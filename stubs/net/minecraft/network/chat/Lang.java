// Stand-in for Minecraft's language lookup (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.network.chat;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** English text of translation keys, read once from every assets/<ns>/lang/en_us.json on the classpath. */
final class Lang {
    /**
     * %d is filled in like %s here, while Minecraft's translatable text accepts only %s and %%.
     */
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
    private static Map<String, String> table;

    private Lang() {
    }

    static String format(String key, Object[] args) {
        String pattern = table().getOrDefault(key, key);
        Matcher m = ARG.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String text;
            if (m.group(2).equals("%")) {
                text = "%";
            } else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // A missing argument gives empty text here; Minecraft treats an out-of-range index
                // as a format error.
                Object arg = index >= 0 && index < args.length ? args[index] : "";
                text = arg instanceof Component c ? c.getString() : String.valueOf(arg);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(text));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static synchronized Map<String, String> table() {
        if (table != null) return table;
        table = new HashMap<>();
        try {
            for (URL url : Collections.list(Lang.class.getClassLoader().getResources("assets"))) {
                if (url.getProtocol().equals("jar")) {
                    readJar(url);
                } else if (url.getProtocol().equals("file")) {
                    try (Stream<Path> dirs = Files.list(Path.of(url.toURI()))) {
                        for (Path dir : dirs.toList()) {
                            Path file = dir.resolve("lang/en_us.json");
                            if (Files.isRegularFile(file)) parse(Files.readString(file));
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot read language files", e);
        }
        return table;
    }

    private static void readJar(URL url) throws IOException {
        JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
        for (var entry : Collections.list(jar.entries())) {
            if (entry.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                try (InputStream in = jar.getInputStream(entry)) {
                    parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        }
    }

    /** Reads a flat JSON object of string values. */
    private static void parse(String json) {
        int[] pos = {json.indexOf('{') + 1};
        while (true) {
            int quote = json.indexOf('"', pos[0]);
            if (quote < 0) return;
            pos[0] = quote + 1;
            String key = string(json, pos);
            pos[0] = json.indexOf('"', json.indexOf(':', pos[0])) + 1;
            table.put(key, string(json, pos));
        }
    }

    private static String string(String json, int[] pos) {
        StringBuilder s = new StringBuilder();
        for (int i = pos[0]; ; i++) {
            char c = json.charAt(i);
            if (c == '"') {
                pos[0] = i + 1;
                return s.toString();
            }
            if (c == '\\') {
                char e = json.charAt(++i);
                // Other escapes keep only their letter, so \r gives r where a JSON reader gives a
                // carriage return.
                switch (e) {
                    case 'n' -> s.append('\n');
                    case 't' -> s.append('\t');
                    case 'u' -> {
                        s.append((char) Integer.parseInt(json.substring(i + 1, i + 5), 16));
                        i += 4;
                    }
                    default -> s.append(e);
                }
            } else {
                s.append(c);
            }
        }
    }
}
