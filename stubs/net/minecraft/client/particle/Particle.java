// Stand-in for Minecraft's Particle (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

/** A client-side particle: moves by its velocity each tick and expires at its lifetime. */
public abstract class Particle {
    protected final ClientLevel level;
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected int age;
    /**
     * Fixed here; Minecraft randomises each particle's lifetime.
     */
    protected int lifetime = 20;
    protected float gravity;
    protected float friction = 0.98F;
    protected float quadSize = 0.2F;
    protected float alpha = 1.0F;
    protected boolean hasPhysics = true;
    private boolean removed;
    /** The id of the type it was made for, set by the particle engine. */
    String typeId;

    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this.level = level;
        this.x = this.xo = x;
        this.y = this.yo = y;
        this.z = this.zo = z;
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    /** Ages, expires at the lifetime, falls by gravity, moves, slows by friction. */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        double nx = x + xd;
        double ny = y + yd;
        double nz = z + zd;
        BlockPos next = new BlockPos((int) Math.floor(nx), (int) Math.floor(ny), (int) Math.floor(nz));
        // Stops dead on any non-air block; Minecraft clips motion against collision shapes
        // instead.
        if (hasPhysics && !level.getBlockState(next).isAir()) {
            xd = yd = zd = 0;
            return;
        }
        x = nx;
        y = ny;
        z = nz;
        xd *= friction;
        yd *= friction;
        zd *= friction;
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }

    public abstract ParticleRenderType getRenderType();

    @Override
    public String toString() {
        return getClass().getSimpleName() + String.format("[%.2f, %.2f, %.2f age %d/%d]", x, y, z, age, lifetime);
    }
}
