// Stand-in for Minecraft's Slime (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.entity.monster;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobSplitEvent;

/** A hostile cube whose size sets its box, health, speed and damage; a big one splits in two to four on death. */
public class Slime extends Mob implements Enemy {
    private int size = 1;

    public Slime(EntityType<? extends Slime> type, Level level) {
        super(type, level);
        // Size here is 1, 2 or 4 with equal odds, set on construction; Minecraft's Slime picks it
        // in finalizeSpawn, where difficulty can raise it one step.
        setSize(1 << level.random.nextInt(3), true);
    }

    /**
     * Unlike Minecraft's Slime, this stub leaves the experience reward unchanged by size.
     */
    public void setSize(int size, boolean resetHealth) {
        this.size = Math.max(1, Math.min(127, size));
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(this.size * this.size);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.2 + 0.1 * this.size);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(this.size);
        if (resetHealth) setHealth(getMaxHealth());
    }

    public int getSize() {
        return size;
    }

    @Override
    protected float dimensionScale() {
        return super.dimensionScale() * size;
    }

    @Override
    protected void afterDeath(DamageSource source) {
        if (size > 1) split();
        super.afterDeath(source);
    }

    /** Posts MobSplitEvent with the children; cancelled: none are added. */
    private void split() {
        int half = size / 2;
        int count = 2 + level().random.nextInt(3);
        List<Mob> children = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Slime child = (Slime) getType().create(level());
            if (child == null) continue;
            child.setSize(half, true);
            child.setCustomName(getCustomName());
            if (isPersistenceRequired()) child.setPersistenceRequired();
            double ox = ((i % 2) - 0.5) * half / 2.0;
            double oz = ((i / 2) - 0.5) * half / 2.0;
            child.setPos(getX() + ox, getY() + 0.5, getZ() + oz);
            children.add(child);
        }
        MobSplitEvent event = NeoForge.EVENT_BUS.post(new MobSplitEvent(this, children));
        if (((ICancellableEvent) event).isCanceled()) return;
        for (Mob child : event.getChildren()) {
            level().addFreshEntity(child);
        }
    }
}
