// Stand-in for Minecraft's SpawnerBlockEntity (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;

/** A spawner: remembers which entity type it spawns (the stand-in does not spawn from it). */
public class SpawnerBlockEntity extends BlockEntity {
    private EntityType<?> entityType;

    public SpawnerBlockEntity(BlockPos pos) {
        super(pos);
    }

    /**
     * Ignores random, which Minecraft's spawner uses.
     */
    public void setEntityId(EntityType<?> type, RandomSource random) {
        this.entityType = type;
    }

    @Override
    public String toString() {
        return "spawner " + (entityType == null ? "empty" : entityType.id());
    }
}
