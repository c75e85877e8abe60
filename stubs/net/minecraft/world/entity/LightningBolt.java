// Stand-in for Minecraft's LightningBolt (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** Lasts a few ticks; unless visual-only it hurts (5) and sets fire to living entities within 3 blocks. */
public class LightningBolt extends Entity {
    private static final int LIFE = 3;
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    @Override
    protected void aiStep() {
        if (tickCount == 1 && !visualOnly) strike();
        if (tickCount >= LIFE) discard();
    }

    /**
     * Hits only living entities here, while Minecraft's bolt also strikes other entities and sets
     * blocks on fire.
     */
    private void strike() {
        for (Entity e : touching(3.0)) {
            if (e instanceof LivingEntity living && living.isAlive()) {
                living.setRemainingFireTicks(Math.max(living.getRemainingFireTicks(), 160));
                living.hurt(damageSources().lightningBolt(), 5.0F);
            }
        }
    }
}
