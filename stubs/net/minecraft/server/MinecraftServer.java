// Stand-in for Minecraft's MinecraftServer (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

/** The integrated server: three levels, the player list, the command dispatcher and the world folder. */
public class MinecraftServer {
    private final Path worldDir;
    private final String biomeId;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();

    /** biomeId: "minecraft:plains", "jagged_peaks", ... (namespace minecraft if left out). */
    public MinecraftServer(Path worldDir, String biomeId) {
        this.worldDir = worldDir;
        this.biomeId = biomeId.contains(":") ? biomeId : "minecraft:" + biomeId;
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(key, new ServerLevel(this, key));
        }
        Path levelDat = worldDir.resolve("level.dat");
        if (Files.exists(levelDat)) {
            try {
                CompoundTag data = NbtIo.read(levelDat).getCompound("Data");
                // Every level keeps its own copy of this time and weather, while in Minecraft the
                // other dimensions read the overworld's values.
                levels.values().forEach(level -> level.loadLevelData(data));
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read " + levelDat, e);
            }
        }
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public CommandDispatcher<CommandSourceStack> getCommands() {
        return commands;
    }

    public Path getWorldDir() {
        return worldDir;
    }

    public String biomeId() {
        return biomeId;
    }

    public void tick() {
        for (ServerLevel level : levels.values()) level.tick();
    }

    /** Writes the changed saved data of every level, and time and weather to level.dat. */
    public void save() {
        for (ServerLevel level : levels.values()) level.getDataStorage().save();
        CompoundTag root = new CompoundTag();
        // Only the overworld's time and weather reach level.dat.
        root.put("Data", overworld().saveLevelData());
        try {
            NbtIo.write(root, worldDir.resolve("level.dat"));
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write level.dat", e);
        }
    }
}
