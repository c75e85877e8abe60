// Stand-in for NeoForge's LivingDamageEvent (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingDamageEvent extends LivingEvent {
    private final DamageSource source;

    protected LivingDamageEvent(LivingEntity entity, DamageSource source) {
        super(entity);
        this.source = source;
    }

    public DamageSource getSource() {
        return source;
    }

    /** Before the damage is applied: handlers may change the amount. */
    public static class Pre extends LivingDamageEvent {
        private float newDamage;

        public Pre(LivingEntity entity, DamageSource source, float damage) {
            super(entity, source);
            this.newDamage = damage;
        }

        public float getNewDamage() {
            return newDamage;
        }

        public void setNewDamage(float damage) {
            this.newDamage = damage;
        }
    }
}
