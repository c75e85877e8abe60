// Stand-in for Minecraft's AbstractArrow (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** An arrow in flight: hits the first living entity (not its owner) on its path for speed x base damage, then sticks in the ground. */
public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0;
    private boolean inGround;
    private int groundTicks;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    public double getBaseDamage() {
        return baseDamage;
    }

    public void setBaseDamage(double baseDamage) {
        this.baseDamage = baseDamage;
    }

    @Override
    protected double gravity() {
        return inGround ? 0.0 : 0.05;
    }

    @Override
    protected void aiStep() {
        if (inGround) {
            if (++groundTicks >= 1200) discard();
            return;
        }
        Vec3 v = getDeltaMovement();
        double speed = Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z);
        int steps = Math.max(1, (int) Math.ceil(speed / 0.25));
        double x0 = getX();
        double y0 = getY();
        double z0 = getZ();
        for (int i = 1; i <= steps; i++) {
            setPos(x0 + v.x * i / steps, y0 + v.y * i / steps, z0 + v.z * i / steps);
            for (Entity e : touching(0.3)) {
                // Unlike Minecraft, the owner is never hit, even once the arrow is clear of it.
                if (e instanceof LivingEntity living && living.isAlive() && e != getOwner()) {
                    hit(living, speed);
                    return;
                }
            }
        }
        setPos(x0, y0, z0);
    }

    private void hit(LivingEntity target, double speed) {
        // Minecraft adds a random critical bonus and bounces an arrow whose hit fails; this stub
        // does neither and always removes it.
        int damage = (int) Math.ceil(Math.max(0.0, speed * baseDamage));
        if (target.hurt(damageSources().arrow(this, getOwner()), damage)) doPostHurtEffects(target);
        discard();
    }

    protected void doPostHurtEffects(LivingEntity target) {
    }

    @Override
    protected void onLanding(float distance) {
        inGround = true;
    }

    @Override
    protected void move() {
        super.move();
        if (onGround()) {
            inGround = true;
            setDeltaMovement(0, 0, 0);
        }
    }
}
