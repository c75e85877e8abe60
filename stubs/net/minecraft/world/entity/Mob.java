// Stand-in for Minecraft's Mob (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

/**
 * A creature with a target. Plain AI for hostiles (Enemy): without a target, take the nearest survival player within
 * 16 blocks; walk to the target at the movement speed and hit it once a second within reach.
 */
public abstract class Mob extends LivingEntity {
    private static final double ACQUIRE_RANGE = 16.0;
    private static final double LOSE_RANGE = 64.0;

    private LivingEntity target;
    private boolean persistenceRequired;
    private int attackCooldown;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public LivingEntity getTarget() {
        return target;
    }

    /** Posts LivingChangeTargetEvent; handlers may change or clear the target, cancelling keeps the old one. */
    public void setTarget(LivingEntity target) {
        LivingChangeTargetEvent event = NeoForge.EVENT_BUS.post(new LivingChangeTargetEvent(this, target));
        if (((ICancellableEvent) event).isCanceled()) return;
        this.target = event.getNewAboutToBeSetTarget();
    }

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    @Override
    protected void aiStep() {
        super.aiStep();
        if (isDeadOrDying() || isRemoved()) return;
        if (attackCooldown > 0) attackCooldown--;
        // Minecraft's Mob has no built-in chase; there, targeting and movement come from goals a
        // subclass registers.
        if (this instanceof Enemy) hostileStep();
    }

    private void hostileStep() {
        if (target != null && !canTarget(target, LOSE_RANGE)) setTarget(null);
        if (target == null) {
            Player nearest = null;
            for (Player p : levelPlayers()) {
                if (canTarget(p, ACQUIRE_RANGE) && (nearest == null || distanceToSqr(p) < distanceToSqr(nearest))) {
                    nearest = p;
                }
            }
            if (nearest != null) setTarget(nearest);
        }
        LivingEntity t = target;
        if (t == null) return;
        double ax = t.getX() - getX();
        double az = t.getZ() - getZ();
        double horizontal = Math.sqrt(ax * ax + az * az);
        setYRot((float) Math.toDegrees(Math.atan2(-ax, az)));
        double w = getBbWidth() * 2.0;
        double reachSqr = w * w + t.getBbWidth();
        boolean inReach = distanceToSqr(t) <= reachSqr;
        if (inReach && attackCooldown <= 0) {
            attackCooldown = 20;
            doHurtTarget(t);
        }
        // Walking steers only on the ground, so knockback and winds carry a mob through the air.
        if (!onGround()) return;
        if (inReach) {
            setDeltaMovement(0, getDeltaMovement().y, 0);
        } else if (horizontal > 1.0E-3) {
            double speed = movementSpeed();
            setDeltaMovement(ax / horizontal * speed, getDeltaMovement().y, az / horizontal * speed);
        }
    }

    /** A valid target: alive, in this level, within range, and not a creative or spectator player. */
    private boolean canTarget(LivingEntity t, double range) {
        if (!t.isAlive() || t.level() != level() || distanceToSqr(t) > range * range) return false;
        return !(t instanceof Player p) || !p.isCreative() && !p.isSpectator();
    }

    /** One melee hit with this mob's attack damage (plus its weapon's bonus) and a mob-attack source. */
    public boolean doHurtTarget(Entity target) {
        // Unlike Minecraft's Mob, this only deals damage, with no knockback or enchantment
        // effects.
        ItemStack weapon = getItemInHand(InteractionHand.MAIN_HAND);
        float damage = (float) (attackDamage() + weapon.getItem().attackDamageBonus());
        return damage > 0 && target.hurt(damageSources().mobAttack(this), damage);
    }

    @Override
    protected void onHurtBy(LivingEntity attacker) {
        if (this instanceof Enemy && attacker != this && canTarget(attacker, LOSE_RANGE)) {
            setTarget(attacker);
        }
    }
}
