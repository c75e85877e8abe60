// Stand-in for Minecraft's Heightmap (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

/** Kinds of "highest block" in a column; Level.getHeight gives the y just above the highest matching block. */
public class Heightmap {
    /**
     * Only three of Minecraft's heightmap types exist here.
     */
    public enum Types {
        WORLD_SURFACE_WG(s -> !s.isAir()),
        OCEAN_FLOOR(BlockState::blocksMotion),
        MOTION_BLOCKING_NO_LEAVES(s -> (s.blocksMotion() || !s.getFluidState().isEmpty()) && !s.is(BlockTags.LEAVES));

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) {
            this.opaque = opaque;
        }

        public Predicate<BlockState> isOpaque() {
            return opaque;
        }
    }
}
