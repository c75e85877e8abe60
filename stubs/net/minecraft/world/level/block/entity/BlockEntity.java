// Stand-in for Minecraft's BlockEntity (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

/** Extra data of a block at a position; the level makes one when a chest or spawner is set. */
public abstract class BlockEntity {
    private final BlockPos pos;

    /**
     * Takes only a position; Minecraft's BlockEntity also takes its type and block state.
     */
    protected BlockEntity(BlockPos pos) {
        this.pos = pos;
    }

    /** The stand-in keeps blocks in memory only, so there is no chunk to mark for saving. */
    public void setChanged() {
    }
}
