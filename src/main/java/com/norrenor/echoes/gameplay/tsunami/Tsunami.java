/*
 * Holds one tsunami wave: a fixed path origin and travel direction, a live front position and
 * speed, age and phase, the packed positions of water it has placed, and the state of a resumable
 * placement sweep. Callers move and age it through the setters and change the placedWater deque
 * directly, while the class itself only stores these values. save writes every field plus the
 * water list to one NBT compound. load rebuilds the wave and fills defaults for keys a tag may
 * lack, so the sweep can continue where it stopped.
 */
package com.norrenor.echoes.gameplay.tsunami;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;

/**
 * A single tsunami wave. Plain mutable data with save/load.
 */
public final class Tsunami {

    private final UUID id;
    private final String dimensionKey;
    private final long startTick;
    private final int width;
    private final int height;
    private final int floodHeight;

    /** Path origin, fixed at spawn. */
    private final double originX;
    private final double originZ;

    /** Live front position. */
    private double x, y, z;

    /** Travel direction. */
    private final double dirX;
    private final double dirZ;

    /** Current advance speed. */
    private double speed;

    /**
     * Starts at zero in create and is carried across save and load, so age keeps counting from
     * where it was.
     */
    private long ageTicks;

    private final long warningTicks;
    private final long lifetimeTicks;

    private TsunamiPhase phase;

    /** Packed positions of water placed by this wave. */
    private final Deque<Long> placedWater = new ArrayDeque<>();

    /**
     * Resumable placement-sweep state, persisted so the sweep continues where
     * it stopped after save/load.
     */
    private long sweepCursor;
    /**
     * The cursor and all three flags start at 0 and false in create, and the constructor takes
     * them as given so a loaded wave keeps its place in the sweep.
     */
    private boolean sweepStarted;
    private boolean sweepDirtyPass;
    private boolean sweepDone;

    /**
     * Takes the full state, including the sweep fields, so both create and load go through one
     * place; placedWater always starts empty here and load fills it afterwards.
     */
    public Tsunami(UUID id, String dimensionKey, double originX, double originZ,
                   double x, double y, double z, double dirX, double dirZ, double speed,
                   long startTick, long ageTicks, long warningTicks, long lifetimeTicks,
                   int width, int height, int floodHeight, TsunamiPhase phase,
                   long sweepCursor, boolean sweepStarted, boolean sweepDirtyPass,
                   boolean sweepDone) {
        this.id = id;
        this.dimensionKey = dimensionKey;
        this.originX = originX;
        this.originZ = originZ;
        this.x = x;
        this.y = y;
        this.z = z;
        this.dirX = dirX;
        this.dirZ = dirZ;
        this.speed = speed;
        this.startTick = startTick;
        this.ageTicks = ageTicks;
        this.warningTicks = warningTicks;
        this.lifetimeTicks = lifetimeTicks;
        this.width = width;
        this.height = height;
        this.floodHeight = floodHeight;
        this.phase = phase;
        this.sweepCursor = sweepCursor;
        this.sweepStarted = sweepStarted;
        this.sweepDirtyPass = sweepDirtyPass;
        this.sweepDone = sweepDone;
    }

    /** Convenience factory for fresh placements. */
    public static Tsunami create(String dimensionKey, double originX, double originY, double originZ,
                                 double dirX, double dirZ, double speed,
                                 long startTick, long warningTicks, long lifetimeTicks,
                                 int width, int height, int floodHeight) {
        // Origin and live front start at the same point, and originY is kept only as the front's
        // y, since there is no separate origin height. Phase starts at WARNING, age at zero and
        // the sweep state cleared.
        return new Tsunami(UUID.randomUUID(), dimensionKey,
                originX, originZ, originX, originY, originZ, dirX, dirZ, speed,
                startTick, 0L, warningTicks, lifetimeTicks,
                width, height, floodHeight, TsunamiPhase.WARNING,
                0L, false, false, false);
    }

    public UUID id() { return id; }
    public String dimensionKey() { return dimensionKey; }
    public double originX() { return originX; }
    public double originZ() { return originZ; }
    public double x() { return x; }
    public double y() { return y; }
    public double z() { return z; }
    public double dirX() { return dirX; }
    public double dirZ() { return dirZ; }
    public double speed() { return speed; }

    public long startTick() { return startTick; }
    public long ageTicks() { return ageTicks; }
    public long warningTicks() { return warningTicks; }
    public long lifetimeTicks() { return lifetimeTicks; }
    public int width() { return width; }
    public int height() { return height; }
    public int floodHeight() { return floodHeight; }
    public TsunamiPhase phase() { return phase; }
    /**
     * Returns the live deque rather than a copy, so callers add and remove entries directly and
     * save persists whatever it holds at that moment.
     */
    public Deque<Long> placedWater() { return placedWater; }

    public long sweepCursor() { return sweepCursor; }
    public boolean sweepStarted() { return sweepStarted; }
    public boolean sweepDirtyPass() { return sweepDirtyPass; }
    public boolean sweepDone() { return sweepDone; }

    public void setPosition(double nx, double ny, double nz) { x = nx; y = ny; z = nz; }
    public void setSpeed(double s) { speed = s; }
    public void setPhase(TsunamiPhase p) { this.phase = p; }
    public void incrementAge() { this.ageTicks++; }

    public void setSweepCursor(long c) { sweepCursor = c; }
    public void setSweepStarted(boolean v) { sweepStarted = v; }
    public void setSweepDirtyPass(boolean v) { sweepDirtyPass = v; }
    public void setSweepDone(boolean v) { sweepDone = v; }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putUUID("Id", id);
        t.putString("Dim", dimensionKey);
        t.putDouble("OriX", originX);
        t.putDouble("OriZ", originZ);
        t.putDouble("X", x);
        t.putDouble("Y", y);
        t.putDouble("Z", z);
        t.putDouble("DX", dirX);
        t.putDouble("DZ", dirZ);
        t.putDouble("Speed", speed);
        t.putLong("Start", startTick);
        t.putLong("Age", ageTicks);
        t.putLong("Warn", warningTicks);
        t.putLong("Life", lifetimeTicks);
        t.putInt("Width", width);
        t.putInt("Height", height);
        t.putInt("FloodH", floodHeight);
        // Phase is stored as its ordinal, so reordering the TsunamiPhase constants changes how
        // existing saves load.
        t.putInt("Phase", phase.ordinal());
        t.putLong("SweepCursor", sweepCursor);
        t.putBoolean("SweepStarted", sweepStarted);
        t.putBoolean("SweepDirty", sweepDirtyPass);
        t.putBoolean("SweepDone", sweepDone);
        // Positions are written in deque iteration order, and load appends them back in that same
        // order, so the head and tail keep their roles across a save.
        ListTag waterList = new ListTag();
        for (long pos : placedWater) {
            waterList.add(LongTag.valueOf(pos));
        }
        t.put("PlacedWater", waterList);
        return t;
    }

    public static Tsunami load(CompoundTag t) {
        // A tag without OriX or OriZ falls back to the saved front position, which makes the
        // current front the path origin from then on.
        double ox = t.contains("OriX") ? t.getDouble("OriX") : t.getDouble("X");
        double oz = t.contains("OriZ") ? t.getDouble("OriZ") : t.getDouble("Z");
        // SweepCursor defaults to 0 when absent and getBoolean yields false for missing flags, so
        // a tag lacking these keys gets the same sweep state that create gives a new wave.
        Tsunami ts = new Tsunami(t.getUUID("Id"), t.getString("Dim"),
                ox, oz,
                t.getDouble("X"), t.getDouble("Y"), t.getDouble("Z"),
                t.getDouble("DX"), t.getDouble("DZ"), t.getDouble("Speed"),
                t.getLong("Start"), t.getLong("Age"),
                t.getLong("Warn"), t.getLong("Life"),
                t.getInt("Width"), t.getInt("Height"), t.getInt("FloodH"),
                TsunamiPhase.byOrdinal(t.getInt("Phase")),
                t.contains("SweepCursor") ? t.getLong("SweepCursor") : 0L,
                t.getBoolean("SweepStarted"),
                t.getBoolean("SweepDirty"),
                t.getBoolean("SweepDone"));
        // Type id 4 is the NBT long tag, so only a list of longs is read; a missing or differently
        // typed list comes back empty and no water is restored.
        ListTag waterList = t.getList("PlacedWater", 4);
        for (int i = 0; i < waterList.size(); i++) {
            Tag entry = waterList.get(i);
            // Each entry is checked again, so anything that is not a LongTag is skipped rather
            // than failing the load.
            if (entry instanceof LongTag lt) {
                ts.placedWater.add(lt.getAsLong());
            }
        }
        return ts;
    }
}
