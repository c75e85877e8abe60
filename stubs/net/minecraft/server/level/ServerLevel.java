// Stand-in for Minecraft's ServerLevel (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** A level of the server: its players, saved data, weather timers and the tick that drives it all. */
public class ServerLevel extends Level {
    private static final SavedData.Factory<MapItemSavedData> MAP_FACTORY = new SavedData.Factory<>(() -> null, MapItemSavedData::load);
    private static final SavedData.Factory<MapIndex> MAP_INDEX_FACTORY = new SavedData.Factory<>(MapIndex::new, MapIndex::load);

    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final List<ServerPlayer> players = new ArrayList<>();
    private int clearWeatherTime;
    private int rainTime;
    private int thunderTime;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        Path root = server.getWorldDir();
        if (dimension.equals(NETHER)) root = root.resolve("DIM-1");
        if (dimension.equals(END)) root = root.resolve("DIM1");
        this.dataStorage = new DimensionDataStorage(root.resolve("data"));
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    protected String biomeId() {
        return server.biomeId();
    }

    /** One game tick: time, weather, entities, players, then LevelTickEvent.Post. */
    public void tick() {
        // Day time always advances here; Minecraft skips it while the daylight-cycle game rule is
        // off.
        gameTime++;
        dayTime++;
        // Runs in every level here, Nether and End included; Minecraft advances weather only in
        // levels with skylight and while the weather-cycle rule is on.
        tickWeather();
        for (Entity e : allEntities()) {
            if (e instanceof ServerPlayer || e.isRemoved()) continue;
            e.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(e));
        }
        for (ServerPlayer p : players()) {
            p.tick();
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
        }
        // Only Post events are posted; NeoForge also posts the matching Pre events before each
        // tick.
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
    }

    private void tickWeather() {
        if (clearWeatherTime > 0) {
            clearWeatherTime--;
            raining = false;
            thundering = false;
            return;
        }
        if (thunderTime > 0) {
            if (--thunderTime == 0) thundering = !thundering;
        } else {
            thunderTime = thundering ? 3600 + random.nextInt(12000) : 12000 + random.nextInt(168000);
        }
        if (rainTime > 0) {
            if (--rainTime == 0) raining = !raining;
        } else {
            rainTime = raining ? 12000 + random.nextInt(12000) : 12000 + random.nextInt(168000);
        }
    }

    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.clearWeatherTime = clearTime;
        this.rainTime = weatherTime;
        this.thunderTime = weatherTime;
        this.raining = raining;
        this.thundering = thundering;
    }

    /** Stand-in hook: time and weather, as level.dat keeps them. */
    public CompoundTag saveLevelData() {
        CompoundTag tag = new CompoundTag();
        tag.putLong("Time", gameTime);
        tag.putLong("DayTime", dayTime);
        tag.putBoolean("raining", raining);
        tag.putBoolean("thundering", thundering);
        tag.putInt("clearWeatherTime", clearWeatherTime);
        tag.putInt("rainTime", rainTime);
        tag.putInt("thunderTime", thunderTime);
        return tag;
    }

    /** Stand-in hook: takes back what saveLevelData wrote. */
    public void loadLevelData(CompoundTag tag) {
        gameTime = tag.getLong("Time");
        dayTime = tag.getLong("DayTime");
        raining = tag.getBoolean("raining");
        thundering = tag.getBoolean("thundering");
        clearWeatherTime = tag.getInt("clearWeatherTime");
        rainTime = tag.getInt("rainTime");
        thunderTime = tag.getInt("thunderTime");
    }

    // ---- Players and entities ----

    /** Stand-in hook: puts the player into this level (once). */
    public void addPlayer(ServerPlayer player) {
        if (players.contains(player)) return;
        if (player.getId() <= 0) player.setId(nextEntityId());
        player.setLevel(this);
        entities.put(player.getId(), player);
        players.add(player);
    }

    /** Stand-in hook: takes the player out of this level (leaving another dimension, say); no event. */
    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        entities.remove(player.getId(), player);
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity instanceof ServerPlayer player) {
            addPlayer(player);
            return true;
        }
        return super.addFreshEntity(entity);
    }

    public List<ServerPlayer> players() {
        return new ArrayList<>(players);
    }

    public Entity getEntity(UUID id) {
        for (Entity e : entities.values()) {
            if (e.getUUID().equals(id)) return e;
        }
        return null;
    }

    // ---- Particles ----

    /** Sends the particles to every player within 32 blocks; returns how many players they reached. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        int reached = 0;
        for (ServerPlayer p : players()) {
            if (sendParticles(p, type, false, x, y, z, count, dx, dy, dz, speed)) reached++;
        }
        return reached;
    }

    /** Sends the particles to one player, if within 32 blocks (always, when longDistance). */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T type, boolean longDistance, double x, double y,
                                                             double z, int count, double dx, double dy, double dz, double speed) {
        // With longDistance the range check is skipped; Minecraft still limits it, to 512 blocks
        // instead of 32.
        if (player.level() != this || !longDistance && player.distanceToSqr(x, y, z) >= 32 * 32) return false;
        // Only the player this process's client plays (the user's name) has a screen to show particles on.
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || !player.getName().getString().equals(mc.getUser().getName())) return true;
        if (count == 0) {
            mc.particleEngine.receive(type, x, y, z, dx * speed, dy * speed, dz * speed);
            return true;
        }
        for (int i = 0; i < count; i++) {
            mc.particleEngine.receive(type, x + random.nextGaussian() * dx, y + random.nextGaussian() * dy, z + random.nextGaussian() * dz,
                    random.nextGaussian() * speed, random.nextGaussian() * speed, random.nextGaussian() * speed);
        }
        return true;
    }

    // ---- Maps (kept in the overworld's saved data, as map_<id> and idcounts) ----

    public MapItemSavedData getMapData(MapId id) {
        return server.overworld().getDataStorage().get(MAP_FACTORY, "map_" + id.id());
    }

    /** Stand-in hook (MapItem.create). */
    public void setMapData(MapId id, MapItemSavedData data) {
        server.overworld().getDataStorage().set("map_" + id.id(), data);
    }

    /** Stand-in hook (MapItem.create): the next unused map number. */
    public MapId getFreeMapId() {
        MapIndex index = server.overworld().getDataStorage().computeIfAbsent(MAP_INDEX_FACTORY, "idcounts");
        index.last++;
        index.setDirty();
        return new MapId(index.last);
    }

    private static final class MapIndex extends SavedData {
        private int last = -1;

        static MapIndex load(CompoundTag tag, HolderLookup.Provider registries) {
            MapIndex index = new MapIndex();
            index.last = tag.getInt("map");
            return index;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            tag.putInt("map", last);
            return tag;
        }
    }
}
