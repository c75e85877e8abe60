/*
 * Holds one volcano's fixed shape (dimension key, base centre, height, radius) and its changing
 * lifecycle state, and converts it to and from an NBT tag for saving. The handler changes phase,
 * pressure and eruption tick through the setters and marks the saved data dirty itself, since
 * nothing here does.
 */
package com.norrenor.echoes.gameplay.volcano;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public final class Volcano {

    private final UUID id;
    private final String dimensionKey;
    private final BlockPos center;
    private final int height;
    private final int radius;

    private VolcanoPhase phase;
    private long phaseStartTick;
    private int pressure;
    /**
     * A value of -1 means the volcano has never erupted; the handler's cooldown check treats any
     * negative value that way.
     */
    private long lastEruptionTick;
    private boolean built;
    private long createdAtTick;

    public Volcano(UUID id, String dimensionKey, BlockPos center, int height, int radius,
                   VolcanoPhase phase, long phaseStartTick, int pressure,
                   long lastEruptionTick, boolean built, long createdAtTick) {
        this.id = id;
        this.dimensionKey = dimensionKey;
        this.center = center;
        this.height = height;
        this.radius = radius;
        this.phase = phase;
        this.phaseStartTick = phaseStartTick;
        this.pressure = pressure;
        this.lastEruptionTick = lastEruptionTick;
        this.built = built;
        this.createdAtTick = createdAtTick;
    }

    /**
     * A new volcano starts DORMANT with pressure 0, unbuilt and never erupted, with both phase
     * start and creation set to now.
     */
    public static Volcano create(String dimensionKey, BlockPos center, int height, int radius, long now) {
        return new Volcano(UUID.randomUUID(), dimensionKey, center,
                height, radius, VolcanoPhase.DORMANT, now, 0, -1L, false, now);
    }

    public UUID id() { return id; }
    public String dimensionKey() { return dimensionKey; }
    public BlockPos center() { return center; }
    public int height() { return height; }
    public int radius() { return radius; }
    public VolcanoPhase phase() { return phase; }
    public long phaseStartTick() { return phaseStartTick; }
    public int pressure() { return pressure; }
    public long lastEruptionTick() { return lastEruptionTick; }
    public boolean built() { return built; }
    public long createdAtTick() { return createdAtTick; }

    /**
     * The crater is height blocks above the base centre: centre Y 70 with height 80 gives crater Y
     * 150.
     */
    public BlockPos craterPos() {
        return center.above(height);
    }

    /**
     * Setting a phase always restarts the phase timer, even when it is set to the same phase.
     */
    public void setPhase(VolcanoPhase phase, long now) {
        this.phase = phase;
        this.phaseStartTick = now;
    }

    public void setPressure(int pressure) {
        // Pressure is clamped to 0..100: 95 plus 10 becomes 100, and no negative delta takes it
        // below 0.
        this.pressure = Math.max(0, Math.min(100, pressure));
    }

    public void addPressure(int delta) {
        setPressure(this.pressure + delta);
    }

    public void setLastEruptionTick(long tick) {
        this.lastEruptionTick = tick;
    }

    public void setBuilt(boolean built) {
        this.built = built;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Id", id);
        tag.putString("Dim", dimensionKey == null ? "" : dimensionKey);
        tag.putInt("CX", center.getX());
        tag.putInt("CY", center.getY());
        tag.putInt("CZ", center.getZ());
        tag.putInt("H", height);
        tag.putInt("R", radius);
        // The phase is stored by ordinal, so reordering the VolcanoPhase constants changes what
        // existing saves load as.
        tag.putInt("Phase", phase.ordinal());
        tag.putLong("PhaseStart", phaseStartTick);
        tag.putInt("Pressure", pressure);
        tag.putLong("LastErupt", lastEruptionTick);
        tag.putBoolean("Built", built);
        tag.putLong("CreatedAt", createdAtTick);
        return tag;
    }

    public static Volcano load(CompoundTag tag) {
        // A missing Id gets a fresh random UUID, so the loaded volcano matches no earlier id.
        UUID id = tag.hasUUID("Id") ? tag.getUUID("Id") : UUID.randomUUID();
        String dim = tag.getString("Dim");
        BlockPos pos = new BlockPos(tag.getInt("CX"), tag.getInt("CY"), tag.getInt("CZ"));
        int h = tag.getInt("H");
        int r = tag.getInt("R");
        VolcanoPhase phase = VolcanoPhase.byOrdinal(tag.getInt("Phase"));
        long phaseStart = tag.getLong("PhaseStart");
        int pressure = tag.getInt("Pressure");
        // A missing LastErupt loads as -1, meaning never erupted; other missing numbers read as 0
        // and Built as false, by CompoundTag defaults.
        long lastErupt = tag.contains("LastErupt") ? tag.getLong("LastErupt") : -1L;
        boolean built = tag.getBoolean("Built");
        long createdAt = tag.getLong("CreatedAt");
        return new Volcano(id, dim, pos, h, r, phase, phaseStart, pressure, lastErupt, built, createdAt);
    }
}
