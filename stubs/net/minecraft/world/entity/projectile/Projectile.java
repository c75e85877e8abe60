// Stand-in for Minecraft's Projectile (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Something shot by an owner. */
public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public Entity getOwner() {
        return owner;
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
    }

    /** Sets the motion along (x, y, z) at this speed, spread by the inaccuracy. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        double len = Math.sqrt(x * x + y * y + z * z);
        if (len < 1.0E-7) return;
        double spread = 0.0075 * inaccuracy;
        double vx = (x / len + level().random.nextGaussian() * spread) * velocity;
        double vy = (y / len + level().random.nextGaussian() * spread) * velocity;
        double vz = (z / len + level().random.nextGaussian() * spread) * velocity;
        setDeltaMovement(vx, vy, vz);
        setYRot((float) Math.toDegrees(Math.atan2(-vx, vz)));
        setXRot((float) Math.toDegrees(-Math.atan2(vy, Math.sqrt(vx * vx + vz * vz))));
    }
}
