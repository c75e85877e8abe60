// Stand-in for Minecraft's Zombie (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    private boolean baby;

    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    public void setBaby(boolean baby) {
        this.baby = baby;
    }

    @Override
    protected float dimensionScale() {
        return super.dimensionScale() * (baby ? 0.5F : 1.0F);
    }
}
