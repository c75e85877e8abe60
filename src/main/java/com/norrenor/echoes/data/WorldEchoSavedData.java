/*
 * Keeps one world-wide store of gameplay counters and event state, persisted through the vanilla
 * saved-data mechanism. Gameplay handlers call the record, apply and award methods. These replace
 * per-chunk and per-player stats entries with the result of their with… calls inside Map.compute,
 * then call setDirty so the game writes the data on its next save. load and save mirror each other
 * key by key; missing keys fall back to -1, 0, false or empty collections. Query methods read the
 * same counters. maybeRollDailyChapter compares current totals with the snapshot fields captured
 * at the previous roll to build a daily chronicle.
 */
package com.norrenor.echoes.data;

import com.norrenor.echoes.gameplay.EchoSpawnGate;
import com.norrenor.echoes.gameplay.tornado.Tornado;
import com.norrenor.echoes.gameplay.tsunami.Tsunami;
import com.norrenor.echoes.gameplay.volcano.Volcano;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * The backing maps and lists are plain HashMap, ArrayList and LinkedList instances. Each mutator
 * here ends with setDirty(). A caller that changes an object obtained from a getter, such as an
 * element of volcanoes(), must call touchDirty for that change to be written.
 */
public class WorldEchoSavedData extends SavedData {
    /**
     * Key of this data under the overworld's data storage. Data saved under a different key is not
     * read, so renaming it loads an empty state.
     */
    private static final String DATA_NAME = "echoes_world_state";

    /**
     * Keyed by ChunkPos.asLong, which packs chunk x and z into one long. topDangerChunksNear and
     * globalTopDangerChunk unpack it again with ChunkPos.getX and getZ.
     */
    private final Map<Long, ChunkEchoStats> chunkStats = new HashMap<>();
    /**
     * Entries are created lazily from PlayerEchoStats.empty() the first time a player is recorded
     * or looked up.
     */
    private final Map<UUID, PlayerEchoStats> playerStats = new HashMap<>();
    /**
     * Player to entity type key to count. Only incrementKillCount writes it, and each inner map is
     * created on a player's first counted kill.
     */
    private final Map<UUID, Map<String,Integer>> killsByPlayerType = new HashMap<>();
    /**
     * Wall-clock milliseconds from System.currentTimeMillis, not game ticks.
     */
    private final Map<UUID, Long> playerFirstSeenMillis = new HashMap<>();
    // Persistência do boss ativo (sobrevive a recargas)
    private UUID activeBossUuid = null;
    /**
     * The empty string stands for no dimension. Both registerActiveBoss and clearActiveBoss keep
     * this field non-null.
     */
    private String activeBossDimension = "";
    /**
     * -1 means never set. load keeps that default when the key is missing, because 0 would be a
     * real game time.
     */
    private long lastConvergenceGameTime = -1L;
    // === Volcanoes ===
    private final List<Volcano> volcanoes = new ArrayList<>();
    /**
     * -1 until setLastVolcanoSpawnAttemptTick is first called; the tornado counterpart below
     * follows the same rule.
     */
    private long lastVolcanoSpawnAttemptTick = -1L;
    // === Tornadoes ===
    private final List<Tornado> tornadoes = new ArrayList<>();
    private long lastTornadoSpawnAttemptTick = -1L;
    // === Tsunamis ===
    private final List<Tsunami> tsunamis = new ArrayList<>();
    /** Per-dimension last day when a natural tsunami was spawned. */
    private final Map<String, Long> lastNaturalTsunamiDayByDim = new HashMap<>();
    // === Mystical Ark ===
    private boolean mysticalArkActive = false;
    /**
     * Start and end ticks stay -1 until startMysticalArk runs. endMysticalArk only clears the flag
     * and leaves both ticks in place.
     */
    private long mysticalArkStartTick = -1L;
    private long mysticalArkEndTick = -1L;
    /**
     * Holds a day number and stays -1 until setLastMysticalArkAttemptDay is first called.
     */
    private long lastMysticalArkAttemptDay = -1L;

    // Anti-duplicação: posições (BlockPos.asLong) já recompensadas por jogador.
    // Estrutura viva com FIFO simples (LinkedHashSet) para não recompensar o mesmo ponto
    // duas vezes.
    private final Map<UUID, LinkedHashSet<Long>> claimedPlacements = new HashMap<>();

    // === Painel secundário: status + crônicas + snapshots ===
    private static final int MAX_DAILY_CHAPTERS = 30;
    /**
     * Oldest chronicle at the head, newest at the tail. maybeRollDailyChapter removes entries from
     * the head while the size exceeds MAX_DAILY_CHAPTERS.
     */
    private final java.util.LinkedList<String> dailyChapters = new java.util.LinkedList<>();
    /**
     * -1 means no roll has happened yet, so the next maybeRollDailyChapter call only takes a
     * snapshot and writes no chapter.
     */
    private long lastDayIndex = -1L;
    // Snapshots dos contadores globais no início do "dia" atual.
    private int snapMined, snapMobKills, snapPvp, snapDeaths;
    private int snapCorruption, snapHarmony;

    /**
     * Always resolves the overworld's storage, whatever level is passed in, so every dimension
     * shares one instance. computeIfAbsent builds the object through load when saved data exists,
     * and through the no-arg constructor otherwise.
     */
    public static WorldEchoSavedData get(ServerLevel level) {
        DimensionDataStorage storage = level.getServer().overworld().getDataStorage();
        return storage.computeIfAbsent(new SavedData.Factory<>(WorldEchoSavedData::new, WorldEchoSavedData::load), DATA_NAME);
    }

    /**
     * Each list section is read with getList, which yields an empty list when the key is missing
     * or of another type. A save written before a section existed therefore loads that section as
     * empty.
     */
    public static WorldEchoSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        WorldEchoSavedData data = new WorldEchoSavedData();
        ListTag chunkList = tag.getList("ChunkStats", Tag.TAG_COMPOUND);
        for (Tag baseTag : chunkList) {
            CompoundTag chunkTag = (CompoundTag) baseTag;
            long chunkKey = chunkTag.getLong("ChunkKey");
            // getInt yields 0 for a missing key, so absent counters start from zero.
            ChunkEchoStats stats = new ChunkEchoStats(
                    chunkTag.getInt("BlocksMined"),
                    chunkTag.getInt("MobKills"),
                    chunkTag.getInt("Deaths"),
                    chunkTag.getInt("PvpEvents"),
                    chunkTag.getInt("Visits")
            );
            data.chunkStats.put(chunkKey, stats);
        }

        ListTag playerList = tag.getList("PlayerStats", Tag.TAG_COMPOUND);
        for (Tag baseTag : playerList) {
            CompoundTag playerTag = (CompoundTag) baseTag;
            UUID id = playerTag.getUUID("PlayerId");
            PlayerEchoStats stats = new PlayerEchoStats(
                    playerTag.getInt("Corruption"),
                    playerTag.getInt("Harmony"),
                    playerTag.getInt("Deaths"),
                    playerTag.getInt("Kills"),
                    playerTag.getInt("BlocksMined"),
                    playerTag.getInt("BlocksPlaced"),
                    playerTag.getInt("PassiveKills")
            );
            data.playerStats.put(id, stats);
        }

        // hasUUID guards the read, so activeBossUuid stays null when no boss was stored.
        if (tag.hasUUID("ActiveBossUuid")) {
            data.activeBossUuid = tag.getUUID("ActiveBossUuid");
        }
        // getString returns "" for a missing key, which matches the no-boss value that
        // clearActiveBoss writes.
        data.activeBossDimension = tag.getString("ActiveBossDimension");
        data.lastConvergenceGameTime = tag.contains("LastConvergenceGameTime") ? tag.getLong("LastConvergenceGameTime") : -1L;

        // The contains check with TAG_LIST skips the section when it is absent. The chapters are
        // appended in stored order, so the oldest stays at the head.
        if (tag.contains("DailyChapters", Tag.TAG_LIST)) {
            ListTag list = tag.getList("DailyChapters", Tag.TAG_STRING);
            for (Tag t : list) data.dailyChapters.add(t.getAsString());
        }
        // Defaults to -1 rather than 0 so that a save without this key rolls no chapter on its
        // first call.
        data.lastDayIndex = tag.contains("LastDayIndex") ? tag.getLong("LastDayIndex") : -1L;
        // Snapshots default to 0. If a save has chapters but no snapshot keys, the first delta
        // counts every total since the beginning.
        data.snapMined = tag.getInt("SnapMined");
        data.snapMobKills = tag.getInt("SnapMobKills");
        data.snapPvp = tag.getInt("SnapPvp");
        data.snapDeaths = tag.getInt("SnapDeaths");
        data.snapCorruption = tag.getInt("SnapCorruption");
        data.snapHarmony = tag.getInt("SnapHarmony");

        // Each player entry nests its own list of Type/Count compounds, which are rebuilt into a
        // fresh HashMap.
        if (tag.contains("KillsByPlayerType", Tag.TAG_LIST)) {
            ListTag list = tag.getList("KillsByPlayerType", Tag.TAG_COMPOUND);
            for (Tag t : list) {
                CompoundTag e = (CompoundTag) t;
                UUID id = e.getUUID("PlayerId");
                Map<String,Integer> map = new HashMap<>();
                ListTag entries = e.getList("Entries", Tag.TAG_COMPOUND);
                for (Tag et : entries) {
                    CompoundTag ec = (CompoundTag) et;
                    map.put(ec.getString("Type"), ec.getInt("Count"));
                }
                data.killsByPlayerType.put(id, map);
            }
        }
        // Restores first-seen times, so getOrInitFirstSeenMillis does not reset them after a
        // reload.
        if (tag.contains("PlayerFirstSeen", Tag.TAG_LIST)) {
            ListTag list = tag.getList("PlayerFirstSeen", Tag.TAG_COMPOUND);
            for (Tag t : list) {
                CompoundTag e = (CompoundTag) t;
                data.playerFirstSeenMillis.put(e.getUUID("PlayerId"), e.getLong("Millis"));
            }
        }

        // Each compound is passed to Volcano.load; tornadoes and tsunamis below follow the same
        // pattern with their own load methods.
        if (tag.contains("Volcanoes", Tag.TAG_LIST)) {
            ListTag list = tag.getList("Volcanoes", Tag.TAG_COMPOUND);
            for (Tag t : list) data.volcanoes.add(Volcano.load((CompoundTag) t));
        }
        data.lastVolcanoSpawnAttemptTick = tag.contains("LastVolcanoSpawnAttempt") ? tag.getLong("LastVolcanoSpawnAttempt") : -1L;

        if (tag.contains("Tornadoes", Tag.TAG_LIST)) {
            ListTag list = tag.getList("Tornadoes", Tag.TAG_COMPOUND);
            for (Tag t : list) data.tornadoes.add(Tornado.load((CompoundTag) t));
        }
        data.lastTornadoSpawnAttemptTick = tag.contains("LastTornadoSpawnAttempt") ? tag.getLong("LastTornadoSpawnAttempt") : -1L;

        if (tag.contains("Tsunamis", Tag.TAG_LIST)) {
            ListTag list = tag.getList("Tsunamis", Tag.TAG_COMPOUND);
            for (Tag t : list) data.tsunamis.add(Tsunami.load((CompoundTag) t));
        }
        // Rebuilds the per-dimension day map from Dim/Day pairs. A dimension with no entry reads
        // back as -1 through lastNaturalTsunamiDay.
        if (tag.contains("LastNaturalTsunamiByDim", Tag.TAG_LIST)) {
            ListTag list = tag.getList("LastNaturalTsunamiByDim", Tag.TAG_COMPOUND);
            for (Tag t : list) {
                CompoundTag e = (CompoundTag) t;
                data.lastNaturalTsunamiDayByDim.put(e.getString("Dim"), e.getLong("Day"));
            }
        }

        // getBoolean returns false for a missing key, so an absent flag means no ark is active.
        data.mysticalArkActive = tag.getBoolean("MysticalArkActive");
        data.mysticalArkStartTick = tag.contains("MysticalArkStart") ? tag.getLong("MysticalArkStart") : -1L;
        data.mysticalArkEndTick = tag.contains("MysticalArkEnd") ? tag.getLong("MysticalArkEnd") : -1L;
        data.lastMysticalArkAttemptDay = tag.contains("LastMysticalArkAttemptDay") ? tag.getLong("LastMysticalArkAttemptDay") : -1L;

        // Positions are added in their stored order. The LinkedHashSet therefore keeps the same
        // oldest-first eviction order after a reload.
        if (tag.contains("ClaimedPlacements", Tag.TAG_LIST)) {
            ListTag list = tag.getList("ClaimedPlacements", Tag.TAG_COMPOUND);
            for (Tag t : list) {
                CompoundTag c = (CompoundTag) t;
                UUID id = c.getUUID("PlayerId");
                LinkedHashSet<Long> set = new LinkedHashSet<>();
                long[] arr = c.getLongArray("Positions");
                for (long pos : arr) set.add(pos);
                data.claimedPlacements.put(id, set);
            }
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag chunkList = new ListTag();
        for (Map.Entry<Long, ChunkEchoStats> entry : chunkStats.entrySet()) {
            CompoundTag chunkTag = new CompoundTag();
            chunkTag.putLong("ChunkKey", entry.getKey());
            ChunkEchoStats stats = entry.getValue();
            chunkTag.putInt("BlocksMined", stats.blocksMined());
            chunkTag.putInt("MobKills", stats.mobKills());
            chunkTag.putInt("Deaths", stats.deaths());
            chunkTag.putInt("PvpEvents", stats.pvpEvents());
            chunkTag.putInt("Visits", stats.visits());
            chunkList.add(chunkTag);
        }
        tag.put("ChunkStats", chunkList);

        ListTag playerList = new ListTag();
        for (Map.Entry<UUID, PlayerEchoStats> entry : playerStats.entrySet()) {
            CompoundTag playerTag = new CompoundTag();
            playerTag.putUUID("PlayerId", entry.getKey());
            PlayerEchoStats stats = entry.getValue();
            playerTag.putInt("Corruption", stats.corruption());
            playerTag.putInt("Harmony", stats.harmony());
            playerTag.putInt("Deaths", stats.deaths());
            playerTag.putInt("Kills", stats.kills());
            playerTag.putInt("BlocksMined", stats.blocksMined());
            playerTag.putInt("BlocksPlaced", stats.blocksPlaced());
            playerTag.putInt("PassiveKills", stats.passiveKills());
            playerList.add(playerTag);
        }
        tag.put("PlayerStats", playerList);

        // The UUID is written only when present, and load's hasUUID check handles its absence.
        if (activeBossUuid != null) tag.putUUID("ActiveBossUuid", activeBossUuid);
        // The null guard keeps putString from receiving null.
        tag.putString("ActiveBossDimension", activeBossDimension == null ? "" : activeBossDimension);
        tag.putLong("LastConvergenceGameTime", lastConvergenceGameTime);

        ListTag chList = new ListTag();
        // Chapters are written head to tail, so load restores the same oldest-first order.
        for (String s : dailyChapters) chList.add(net.minecraft.nbt.StringTag.valueOf(s));
        tag.put("DailyChapters", chList);
        tag.putLong("LastDayIndex", lastDayIndex);
        tag.putInt("SnapMined", snapMined);
        tag.putInt("SnapMobKills", snapMobKills);
        tag.putInt("SnapPvp", snapPvp);
        tag.putInt("SnapDeaths", snapDeaths);
        tag.putInt("SnapCorruption", snapCorruption);
        tag.putInt("SnapHarmony", snapHarmony);

        ListTag killsList = new ListTag();
        for (Map.Entry<UUID, Map<String,Integer>> entry : killsByPlayerType.entrySet()) {
            CompoundTag e = new CompoundTag();
            e.putUUID("PlayerId", entry.getKey());
            ListTag entries = new ListTag();
            for (Map.Entry<String,Integer> kv : entry.getValue().entrySet()) {
                CompoundTag ec = new CompoundTag();
                ec.putString("Type", kv.getKey());
                ec.putInt("Count", kv.getValue());
                entries.add(ec);
            }
            e.put("Entries", entries);
            killsList.add(e);
        }
        tag.put("KillsByPlayerType", killsList);

        ListTag firstSeenList = new ListTag();
        for (Map.Entry<UUID, Long> entry : playerFirstSeenMillis.entrySet()) {
            CompoundTag e = new CompoundTag();
            e.putUUID("PlayerId", entry.getKey());
            e.putLong("Millis", entry.getValue());
            firstSeenList.add(e);
        }
        tag.put("PlayerFirstSeen", firstSeenList);

        ListTag volList = new ListTag();
        // Each Volcano serializes itself, and load feeds the result back to Volcano.load.
        for (Volcano v : volcanoes) volList.add(v.save());
        tag.put("Volcanoes", volList);
        tag.putLong("LastVolcanoSpawnAttempt", lastVolcanoSpawnAttemptTick);

        ListTag tornadoList = new ListTag();
        for (Tornado t : tornadoes) tornadoList.add(t.save());
        tag.put("Tornadoes", tornadoList);
        tag.putLong("LastTornadoSpawnAttempt", lastTornadoSpawnAttemptTick);

        ListTag tsunamiList = new ListTag();
        for (Tsunami ts : tsunamis) tsunamiList.add(ts.save());
        tag.put("Tsunamis", tsunamiList);
        ListTag lastTsByDim = new ListTag();
        for (Map.Entry<String, Long> entry : lastNaturalTsunamiDayByDim.entrySet()) {
            CompoundTag e = new CompoundTag();
            e.putString("Dim", entry.getKey());
            e.putLong("Day", entry.getValue());
            lastTsByDim.add(e);
        }
        tag.put("LastNaturalTsunamiByDim", lastTsByDim);

        tag.putBoolean("MysticalArkActive", mysticalArkActive);
        tag.putLong("MysticalArkStart", mysticalArkStartTick);
        tag.putLong("MysticalArkEnd", mysticalArkEndTick);
        tag.putLong("LastMysticalArkAttemptDay", lastMysticalArkAttemptDay);

        ListTag claimedList = new ListTag();
        for (Map.Entry<UUID, LinkedHashSet<Long>> entry : claimedPlacements.entrySet()) {
            // Players with an empty set are skipped. After a reload they have no entry, and
            // tryClaimPlacement recreates one on demand.
            if (entry.getValue().isEmpty()) continue;
            CompoundTag c = new CompoundTag();
            c.putUUID("PlayerId", entry.getKey());
            long[] arr = new long[entry.getValue().size()];
            int i = 0;
            // LinkedHashSet iterates in insertion order, so the array keeps the oldest position
            // first, which the next eviction relies on.
            for (Long pos : entry.getValue()) arr[i++] = pos;
            c.putLongArray("Positions", arr);
            claimedList.add(c);
        }
        tag.put("ClaimedPlacements", claimedList);

        return tag;
    }

    // ===== Volcanoes API =====
    public List<Volcano> volcanoes() { return volcanoes; }

    /**
     * Returns a new list of the same Volcano objects. Removing from it leaves the stored list
     * unchanged, but changing an element changes stored state.
     */
    public List<Volcano> volcanoesIn(String dimensionKey) {
        List<Volcano> out = new ArrayList<>();
        for (Volcano v : volcanoes) if (dimensionKey.equals(v.dimensionKey())) out.add(v);
        return out;
    }

    public void addVolcano(Volcano v) {
        volcanoes.add(v);
        setDirty();
    }

    /**
     * removeIf drops every volcano with that id, and setDirty runs only when at least one was
     * removed.
     */
    public boolean removeVolcano(UUID id) {
        boolean removed = volcanoes.removeIf(v -> v.id().equals(id));
        if (removed) setDirty();
        return removed;
    }

    /** Encontra o vulcão mais próximo na mesma dimensão com centro a menos de {@code maxDist} do pos. */
    public java.util.Optional<Volcano> nearestVolcano(String dimensionKey, BlockPos pos, double maxDist) {
        // Compares squared horizontal distance (Y is ignored) so no square root is needed. Because
        // the test is a strict <, a volcano exactly at maxDist is excluded: with maxDist 10,
        // bestSq is 100, and a center at dx 6, dz 8 gives 100, which fails the test. On equal
        // distances the first volcano in list order wins.
        Volcano best = null;
        double bestSq = maxDist * maxDist;
        for (Volcano v : volcanoes) {
            if (!dimensionKey.equals(v.dimensionKey())) continue;
            double dx = v.center().getX() - pos.getX();
            double dz = v.center().getZ() - pos.getZ();
            double sq = dx*dx + dz*dz;
            if (sq < bestSq) { bestSq = sq; best = v; }
        }
        return java.util.Optional.ofNullable(best);
    }

    public long lastVolcanoSpawnAttemptTick() { return lastVolcanoSpawnAttemptTick; }
    public void setLastVolcanoSpawnAttemptTick(long tick) { this.lastVolcanoSpawnAttemptTick = tick; setDirty(); }

    // ===== Tornadoes API =====
    public List<Tornado> tornadoes() { return tornadoes; }

    public List<Tornado> tornadoesIn(String dimensionKey) {
        List<Tornado> out = new ArrayList<>();
        for (Tornado t : tornadoes) if (dimensionKey.equals(t.dimensionKey())) out.add(t);
        return out;
    }

    public void addTornado(Tornado t) {
        tornadoes.add(t);
        setDirty();
    }

    public boolean removeTornado(UUID id) {
        boolean removed = tornadoes.removeIf(t -> t.id().equals(id));
        if (removed) setDirty();
        return removed;
    }

    /**
     * Same search as nearestVolcano, but it measures from the tornado's own x() and z() rather
     * than a center block.
     */
    public java.util.Optional<Tornado> nearestTornado(String dimensionKey, BlockPos pos, double maxDist) {
        Tornado best = null;
        double bestSq = maxDist * maxDist;
        for (Tornado t : tornadoes) {
            if (!dimensionKey.equals(t.dimensionKey())) continue;
            double dx = t.x() - pos.getX();
            double dz = t.z() - pos.getZ();
            double sq = dx * dx + dz * dz;
            if (sq < bestSq) { bestSq = sq; best = t; }
        }
        return java.util.Optional.ofNullable(best);
    }

    public long lastTornadoSpawnAttemptTick() { return lastTornadoSpawnAttemptTick; }
    public void setLastTornadoSpawnAttemptTick(long tick) { this.lastTornadoSpawnAttemptTick = tick; setDirty(); }

    // ===== Tsunamis API =====
    public List<Tsunami> tsunamis() { return tsunamis; }

    /**
     * Returns a new list holding the stored Tsunami objects whose dimension key matches.
     */
    public List<Tsunami> tsunamisIn(String dimensionKey) {
        List<Tsunami> out = new ArrayList<>();
        for (Tsunami ts : tsunamis) if (dimensionKey.equals(ts.dimensionKey())) out.add(ts);
        return out;
    }

    public void addTsunami(Tsunami ts) {
        tsunamis.add(ts);
        setDirty();
    }

    public boolean removeTsunami(UUID id) {
        boolean removed = tsunamis.removeIf(ts -> ts.id().equals(id));
        if (removed) setDirty();
        return removed;
    }

    /** Last in-game day when a natural tsunami spawned in {@code dimensionKey}. -1 if never. */
    public long lastNaturalTsunamiDay(String dimensionKey) {
        // Unboxes only after the null check, so a dimension with no entry yields -1 instead of
        // throwing.
        Long v = lastNaturalTsunamiDayByDim.get(dimensionKey);
        return v == null ? -1L : v;
    }

    public void setLastNaturalTsunamiDay(String dimensionKey, long day) {
        lastNaturalTsunamiDayByDim.put(dimensionKey, day);
        setDirty();
    }

    // ===== Mystical Ark API =====
    public boolean isMysticalArkActive() { return mysticalArkActive; }
    public long mysticalArkStartTick() { return mysticalArkStartTick; }
    public long mysticalArkEndTick() { return mysticalArkEndTick; }
    public long lastMysticalArkAttemptDay() { return lastMysticalArkAttemptDay; }

    /**
     * Overwrites any running ark without checking the flag. The end tick is current plus duration,
     * so currentTick 24000 with durationTicks 6000 ends at 30000.
     */
    public void startMysticalArk(long currentTick, long durationTicks) {
        this.mysticalArkActive = true;
        this.mysticalArkStartTick = currentTick;
        this.mysticalArkEndTick = currentTick + durationTicks;
        setDirty();
    }

    /**
     * The start and end ticks are kept, so they still describe the last ark after it ends.
     */
    public void endMysticalArk() {
        this.mysticalArkActive = false;
        setDirty();
    }

    public void setLastMysticalArkAttemptDay(long day) {
        this.lastMysticalArkAttemptDay = day;
        setDirty();
    }

    /** Marca o SavedData como dirty fora dos métodos `recordX`. */
    public void touchDirty() {
        // Used after a caller changes an object obtained from a getter, such as an element of
        // volcanoes(), since no record method sees that change.
        setDirty();
    }

    /**
     * The first lookup inserts an empty entry without calling setDirty. A read alone can add an
     * entry that is saved only when some other call dirties the data.
     */
    public ChunkEchoStats getChunkStats(BlockPos pos) {
        return chunkStats.computeIfAbsent(ChunkPos.asLong(pos), unused -> ChunkEchoStats.empty());
    }

    public PlayerEchoStats getPlayerStats(UUID playerId) {
        return playerStats.computeIfAbsent(playerId, unused -> PlayerEchoStats.empty());
    }

    /**
     * compute stores whatever the lambda returns, so the with… result must be returned for the
     * count to stick. A null current value starts from empty().
     */
    public void recordBlockMined(UUID playerId, BlockPos pos) {
        chunkStats.compute(ChunkPos.asLong(pos), (k, v) -> (v == null ? ChunkEchoStats.empty() : v).withBlocksMined(1));
        playerStats.compute(playerId, (k, v) -> (v == null ? PlayerEchoStats.empty() : v).withBlocksMined(1));
        setDirty();
    }

    /**
     * A placed block counts as a chunk visit rather than in a separate placement counter.
     * harmonyDelta is passed through as given, even when it is 0.
     */
    public void recordBlockPlaced(UUID playerId, BlockPos pos, int harmonyDelta) {
        chunkStats.compute(ChunkPos.asLong(pos), (k, v) -> (v == null ? ChunkEchoStats.empty() : v).withVisits(1));
        playerStats.compute(playerId, (k, v) -> (v == null ? PlayerEchoStats.empty() : v)
                .withBlocksPlaced(1).withHarmony(harmonyDelta));
        setDirty();
    }

    /**
     * Reivindica (player, posição) se ainda não foi recompensado. Mantém até
     * {@code maxEntries} posições por jogador via FIFO simples. Retorna {@code true}
     * se a reivindicação foi aceita (caso o caller deva aplicar a recompensa).
     */
    public boolean tryClaimPlacement(UUID playerId, BlockPos pos, int maxEntries) {
        // A maxEntries of 0 or less disables tracking: every claim is accepted and nothing is
        // stored or dirtied.
        if (maxEntries <= 0) return true;
        long key = pos.asLong();
        LinkedHashSet<Long> set = claimedPlacements.computeIfAbsent(playerId, k -> new LinkedHashSet<>());
        // A position already in the set is refused without changing its order, so repeated claims
        // do not keep it from being evicted.
        if (set.contains(key)) return false;
        // Evicts the oldest position to make room. With maxEntries 3 and set {A,B,C}, claiming D
        // removes A and leaves {B,C,D}, after which a claim on A is accepted again.
        if (set.size() >= maxEntries) {
            java.util.Iterator<Long> it = set.iterator();
            if (it.hasNext()) { it.next(); it.remove(); }
        }
        set.add(key);
        setDirty();
        return true;
    }

    /**
     * Counts one mob kill on the chunk and one kill on the player. The corruption delta is applied
     * even when it is 0.
     */
    public void recordMobKill(UUID playerId, BlockPos pos, int corruptionDelta) {
        chunkStats.compute(ChunkPos.asLong(pos), (k, v) -> (v == null ? ChunkEchoStats.empty() : v).withMobKills(1));
        playerStats.compute(playerId, (k, v) -> (v == null ? PlayerEchoStats.empty() : v).withKills(1).withCorruption(corruptionDelta));
        setDirty();
    }

    /** MobKill que ajusta corrupção E harmonia. */
    public void recordMobKillBalance(UUID playerId, BlockPos pos, int corruptionDelta, int harmonyDelta) {
        // Same chunk and kill counting as recordMobKill. Zero deltas are skipped here rather than
        // passed to the with… methods.
        chunkStats.compute(ChunkPos.asLong(pos), (k, v) -> (v == null ? ChunkEchoStats.empty() : v).withMobKills(1));
        playerStats.compute(playerId, (k, v) -> {
            PlayerEchoStats current = (v == null ? PlayerEchoStats.empty() : v).withKills(1);
            if (corruptionDelta != 0) current = current.withCorruption(corruptionDelta);
            if (harmonyDelta != 0) current = current.withHarmony(harmonyDelta);
            return current;
        });
        setDirty();
    }

    /**
     * compute returns the value it stored, so the returned count already includes this kill. For
     * example, a player with 2 passive kills gets 3 back.
     */
    public int recordPassiveKill(UUID playerId, BlockPos pos, int corruptionDelta) {
        chunkStats.compute(ChunkPos.asLong(pos), (k, v) -> (v == null ? ChunkEchoStats.empty() : v).withMobKills(1));
        PlayerEchoStats updated = playerStats.compute(playerId, (k, v) -> {
            PlayerEchoStats current = (v == null ? PlayerEchoStats.empty() : v).withKills(1).withPassiveKills(1);
            if (corruptionDelta != 0) {
                current = current.withCorruption(corruptionDelta);
            }
            return current;
        });
        setDirty();
        return updated.passiveKills();
    }

    /** Concede harmonia ao jogador; delta zero é ignorado. */
    public void awardHarmony(UUID playerId, int harmonyDelta) {
        // Returns before touching the map, so a zero delta neither creates a player entry nor
        // dirties the data.
        if (harmonyDelta == 0) return;
        playerStats.compute(playerId, (k, v) -> (v == null ? PlayerEchoStats.empty() : v)
            .withHarmony(harmonyDelta));
        setDirty();
    }

    /**
     * Same zero shortcut as awardHarmony. Negative deltas are passed through unchanged.
     */
    public void applyCorruption(UUID playerId, int corruptionDelta) {
        if (corruptionDelta == 0) {
            return;
        }
        playerStats.compute(playerId, (k, v) -> (v == null ? PlayerEchoStats.empty() : v)
            .withCorruption(corruptionDelta));
        setDirty();
    }

    /**
     * Delegates to awardHarmony and so shares its zero-delta shortcut.
     */
    public void applyHarmony(UUID playerId, int harmonyDelta) {
        awardHarmony(playerId, harmonyDelta);
    }

    /**
     * Creates an entry for an unknown player before resetting it, so the player then exists in
     * playerStats.
     */
    public void resetPlayerAlignment(UUID playerId) {
        playerStats.compute(playerId, (k, v) -> (v == null ? PlayerEchoStats.empty() : v)
            .withResetAlignment());
        setDirty();
    }

    /**
     * Only the aggressor's corruption changes; no victim is recorded here. The chunk gains one PvP
     * event.
     */
    public void recordPvp(UUID aggressorId, BlockPos pos, int corruptionDelta) {
        chunkStats.compute(ChunkPos.asLong(pos), (k, v) -> (v == null ? ChunkEchoStats.empty() : v).withPvpEvents(1));
        playerStats.compute(aggressorId, (k, v) -> (v == null ? PlayerEchoStats.empty() : v).withCorruption(corruptionDelta));
        setDirty();
    }

    /**
     * Adds one death to both the chunk where it happened and the player.
     */
    public void recordDeath(UUID playerId, BlockPos pos) {
        chunkStats.compute(ChunkPos.asLong(pos), (k, v) -> (v == null ? ChunkEchoStats.empty() : v).withDeaths(1));
        playerStats.compute(playerId, (k, v) -> (v == null ? PlayerEchoStats.empty() : v).withDeaths(1));
        setDirty();
    }

    /**
     * Touches only the chunk; no player is credited.
     */
    public void recordVisit(BlockPos pos) {
        chunkStats.compute(ChunkPos.asLong(pos), (k, v) -> (v == null ? ChunkEchoStats.empty() : v).withVisits(1));
        setDirty();
    }

    /**
     * Scans every stored chunk and keeps those inside a square window: radiusChunks 2 gives a 5×5
     * area around the center's chunk. Chunks scoring 0 or less are dropped. maxCount 0 yields an
     * empty list, and a negative maxCount makes subList throw once any chunk qualifies.
     */
    public List<DangerChunk> topDangerChunksNear(BlockPos center, int radiusChunks, int maxCount) {
        int cx = new ChunkPos(center).x;
        int cz = new ChunkPos(center).z;
        List<DangerChunk> result = new ArrayList<>();
        for (Map.Entry<Long, ChunkEchoStats> entry : chunkStats.entrySet()) {
            long key = entry.getKey();
            int x = ChunkPos.getX(key);
            int z = ChunkPos.getZ(key);
            if (Math.abs(x - cx) > radiusChunks || Math.abs(z - cz) > radiusChunks) {
                continue;
            }
            int score = dangerScore(entry.getValue());
            if (score <= 0) {
                continue;
            }
            result.add(new DangerChunk(x, z, score, entry.getValue()));
        }
        // List.sort is stable, so chunks with equal scores keep the HashMap's iteration order.
        result.sort(Comparator.comparingInt(DangerChunk::score).reversed());
        // When trimmed, the result is a subList view backed by the full sorted list.
        return result.size() > maxCount ? result.subList(0, maxCount) : result;
    }

    /**
     * Score is kills×6 plus (corruption − harmony) minus deaths×2. With 10 kills, corruption 20,
     * harmony 5 and 3 deaths, the score is 60 + 15 − 6 = 69. Returns null when no player is
     * recorded, and the first player met in HashMap order wins ties.
     */
    public UUID strongestPlayerId() {
        UUID bestId = null;
        int bestScore = Integer.MIN_VALUE;
        for (Map.Entry<UUID, PlayerEchoStats> entry : playerStats.entrySet()) {
            PlayerEchoStats stats = entry.getValue();
            int score = (stats.kills() * 6) + (stats.corruption() - stats.harmony()) - (stats.deaths() * 2);
            if (score > bestScore) {
                bestScore = score;
                bestId = entry.getKey();
            }
        }
        return bestId;
    }

    /**
     * Totals are summed over every chunk and player on each call. A tie between corruption and
     * harmony reads as harmonious.
     */
    public String worldStorySummary() {
        int totalMined = 0;
        int totalPvp = 0;
        int totalDeaths = 0;
        int totalMobKills = 0;
        for (ChunkEchoStats stats : chunkStats.values()) {
            totalMined += stats.blocksMined();
            totalPvp += stats.pvpEvents();
            totalDeaths += stats.deaths();
            totalMobKills += stats.mobKills();
        }
        int corruption = 0;
        int harmony = 0;
        for (PlayerEchoStats stats : playerStats.values()) {
            corruption += stats.corruption();
            harmony += stats.harmony();
        }
        String mood = corruption > harmony ? "corrupted" : "harmonious";
        return "The world remembers " + totalMined + " mined blocks, " + totalMobKills + " battles against mobs, " + totalPvp + " PvP clashes and " + totalDeaths + " deaths. The current echo is " + mood + ".";
    }

    /**
     * Uses the same totals as worldStorySummary and spreads them over three fixed chapters, again
     * with ties counting as harmony.
     */
    public List<String> worldStoryChapters() {
        int totalMined = 0;
        int totalPvp = 0;
        int totalDeaths = 0;
        int totalMobKills = 0;
        for (ChunkEchoStats stats : chunkStats.values()) {
            totalMined += stats.blocksMined();
            totalPvp += stats.pvpEvents();
            totalDeaths += stats.deaths();
            totalMobKills += stats.mobKills();
        }

        int corruption = 0;
        int harmony = 0;
        for (PlayerEchoStats stats : playerStats.values()) {
            corruption += stats.corruption();
            harmony += stats.harmony();
        }

        String state = corruption > harmony ? "Corruption dominates the current age." : "Harmony still guides the current age.";
        return List.of(
                "Chapter I - Roots: " + totalMined + " blocks were mined and " + totalMobKills + " hostile encounters were recorded.",
                "Chapter II - Conflict: " + totalPvp + " PvP clashes and " + totalDeaths + " deaths scarred the land.",
                "Chapter III - Balance: corruption=" + corruption + ", harmony=" + harmony + ". " + state
        );
    }

    /**
     * Guarda um único boss ativo (UUID + dimensão). Persistimos a UUID para
     * sobreviver reloads/restarts.
     */
    public void registerActiveBoss(UUID bossUuid, String dimensionKey) {
        // Replaces any previous boss, because only one UUID and dimension pair is held. A null
        // dimension is stored as the empty string.
        this.activeBossUuid = bossUuid;
        this.activeBossDimension = dimensionKey == null ? "" : dimensionKey;
        setDirty();
    }

    public UUID getActiveBossUuid() {
        return activeBossUuid;
    }

    /**
     * True only when a boss UUID is set and the stored dimension equals the given key exactly.
     */
    public boolean hasActiveBossInDimension(String dimensionKey) {
        if (activeBossUuid == null) return false;
        return activeBossDimension != null && activeBossDimension.equals(dimensionKey);
    }

    /**
     * Restores both no-boss values, so hasActiveBossInDimension returns false afterwards.
     */
    public void clearActiveBoss() {
        this.activeBossUuid = null;
        this.activeBossDimension = "";
        setDirty();
    }

    public long getLastConvergenceGameTime() { return lastConvergenceGameTime; }
    public void setLastConvergenceGameTime(long gameTime) {
        this.lastConvergenceGameTime = gameTime;
        setDirty();
    }

    /**
     * bestScore starts at -1, so the first chunk is always taken, and the score check below then
     * rejects results of 0 or less. Ties keep the first chunk met in HashMap order.
     */
    public java.util.Optional<DangerChunk> globalTopDangerChunk() {
        int bestScore = -1;
        long bestKey = 0L;
        ChunkEchoStats bestStats = null;
        for (Map.Entry<Long, ChunkEchoStats> entry : chunkStats.entrySet()) {
            int s = dangerScore(entry.getValue());
            if (s > bestScore) {
                bestScore = s;
                bestKey = entry.getKey();
                bestStats = entry.getValue();
            }
        }
        if (bestScore <= 0 || bestStats == null) return java.util.Optional.empty();
        return java.util.Optional.of(new DangerChunk(ChunkPos.getX(bestKey), ChunkPos.getZ(bestKey), bestScore, bestStats));
    }

    /**
     * Converts chunk coordinates to the middle block of the chunk: chunk 2 gives x 40 and chunk -1
     * gives x -8. Y comes from the MOTION_BLOCKING_NO_LEAVES heightmap, the first position above
     * the highest block that blocks motion, leaves excluded.
     */
    public BlockPos surfaceAtChunkCenter(ServerLevel level, int chunkX, int chunkZ) {
        int x = chunkX * 16 + 8;
        int z = chunkZ * 16 + 8;
        int y = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        return new BlockPos(x, y, z);
    }

    /**
     * bestDeaths starts at -1, so a player with 0 deaths still qualifies. The result is empty only
     * when no player is recorded, and the first player in HashMap order wins ties.
     */
    public java.util.Optional<UUID> playerIdWithMostDeaths() {
        UUID bestId = null;
        int bestDeaths = -1;
        for (Map.Entry<UUID, PlayerEchoStats> entry : playerStats.entrySet()) {
            int d = entry.getValue().deaths();
            if (d > bestDeaths) {
                bestDeaths = d;
                bestId = entry.getKey();
            }
        }
        return java.util.Optional.ofNullable(bestId);
    }

    /**
     * Weights PvP at 8, deaths at 6 and mob kills at 2, and adds one point per 40 mined blocks by
     * integer division. A chunk with 1 PvP event, 2 deaths, 3 mob kills and 100 mined blocks
     * scores 8 + 12 + 6 + 2 = 28.
     */
    private static int dangerScore(ChunkEchoStats stats) {
        return (stats.pvpEvents() * 8) + (stats.deaths() * 6) + (stats.mobKills() * 2) + (stats.blocksMined() / 40);
    }

    /**
     * Carries the unpacked chunk coordinates, the computed score and the stats record the score
     * was computed from.
     */
    public record DangerChunk(int chunkX, int chunkZ, int score, ChunkEchoStats stats) {
    }

    // ===== Kill counts per player per entity type =====
    /** +1 na contagem do par (player, type) e retorna o novo valor. */
    public int incrementKillCount(UUID playerId, String entityTypeKey) {
        // getOrDefault treats a missing type as 0, so the first kill returns 1.
        Map<String,Integer> map = killsByPlayerType.computeIfAbsent(playerId, k -> new HashMap<>());
        int n = map.getOrDefault(entityTypeKey, 0) + 1;
        map.put(entityTypeKey, n);
        setDirty();
        return n;
    }

    /**
     * Read only: an unknown player or type yields 0 without creating an entry.
     */
    public int getKillCount(UUID playerId, String entityTypeKey) {
        Map<String,Integer> map = killsByPlayerType.get(playerId);
        if (map == null) return 0;
        return map.getOrDefault(entityTypeKey, 0);
    }

    /** Retorna o timestamp em ms do primeiro contato; cria o registro se não existir. */
    public long getOrInitFirstSeenMillis(UUID playerId) {
        // On the first call the current wall-clock time is stored and dirtied. Later calls return
        // that same value.
        Long v = playerFirstSeenMillis.get(playerId);
        if (v == null) {
            long now = System.currentTimeMillis();
            playerFirstSeenMillis.put(playerId, now);
            setDirty();
            return now;
        }
        return v;
    }

    // ===== Painel secondário: status + crônicas (lore in-game) =====
    /** Crônicas diárias (até {@code MAX_DAILY_CHAPTERS} últimos dias). */
    public List<String> dailyChapters() { return java.util.Collections.unmodifiableList(dailyChapters); }
    /** Índice do "dia" do jogo correspondente ao último roll aplicado (-1 se nunca). */
    public long lastDayIndex() { return lastDayIndex; }

    /**
     * Compara com o último dia processado e, se passamos para um novo dia, gera uma
     * crônica sintetizada a partir das deltas acumuladas (blocos minerados, kills, PvP,
     * deaths e mudança de alinhamento) desde o snapshot anterior. Na primeira chamada
     * apenas captura o snapshot.
     *
     * Idempotente para o mesmo {@code gameTime}: calls repetidos do mesmo dia retornam
     * {@code false} e não acrescentam nenhuma crônica.
     *
     * @return {@code true} se uma nova crônica foi adicionada.
     */
    public boolean maybeRollDailyChapter(long gameTime) {
        // Integer division floors game time into day indexes of EchoSpawnGate.DAY_TICKS ticks
        // each.
        long currentDay = gameTime / EchoSpawnGate.DAY_TICKS;
        // The first call ever only records the day and snapshot. The chapter for this day is
        // written when a later day is reached.
        if (lastDayIndex < 0) {
            lastDayIndex = currentDay;
            captureSnapshot();
            setDirty();
            return false;
        }
        // If several days pass between calls, one chapter covers all of them and is labelled with
        // the current day.
        if (currentDay <= lastDayIndex) return false;
        // Calcula deltas globais.
        int totalMined = 0, totalMobKills = 0, totalPvp = 0, totalDeaths = 0;
        for (ChunkEchoStats s : chunkStats.values()) {
            totalMined += s.blocksMined();
            totalMobKills += s.mobKills();
            totalPvp += s.pvpEvents();
            totalDeaths += s.deaths();
        }
        int totalCorruption = 0, totalHarmony = 0;
        for (PlayerEchoStats s : playerStats.values()) {
            totalCorruption += s.corruption();
            totalHarmony += s.harmony();
        }
        // Deltas can be negative, since resetPlayerAlignment and negative corruption or harmony
        // deltas can lower the totals.
        int dMined = totalMined - snapMined;
        int dMobKills = totalMobKills - snapMobKills;
        int dPvp = totalPvp - snapPvp;
        int dDeaths = totalDeaths - snapDeaths;
        int dCorr = totalCorruption - snapCorruption;
        int dHarm = totalHarmony - snapHarmony;

        String chapter = composeChapter(currentDay, dMined, dMobKills, dPvp, dDeaths, dCorr, dHarm);
        // After appending, the head is trimmed until at most MAX_DAILY_CHAPTERS remain, so the
        // oldest chapters drop first.
        dailyChapters.addLast(chapter);
        while (dailyChapters.size() > MAX_DAILY_CHAPTERS) dailyChapters.removeFirst();

        // Atualiza snapshots e dia.
        snapMined = totalMined;
        // Snapshots and lastDayIndex are updated together, so the next chapter measures only what
        // happened after this roll.
        snapMobKills = totalMobKills;
        snapPvp = totalPvp;
        snapDeaths = totalDeaths;
        snapCorruption = totalCorruption;
        snapHarmony = totalHarmony;
        lastDayIndex = currentDay;
        setDirty();
        return true;
    }

    /**
     * Recomputes the same totals as the roll but does not call setDirty; its caller does.
     */
    private void captureSnapshot() {
        int totalMined = 0, totalMobKills = 0, totalPvp = 0, totalDeaths = 0;
        for (ChunkEchoStats s : chunkStats.values()) {
            totalMined += s.blocksMined();
            totalMobKills += s.mobKills();
            totalPvp += s.pvpEvents();
            totalDeaths += s.deaths();
        }
        int totalCorruption = 0, totalHarmony = 0;
        for (PlayerEchoStats s : playerStats.values()) {
            totalCorruption += s.corruption();
            totalHarmony += s.harmony();
        }
        snapMined = totalMined;
        snapMobKills = totalMobKills;
        snapPvp = totalPvp;
        snapDeaths = totalDeaths;
        snapCorruption = totalCorruption;
        snapHarmony = totalHarmony;
    }

    /** Sintetiza a crônica usando heurísticas simples sobre as deltas. */
    private static String composeChapter(long day, int dMined, int dMobKills, int dPvp, int dDeaths, int dCorr, int dHarm) {
        // The first matching branch wins, so order matters. With no PvP or deaths and 250 mined
        // blocks, the day reads as torn open even if harmony grew. With dHarm 8 and dCorr 2 it
        // reads as harmony. With dHarm 5 the test fails, because it needs more than 5.
        StringBuilder sb = new StringBuilder();
        sb.append("Day ").append(day).append(" - ");
        if (dPvp > 0 && dDeaths > 0) sb.append("Blood and screams shaped this day. ");
        else if (dDeaths > 0) sb.append("Death walked these lands today. ");
        else if (dMined > 200) sb.append("The earth was torn open today. ");
        else if (dHarm > dCorr && dHarm > 5) sb.append("A quieter day; harmony took root. ");
        else if (dCorr > dHarm && dCorr > 5) sb.append("Corruption seeped deeper into the soil. ");
        else if (dMined + dMobKills + dPvp + dDeaths == 0) sb.append("The world held its breath; nothing of note happened. ");
        else sb.append("A subtle day, leaving thin echoes. ");
        // The raw deltas are always appended after the headline, whichever branch chose it.
        sb.append("(mined=").append(dMined)
                .append(", mobKills=").append(dMobKills)
                .append(", pvp=").append(dPvp)
                .append(", deaths=").append(dDeaths)
                .append(", corruption+=").append(dCorr)
                .append(", harmony+=").append(dHarm).append(")");
        // The result has the form "Day N - <headline> (mined=…, …)". This is the string that
        // maybeRollDailyChapter appends to dailyChapters.
        return sb.toString();
    }
}
