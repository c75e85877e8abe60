// Stand-in for Minecraft's ItemEntity (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A stack lying in the world: falls, is picked up by a player touching it once its delay is over, goes after 5 minutes. */
public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        this.item = stack;
        setDeltaMovement(level.random.nextDouble() * 0.2 - 0.1, 0.2, level.random.nextDouble() * 0.2 - 0.1);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setDefaultPickUpDelay() {
        pickupDelay = 10;
    }

    public void setPickUpDelay(int ticks) {
        pickupDelay = ticks;
    }

    @Override
    protected double gravity() {
        return 0.04;
    }

    @Override
    protected void aiStep() {
        if (item.isEmpty() || tickCount >= LIFETIME) {
            discard();
            return;
        }
        // Every delay counts down here; Minecraft never counts down a delay of 32767, so such an
        // item stays unpickable.
        if (pickupDelay > 0) {
            pickupDelay--;
            return;
        }
        for (Entity e : touching(1.0)) {
            if (e instanceof Player p && p.isAlive() && !p.isSpectator()) {
                p.getInventory().add(item);
                if (item.isEmpty()) {
                    discard();
                    return;
                }
            }
        }
    }
}
