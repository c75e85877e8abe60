// Stand-in for NeoForge's config types (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import net.neoforged.fml.config.IConfigSpec;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

/** The entries of one config file. Values give their defaults until load() has read the file. */
public class ModConfigSpec implements IConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModConfigSpec.class);

    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /**
     * Reads the TOML file (dotted paths are tables). A missing entry is written with its default and comment; an
     * entry of the wrong type or out of range is logged and set back to its default; the file is saved if changed.
     */
    public void load(Path file) {
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try (CommentedFileConfig config = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build()) {
            try {
                config.load();
            } catch (ParsingException e) {
                LOGGER.error("Config file {} is not valid TOML ({}); it is kept as .bak and rewritten", file, e.getMessage());
                moveAside(file);
                config.clear();
            }
            boolean changed = false;
            for (ConfigValue<?> value : values) {
                Object raw = config.get(value.path);
                if (!value.accept(raw)) {
                    if (raw != null) {
                        LOGGER.warn("Config {}: {} = {} is not valid, using the default {}", file.getFileName(), value.path, raw, value.defaultValue);
                    }
                    config.set(value.path, value.defaultValue);
                    changed = true;
                }
                if (!value.comment.equals(config.getComment(value.path))) {
                    config.setComment(value.path, value.comment);
                    changed = true;
                }
            }
            if (changed) config.save();
        }
    }

    private static void moveAside(Path file) {
        try {
            Files.move(file, file.resolveSibling(file.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> comment = new ArrayList<>();

        /** Comment lines for the next entry defined. */
        public Builder comment(String comment) {
            this.comment.add(comment);
            return this;
        }

        public Builder comment(String... comment) {
            this.comment.addAll(List.of(comment));
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue, takeComment("Default: " + defaultValue)));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, min, max, takeComment("Range: " + min + " ~ " + max, "Default: " + defaultValue)));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        private String takeComment(String... extra) {
            comment.addAll(List.of(extra));
            String text = " " + String.join("\n ", comment);
            comment.clear();
            return text;
        }
    }

    public abstract static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private final String comment;
        private T value;

        ConfigValue(String path, T defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        @Override
        public T get() {
            // Before load() has read the file, this gives the default; NeoForge's
            // ConfigValue.get() throws IllegalStateException while its config is not loaded yet.
            return value != null ? value : defaultValue;
        }

        /** Takes a value read from the file (null: none) if it fits this entry; otherwise takes the default, says false. */
        boolean accept(Object raw) {
            T parsed = parse(raw);
            value = parsed != null ? parsed : defaultValue;
            return parsed != null;
        }

        /** The value if raw is a valid one for this entry, else null. */
        abstract T parse(Object raw);
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        private final int min;
        private final int max;

        IntValue(String path, int defaultValue, int min, int max, String comment) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer parse(Object raw) {
            boolean whole = raw instanceof Integer || raw instanceof Long || raw instanceof Short || raw instanceof Byte;
            long n = whole ? ((Number) raw).longValue() : Long.MIN_VALUE;
            return whole && n >= min && n <= max ? (int) n : null;
        }

        @Override
        public int getAsInt() {
            return get();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(String path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment);
        }

        @Override
        Boolean parse(Object raw) {
            return raw instanceof Boolean b ? b : null;
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }
    }
}
