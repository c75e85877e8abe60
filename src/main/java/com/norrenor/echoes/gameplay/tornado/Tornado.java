/*
 * Holds one tornado's position, horizontal velocity, age and phase as mutable state, with
 * identity, size, start tick, lifetime and base intensity fixed at construction, and copies all of
 * it to and from an NBT compound. Callers advance it tick by tick through incrementAge,
 * setPosition, setVelocity and setPhase. The class never changes its own phase: effectiveIntensity
 * only reads phase and age to scale the base intensity. save and load use the same keys, so a
 * reloaded tornado resumes with its age and phase intact.
 */
package com.norrenor.echoes.gameplay.tornado;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * A single tornado. Plain mutable data with save/load.
 *
 * The effective intensity factors in formation/dissipation so a tornado ramps
 * in and out.
 */
public final class Tornado {

    private final UUID id;
    private final String dimensionKey;
    private final long startTick;
    private final int radius;
    private final int coreRadius;
    private final float intensity;

    private double x, y, z;
    private double vx, vz;
    private long ageTicks;
    private final long lifetimeTicks;

    private TornadoPhase phase;

    /**
     * Takes age and phase as given, so load can rebuild a tornado mid-life, while create is the
     * path for a new one.
     */
    public Tornado(UUID id, String dimensionKey, double x, double y, double z,
                   double vx, double vz, long startTick, long ageTicks, long lifetimeTicks,
                   int radius, int coreRadius, float intensity, TornadoPhase phase) {
        this.id = id;
        this.dimensionKey = dimensionKey;
        this.x = x;
        this.y = y;
        this.z = z;
        this.vx = vx;
        this.vz = vz;
        this.startTick = startTick;
        this.ageTicks = ageTicks;
        this.lifetimeTicks = lifetimeTicks;
        this.radius = radius;
        this.coreRadius = coreRadius;
        this.intensity = intensity;
        this.phase = phase;
    }

    /**
     * Starts a new tornado with a random id, age zero and the FORMING phase, so effectiveIntensity
     * begins at 30 percent of intensity.
     */
    public static Tornado create(String dimensionKey, double x, double y, double z,
                                 double vx, double vz, long startTick, long lifetimeTicks,
                                 int radius, int coreRadius, float intensity) {
        return new Tornado(UUID.randomUUID(), dimensionKey, x, y, z, vx, vz,
                startTick, 0L, lifetimeTicks, radius, coreRadius, intensity,
                TornadoPhase.FORMING);
    }

    public UUID id() { return id; }
    public String dimensionKey() { return dimensionKey; }
    public double x() { return x; }
    public double y() { return y; }
    public double z() { return z; }
    public double vx() { return vx; }
    public double vz() { return vz; }

    public long startTick() { return startTick; }
    public long ageTicks() { return ageTicks; }
    public long lifetimeTicks() { return lifetimeTicks; }
    public int radius() { return radius; }
    public int coreRadius() { return coreRadius; }
    public float intensity() { return intensity; }
    public TornadoPhase phase() { return phase; }

    /** Intensity scaled by formation/dissipation so the tornado ramps in and out. */
    public float effectiveIntensity() {
        long age = ageTicks;
        // This goes negative once age passes lifetimeTicks, and the DISSIPATING branch clamps that
        // to zero.
        long remaining = lifetimeTicks - age;
        switch (phase) {
            case FORMING -> {
                // Ramps linearly over 200 ticks from 0.3 to 1.0 of intensity: at age 100, t is 0.5
                // and the result is intensity times 0.65. From age 200 on it stays at full
                // intensity until the phase changes.
                float t = Math.min(1.0F, (float) age / 200.0F);
                return intensity * (0.3F + 0.7F * t);
            }
            case DISSIPATING -> {
                // Fades linearly over the last 300 ticks of lifetime: with 150 ticks remaining the
                // factor is 0.5, with 300 or more it is 1, and past the lifetime it is 0.
                float t = Math.max(0.0F, Math.min(1.0F, (float) remaining / 300.0F));
                return intensity * t;
            }
            default -> { return intensity; }
        }
    }

    public void setPosition(double nx, double ny, double nz) { this.x = nx; this.y = ny; this.z = nz; }
    public void setVelocity(double nvx, double nvz) { this.vx = nvx; this.vz = nvz; }
    public void incrementAge() { this.ageTicks++; }
    public void setPhase(TornadoPhase p) { this.phase = p; }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putUUID("Id", id);
        t.putString("Dim", dimensionKey);
        t.putDouble("X", x); t.putDouble("Y", y); t.putDouble("Z", z);
        t.putDouble("VX", vx); t.putDouble("VZ", vz);
        t.putLong("Start", startTick); t.putLong("Age", ageTicks); t.putLong("Life", lifetimeTicks);
        t.putInt("R", radius); t.putInt("Rc", coreRadius);
        t.putFloat("Int", intensity);
        // Phase is stored as its ordinal, so reordering the TornadoPhase constants changes how
        // existing saves load, and load maps an out-of-range value to ACTIVE.
        t.putInt("Phase", phase.ordinal());
        return t;
    }

    public static Tornado load(CompoundTag t) {
        return new Tornado(t.getUUID("Id"), t.getString("Dim"),
                t.getDouble("X"), t.getDouble("Y"), t.getDouble("Z"),
                t.getDouble("VX"), t.getDouble("VZ"),
                t.getLong("Start"), t.getLong("Age"), t.getLong("Life"),
                t.getInt("R"), t.getInt("Rc"), t.getFloat("Int"),
                TornadoPhase.byOrdinal(t.getInt("Phase")));
    }
}
