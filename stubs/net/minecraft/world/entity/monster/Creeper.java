// Stand-in for Minecraft's Creeper (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    /**
     * Here it melee-hits through Mob's chase; Minecraft's Creeper explodes instead.
     */
    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }
}
