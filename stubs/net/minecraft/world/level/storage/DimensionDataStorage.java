// Stand-in for Minecraft's DimensionDataStorage (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/** The saved data of one level: loaded from <dir>/<name>.dat on first use, written back when dirty. */
public class DimensionDataStorage {
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {
    };
    private static final int DATA_VERSION = 3955;

    private final Path dir;
    private final Map<String, SavedData> loaded = new LinkedHashMap<>();

    public DimensionDataStorage(Path dir) {
        this.dir = dir;
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            set(name, data);
        }
        return data;
    }

    /** The data called name, loaded from its file if need be; null if there is none. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = loaded.get(name);
        if (data == null && Files.exists(file(name))) {
            try {
                // A read error is thrown as UncheckedIOException here, while the game logs it.
                // Stored data is also passed on without the data-version upgrade the game applies.
                data = factory.deserializer().apply(NbtIo.read(file(name)).getCompound("data"), REGISTRIES);
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read " + file(name), e);
            }
            loaded.put(name, data);
        }
        return (T) data;
    }

    public void set(String name, SavedData data) {
        loaded.put(name, data);
        data.setDirty();
    }

    public void save() {
        loaded.forEach((name, data) -> {
            if (!data.isDirty()) return;
            CompoundTag root = new CompoundTag();
            // REGISTRIES is an empty provider here, not the server's registry access. A write
            // error stops the save with an exception rather than being logged as in the game.
            root.put("data", data.save(new CompoundTag(), REGISTRIES));
            root.putInt("DataVersion", DATA_VERSION);
            try {
                NbtIo.write(root, file(name));
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot write " + file(name), e);
            }
            data.setDirty(false);
        });
    }

    private Path file(String name) {
        return dir.resolve(name + ".dat");
    }
}
