// Stand-in for Minecraft's Salmon (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Salmon extends WaterAnimal {
    public Salmon(EntityType<? extends Salmon> type, Level level) {
        super(type, level);
    }
}
