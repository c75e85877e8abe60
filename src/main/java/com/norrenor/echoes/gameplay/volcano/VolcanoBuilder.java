/*
 * Carves a volcano into a ServerLevel around a base point: a hollow cone narrowing upward, a lava
 * crater on its top layer, a lava-floored chamber below the base, and a one-block vent between
 * them. The stages in build run in that order, and each later stage overwrites blocks the earlier
 * ones placed.
 */
package com.norrenor.echoes.gameplay.volcano;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class VolcanoBuilder {
    /**
     * Flag 2 sends each change to clients but leaves out neighbour block updates, which would need
     * flag 1.
     */
    private static final int FLAGS = 2;

    /**
     * Basalt fills three of the six slots, so a uniform pick gives plain basalt half the time and
     * each other stone one time in six.
     */
    private static final BlockState[] OUTER_PALETTE = {
            Blocks.BASALT.defaultBlockState(),
            Blocks.BASALT.defaultBlockState(),
            Blocks.BASALT.defaultBlockState(),
            Blocks.SMOOTH_BASALT.defaultBlockState(),
            Blocks.POLISHED_BLACKSTONE.defaultBlockState(),
            Blocks.BLACKSTONE.defaultBlockState()
    };

    private static final BlockState[] INNER_PALETTE = {
            Blocks.MAGMA_BLOCK.defaultBlockState(),
            Blocks.BLACKSTONE.defaultBlockState(),
            Blocks.NETHERRACK.defaultBlockState()
    };

    private static final BlockState LAVA = Blocks.LAVA.defaultBlockState();
    private static final BlockState AIR  = Blocks.AIR.defaultBlockState();

    private VolcanoBuilder() {}

    /**
     * Returns the crater centre at baseCenter's Y plus height. baseCenter's own Y is taken as
     * ground level, and no terrain lookup happens here.
     */
    public static BlockPos build(ServerLevel level, BlockPos baseCenter, int height, int baseRadius) {
        RandomSource rng = level.getRandom();

        int surfaceY = baseCenter.getY();

        // Builds height + 1 layers whose radius falls linearly from baseRadius to 15% of it and
        // never goes below 2. With baseRadius 20 and height 30, layer 0 has rOut 20, layer 15 has
        // r 11.5, rounded to 12, and layer 30 has rOut 3.
        for (int dy = 0; dy <= height; dy++) {
            double t = dy / (double) height;
            double r = baseRadius * (1.0 - t * 0.85);
            int rOut = (int) Math.max(2, Math.round(r));
            int rIn  = Math.max(0, rOut - 2);

            int y = surfaceY + dy;
            int cx = baseCenter.getX();
            int cz = baseCenter.getZ();

            for (int dx = -rOut; dx <= rOut; dx++) {
                for (int dz = -rOut; dz <= rOut; dz++) {
                    int distSq = dx * dx + dz * dz;
                    if (distSq > rOut * rOut) continue;

                    BlockPos p = new BlockPos(cx + dx, y, cz + dz);

                    // rOut is at least 2, so rIn is always rOut - 2. Each column therefore lands
                    // either in the two-block outer shell or inside it. Inside, layer 0 gets a
                    // random inner-palette floor and every higher layer becomes air.
                    boolean ringOuter = distSq >= (rOut - 2) * (rOut - 2);
                    boolean ringInner = distSq < rIn * rIn;

                    if (ringInner) {
                        if (dy == 0) {
                            level.setBlock(p, INNER_PALETTE[rng.nextInt(INNER_PALETTE.length)], FLAGS);
                        } else {
                            level.setBlock(p, AIR, FLAGS);
                        }
                    } else if (ringOuter) {
                        level.setBlock(p, OUTER_PALETTE[rng.nextInt(OUTER_PALETTE.length)], FLAGS);
                    } else {
                        BlockState state = rng.nextInt(4) == 0
                                ? INNER_PALETTE[rng.nextInt(INNER_PALETTE.length)]
                                : OUTER_PALETTE[rng.nextInt(OUTER_PALETTE.length)];
                        level.setBlock(p, state, FLAGS);
                    }
                }
            }
        }

        int topY = surfaceY + height;
        // Takes 18% of baseRadius, truncated, with a minimum of 2: baseRadius 20 gives 3, and
        // baseRadius 10 gives 2 (from 1.8).
        int craterRadius = Math.max(2, (int) (baseRadius * 0.18));
        for (int dx = -craterRadius; dx <= craterRadius; dx++) {
            for (int dz = -craterRadius; dz <= craterRadius; dz++) {
                if (dx * dx + dz * dz <= craterRadius * craterRadius) {
                    BlockPos p = new BlockPos(baseCenter.getX() + dx, topY, baseCenter.getZ() + dz);
                    level.setBlock(p, LAVA, FLAGS);
                    BlockPos p2 = new BlockPos(p.getX(), topY - 1, p.getZ());
                    level.setBlock(p2, Blocks.MAGMA_BLOCK.defaultBlockState(), FLAGS);
                }
            }
        }

        // Builds a seven-layer cylinder centred six blocks below ground. surfaceY - 9 and - 8
        // become lava, surfaceY - 7 to - 4 become air, and surfaceY - 3 becomes an outer-palette
        // roof.
        int chamberY = surfaceY - 6;
        int chamberR = Math.max(3, baseRadius / 2);
        for (int dx = -chamberR; dx <= chamberR; dx++) {
            for (int dy = -3; dy <= 3; dy++) {
                for (int dz = -chamberR; dz <= chamberR; dz++) {
                    int dxz = dx * dx + dz * dz;
                    if (dxz > chamberR * chamberR) continue;
                    BlockPos p = new BlockPos(baseCenter.getX() + dx, chamberY + dy, baseCenter.getZ() + dz);
                    if (dy <= -2) {
                        level.setBlock(p, LAVA, FLAGS);
                    } else if (dy == 3) {
                        level.setBlock(p, OUTER_PALETTE[rng.nextInt(OUTER_PALETTE.length)], FLAGS);
                    } else {
                        level.setBlock(p, AIR, FLAGS);
                    }
                }
            }
        }

        // Runs last and clears the centre column from surfaceY - 2 up to topY - 1. This includes
        // the cone's centre floor block and the magma under the crater's centre lava.
        for (int y = chamberY + 4; y < topY; y++) {
            BlockPos p = new BlockPos(baseCenter.getX(), y, baseCenter.getZ());
            level.setBlock(p, AIR, FLAGS);
        }

        return new BlockPos(baseCenter.getX(), topY, baseCenter.getZ());
    }

    /**
     * Returns the world-generation surface heightmap height at x, z; build never calls it.
     */
    public static int findSurfaceY(ServerLevel level, int x, int z) {
        return level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
    }
}
