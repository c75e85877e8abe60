/*
 * Builds small themed structures into a live server level by setting blocks one at a time, using
 * the level's own random source, so two builds at the same spot differ. Each builder reads the
 * surface height at its origin, lays its blocks relative to that point, adds particles, sound or a
 * visual lightning bolt, and returns an anchor position. Alignment stats feed two things: the
 * weighted choice of type in randomTypeForAlignment, and the lost dungeon's chest loot, passed
 * through build. Other structure types ignore the stats.
 */
package com.norrenor.echoes.gameplay;

import com.norrenor.echoes.EchoesoftheWorld;
import com.norrenor.echoes.data.PlayerEchoStats;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Programmatic generators for small themed structures. Each method paints a
 * structure into the world near {@code origin} (anchored on the surface
 * heightmap) and returns a representative anchor block position.
 */
public final class EchoStructures {

    /**
     * randomType and the neutral branch of randomTypeForAlignment draw from values(), so any new
     * constant joins those draws at once. typeKey and build switch over it exhaustively without a
     * default, so a new constant fails to compile until both handle it.
     */
    public enum Type {
        LOST_DUNGEON,
        MEMORY_MONOLITH,
        FALLEN_SHRINE,
        ECHO_CRATER,
        FORSAKEN_VILLAGE
    }

    private EchoStructures() {}

    /**
     * Uniform pick: each of the five types has a 1 in 5 chance.
     */
    public static Type randomType(RandomSource rng) {
        Type[] all = Type.values();
        return all[rng.nextInt(all.length)];
    }

    /**
     * Picks a random type weighted by player alignment. Harmony skews towards
     * Shrine, Monolith and Lost Dungeon. Corruption skews towards Crater and
     * Village. Balanced or unknown players get uniform weighting.
     */
    public static Type randomTypeForAlignment(RandomSource rng, PlayerEchoStats stats) {
        // With no stats, the result is the plain uniform pick.
        if (stats == null) return randomType(rng);
        // Only the difference counts. Harmony 12 and corruption 4 give delta 8 (harmony branch).
        // Harmony 3 and corruption 9 give -6 (corruption branch). Equal values give 0 (uniform).
        int delta = stats.harmony() - stats.corruption();
        List<Type> bag = new ArrayList<>();
        // The bag holds 11 entries, so the weights are 4/11, 3/11, 2/11, 1/11 and 1/11. The
        // corruption branch mirrors this with crater and village on top.
        if (delta >= 5) {
            for (int i = 0; i < 4; i++) bag.add(Type.FALLEN_SHRINE);
            for (int i = 0; i < 3; i++) bag.add(Type.MEMORY_MONOLITH);
            for (int i = 0; i < 2; i++) bag.add(Type.LOST_DUNGEON);
            bag.add(Type.FORSAKEN_VILLAGE);
            bag.add(Type.ECHO_CRATER);
        } else if (delta <= -5) {
            // Crater 4/11, village 3/11, dungeon 2/11, monolith and shrine 1/11 each.
            for (int i = 0; i < 4; i++) bag.add(Type.ECHO_CRATER);
            for (int i = 0; i < 3; i++) bag.add(Type.FORSAKEN_VILLAGE);
            for (int i = 0; i < 2; i++) bag.add(Type.LOST_DUNGEON);
            bag.add(Type.MEMORY_MONOLITH);
            bag.add(Type.FALLEN_SHRINE);
        } else {
            // For delta from -4 to 4, each type appears once, so the odds match randomType.
            for (Type t : Type.values()) bag.add(t);
        }
        return bag.get(rng.nextInt(bag.size()));
    }

    /**
     * Stable lowercase key for each type, one per constant.
     */
    public static String typeKey(Type t) {
        return switch (t) {
            case LOST_DUNGEON -> "lost_dungeon";
            case MEMORY_MONOLITH -> "memory_monolith";
            case FALLEN_SHRINE -> "fallen_shrine";
            case ECHO_CRATER -> "echo_crater";
            case FORSAKEN_VILLAGE -> "forsaken_village";
        };
    }

    public static BlockPos build(ServerLevel level, BlockPos origin, Type type) {
        return build(level, origin, type, null);
    }

    /** Builds the structure, optionally tuning chest loot by alignment. */
    public static BlockPos build(ServerLevel level, BlockPos origin, Type type, PlayerEchoStats stats) {
        // Only the lost dungeon receives stats. The other builders take no stats, so alignment
        // never changes them.
        return switch (type) {
            case LOST_DUNGEON -> buildLostDungeon(level, origin, stats);
            case MEMORY_MONOLITH -> buildMemoryMonolith(level, origin);
            case FALLEN_SHRINE -> buildFallenShrine(level, origin);
            case ECHO_CRATER -> buildEchoCrater(level, origin);
            case FORSAKEN_VILLAGE -> buildForsakenVillage(level, origin);
        };
    }

    // ---- Lost Dungeon ----

    public static BlockPos buildLostDungeon(ServerLevel level, BlockPos origin) {
        return buildLostDungeon(level, origin, null);
    }

    public static BlockPos buildLostDungeon(ServerLevel level, BlockPos origin, PlayerEchoStats stats) {
        // Anchor 8 blocks below the surface, but never closer than 5 blocks
        // to the bottom of the world.
        int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, origin.getX(), origin.getZ());
        // With the surface at 64, the floor lands at 56 and the ceiling at 60, leaving terrain at
        // 61 to 63 above the room. Near the world bottom, the floor is clamped to min build height
        // plus 5.
        int floorY = Math.max(level.getMinBuildHeight() + 5, surfaceY - 8);
        BlockPos center = new BlockPos(origin.getX(), floorY, origin.getZ());

        RandomSource rng = level.random;

        // 7x7 room, 5 high, with mixed mossy/cracked stone brick walls.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                for (int dy = 0; dy <= 4; dy++) {
                    BlockPos p = center.offset(dx, dy, dz);
                    // The outer ring at |dx| or |dz| = 3 plus the floor layer (dy 0) and ceiling
                    // layer (dy 4) form a closed shell. Everything inside is cleared to air, a
                    // 5x5x3 hollow.
                    boolean isWall = (Math.abs(dx) == 3) || (Math.abs(dz) == 3) || dy == 0 || dy == 4;
                    if (isWall) {
                        // Mossy on a 1 in 4 roll. Otherwise cracked on a 1 in 8 roll, which is
                        // 3/32 overall, leaving 21/32 plain bricks.
                        BlockState wall = rng.nextInt(4) == 0
                                ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState()
                                : (rng.nextInt(8) == 0
                                        ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState()
                                        : Blocks.STONE_BRICKS.defaultBlockState());
                        level.setBlock(p, wall, Block.UPDATE_ALL);
                    } else {
                        level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
        }

        // Soul lanterns just below the ceiling
        int ceilingY = floorY + 4;
        // The lanterns hang from the ceiling at floorY + 3 over the four inner diagonal cells,
        // inside the hollow 5x5 interior.
        for (int sx : new int[]{-2, 2}) for (int sz : new int[]{-2, 2}) {
            // ceilingY - 1 is floorY + 3, the top air layer. HANGING set to true makes each
            // lantern hang from the ceiling block above it at (±2, ±2).
            level.setBlock(new BlockPos(center.getX() + sx, ceilingY - 1, center.getZ() + sz),
                    Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true), Block.UPDATE_ALL);
        }

        // Two spawners in opposite corners, each with a randomly chosen mob type.
        placeSpawner(level, new BlockPos(center.getX() - 2, floorY + 1, center.getZ() - 2), rng);
        // Both spawners stand on the floor at floorY + 1, at the diagonal interior corners (-2,-2)
        // and (2,2).
        placeSpawner(level, new BlockPos(center.getX() + 2, floorY + 1, center.getZ() + 2), rng);

        // Cobwebs scattered at random heights for visual flavor.
        for (int i = 0; i < 5; i++) {
            // dx and dz fall in -2..2 and dy in 1..2, so every cobweb lands inside the hollow
            // interior.
            int dx = rng.nextInt(5) - 2;
            int dz = rng.nextInt(5) - 2;
            int dy = 1 + rng.nextInt(2);
            level.setBlock(center.offset(dx, dy, dz), Blocks.COBWEB.defaultBlockState(), Block.UPDATE_ALL);
        }

        // Themed loot chest in the middle of the room.
        BlockPos chestPos = center.above();
        // The chest is placed after the cobwebs, so a cobweb rolled at the centre cell (0,1,0) is
        // overwritten rather than replacing the chest.
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        var be = level.getBlockEntity(chestPos);
        // Loot is filled only if the block entity created for the chest really is a chest entity.
        if (be instanceof ChestBlockEntity chest) {
            fillDungeonChest(chest, rng, stats);
        }

        // Atmosphere: soul particles + low sculk charge sound
        level.sendParticles(ParticleTypes.SOUL, center.getX() + 0.5, center.getY() + 0.5, center.getZ() + 0.5,
                40, 1.0, 1.0, 1.0, 0.05);
        level.playSound(null, center, SoundEvents.SCULK_BLOCK_CHARGE, SoundSource.NEUTRAL, 2.0f, 0.6f);
        return center;
    }

    // ---- Memory Monolith ----

    public static BlockPos buildMemoryMonolith(ServerLevel level, BlockPos origin) {
        // getHeight on this heightmap gives the first Y above the highest motion-blocking non-leaf
        // block. The base layer therefore sits on top of the terrain rather than replacing it.
        int groundY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, origin.getX(), origin.getZ());
        BlockPos base = new BlockPos(origin.getX(), groundY, origin.getZ());
        RandomSource rng = level.random;

        // Rounded 5x5 base of stone bricks mixed with polished blackstone
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            // The limit of 6 keeps cells like (2,1) (distance squared 5) and drops the four
            // corners (8), giving 21 base blocks.
            if (dx * dx + dz * dz <= 6) {
                level.setBlock(base.offset(dx, 0, dz),
                        rng.nextInt(3) == 0 ? Blocks.POLISHED_BLACKSTONE.defaultBlockState() : Blocks.STONE_BRICKS.defaultBlockState(),
                        Block.UPDATE_ALL);
            }
        }

        // Tower of obsidian + glowstone accents, 11 blocks tall.
        int height = 11;
        for (int h = 1; h <= height; h++) {
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
                BlockPos p = base.offset(dx, h, dz);
                boolean isCorner = (Math.abs(dx) == 1) && (Math.abs(dz) == 1);
                boolean isCenter = (dx == 0 && dz == 0);
                BlockState state;
                // At h 4 and 8, the four edge-middle cells turn to glowstone. Corners and the
                // centre stay obsidian, making glowing bands on each face.
                if (h % 4 == 0 && !isCorner && !isCenter) {
                    state = Blocks.GLOWSTONE.defaultBlockState();
                } else if (h == height && isCenter) {
                    // Only the centre of the top layer (h = 11) is a sea lantern. 11 % 4 is 3, so
                    // it never clashes with the glowstone rule.
                    state = Blocks.SEA_LANTERN.defaultBlockState();
                } else {
                    state = Blocks.OBSIDIAN.defaultBlockState();
                }
                level.setBlock(p, state, Block.UPDATE_ALL);
            }
        }

        // Ornamental pillars at cardinal directions with soul lanterns.
        for (int[] off : new int[][]{{-3, 0}, {3, 0}, {0, -3}, {0, 3}}) {
            // Each cardinal pillar rises from base + 1 to base + 4, three blocks out from the
            // centre. A standing soul lantern caps it at base + 5.
            for (int h = 0; h < 4; h++) {
                level.setBlock(base.offset(off[0], h + 1, off[1]),
                        Blocks.POLISHED_BLACKSTONE.defaultBlockState(), Block.UPDATE_ALL);
            }
            level.setBlock(base.offset(off[0], 5, off[1]), Blocks.SOUL_LANTERN.defaultBlockState(), Block.UPDATE_ALL);
        }

        // Visual cue: tall soul fire flames + a beacon-style ping.
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, base.getX() + 0.5, base.getY() + height + 1, base.getZ() + 0.5,
                80, 1.5, 1.5, 1.5, 0.05);
        // A visual-only lightning bolt then strikes at base + 13, two blocks above the tower's top
        // layer at height 11.
        level.playSound(null, base, SoundEvents.BEACON_ACTIVATE, SoundSource.NEUTRAL, 3.0f, 0.5f);

        // Visual-only lightning bolt above the tower as a marker.
        spawnLightningVisual(level, base.above(height + 2));
        return base;
    }

    // ---- Fallen Shrine ----

    public static BlockPos buildFallenShrine(ServerLevel level, BlockPos origin) {
        int groundY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, origin.getX(), origin.getZ());
        BlockPos base = new BlockPos(origin.getX(), groundY, origin.getZ());

        // 5x5 polished diorite floor
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            // All 25 cells of the 5x5 floor are set at the base layer, replacing whatever stood
            // there.
            level.setBlock(base.offset(dx, 0, dz), Blocks.POLISHED_DIORITE.defaultBlockState(), Block.UPDATE_ALL);
        }

        // Four pillars at the corners (polished blackstone, 4 tall, sea lantern on top)
        for (int[] off : new int[][]{{-2, -2}, {-2, 2}, {2, -2}, {2, 2}}) {
            // The pillars stand on the floor corners at (±2, ±2) and span base + 1 to base + 4.
            // The sea lantern on each goes one layer higher.
            for (int h = 1; h <= 4; h++) {
                level.setBlock(base.offset(off[0], h, off[1]),
                        Blocks.POLISHED_BLACKSTONE.defaultBlockState(), Block.UPDATE_ALL);
            }
            level.setBlock(base.offset(off[0], 5, off[1]), Blocks.SEA_LANTERN.defaultBlockState(), Block.UPDATE_ALL);
        }

        // Center altar: gold block surrounded by lit candles
        level.setBlock(base.above(), Blocks.GOLD_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        // The lit candle state is built once and reused for the four cells beside the gold block
        // on the same layer.
        var lit = Blocks.CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true);
        level.setBlock(base.offset(-1, 1, 0), lit, Block.UPDATE_ALL);
        level.setBlock(base.offset(1, 1, 0), lit, Block.UPDATE_ALL);
        level.setBlock(base.offset(0, 1, -1), lit, Block.UPDATE_ALL);
        level.setBlock(base.offset(0, 1, 1), lit, Block.UPDATE_ALL);

        // Cyan carpet on the altar top
        level.setBlock(base.offset(0, 2, 0),
                Blocks.CYAN_CARPET.defaultBlockState(), Block.UPDATE_ALL);

        level.sendParticles(ParticleTypes.END_ROD, base.getX() + 0.5, base.getY() + 2, base.getZ() + 0.5,
                30, 1.0, 1.0, 1.0, 0.02);
        level.playSound(null, base, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.NEUTRAL, 2.0f, 0.8f);
        return base;
    }

    // ---- Echo Crater ----

    public static BlockPos buildEchoCrater(ServerLevel level, BlockPos origin) {
        int groundY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, origin.getX(), origin.getZ());
        BlockPos base = new BlockPos(origin.getX(), groundY, origin.getZ());
        RandomSource rng = level.random;
        // The radius sets both the bowl's width and its centre depth.
        int radius = 5;

        // Excavate a circular bowl, deepest (radius blocks) at the centre.
        for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) {
            int dist2 = dx * dx + dz * dz;
            // Cells outside the circle of radius 5 are skipped, so the bowl is round, not square.
            if (dist2 > radius * radius) continue;
            // depth = round(sqrt(25 - dist2)). At the centre this is 5. At (3,3) it is sqrt(7) ≈
            // 2.65, which rounds to 3. At (3,4), dist2 is 25, so depth is 0: nothing is cleared
            // and the base cell itself becomes floor.
            int depth = (int) Math.round(Math.sqrt(radius * radius - dist2));
            for (int dy = 0; dy < depth; dy++) {
                level.setBlock(base.offset(dx, -dy, dz), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
            // Bowl floor of obsidian / magma
            BlockPos floor = base.offset(dx, -depth, dz);
            // The material roll happens for every floor cell, even if the soul-soil roll below
            // then replaces it: 1 in 3 magma, otherwise obsidian.
            BlockState floorBlock = rng.nextInt(3) == 0 ? Blocks.MAGMA_BLOCK.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState();
            level.setBlock(floor, floorBlock, Block.UPDATE_ALL);
            // About 1 in 7 floor cells become soul soil with soul fire on top.
            if (rng.nextInt(7) == 0) {
                // Soul fire burns only on soul soil, which takes that floor block's place.
                level.setBlock(floor, Blocks.SOUL_SOIL.defaultBlockState(), Block.UPDATE_ALL);
                level.setBlock(floor.above(), Blocks.SOUL_FIRE.defaultBlockState(), Block.UPDATE_ALL);
            }
        }

        // Central marker: magma block topped by a wither rose.
        level.setBlock(base.below(radius - 1), Blocks.MAGMA_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        // At the centre the floor sits at base - 5. The magma marker goes at base - 4, in the
        // cleared air just above that floor, and the wither rose at base - 3 stands on it.
        level.setBlock(base.below(radius - 2), Blocks.WITHER_ROSE.defaultBlockState(), Block.UPDATE_ALL);

        // The bolt is visual only, so it marks the crater without starting fires or damaging the
        // new blocks.
        spawnLightningVisual(level, base);
        level.playSound(null, base, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.NEUTRAL, 4.0f, 0.6f);
        level.sendParticles(ParticleTypes.LARGE_SMOKE,
                base.getX() + 0.5, base.getY(), base.getZ() + 0.5, 60, 3.0, 1.0, 3.0, 0.02);
        return base;
    }

    // ---- Forsaken Village (small abandoned ruin) ----

    public static BlockPos buildForsakenVillage(ServerLevel level, BlockPos origin) {
        int groundY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, origin.getX(), origin.getZ());
        BlockPos base = new BlockPos(origin.getX(), groundY, origin.getZ());
        RandomSource rng = level.random;

        // Central square with a well.
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            level.setBlock(base.offset(dx, 0, dz), Blocks.COBBLESTONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        // The well's water goes in after the 3x3 cobble pass, replacing the centre cobble so the
        // water is ringed by stone.
        level.setBlock(base.offset(0, 0, 0), Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        // Well rim
        for (int[] off : new int[][]{{-1, -1}, {-1, 1}, {1, -1}, {1, 1}}) {
            level.setBlock(base.offset(off[0], 1, off[1]), Blocks.OAK_FENCE.defaultBlockState(), Block.UPDATE_ALL);
        }

        // Three ruined houses around the well, 7 blocks out at roughly 120° apart.
        double[] houseAngles = { 0.0, 2.094, 4.188 };
        for (double angle : houseAngles) {
            // With radius 7 the offsets come out near (7,0), (-3,6) and (-4,-6), since 2.094 and
            // 4.188 radians sit just under 120° and 240°.
            int hx = (int) Math.round(Math.cos(angle) * 7.0);
            int hz = (int) Math.round(Math.sin(angle) * 7.0);
            // Each house gets only its horizontal offset. buildRuinedHouse reads the surface
            // height again at that spot, so houses follow the local terrain rather than the well's
            // Y.
            buildRuinedHouse(level, base.offset(hx, 0, hz), rng);
        }

        // Scattered hay bales.
        for (int i = 0; i < 4; i++) {
            int hx = rng.nextInt(11) - 5;
            int hz = rng.nextInt(11) - 5;
            BlockPos p = base.offset(hx, 1, hz);
            // Hay goes only into air cells one above base level within ±5 blocks. It never
            // replaces the well rim, the fences or terrain standing there.
            if (level.getBlockState(p).isAir()) {
                level.setBlock(p, Blocks.HAY_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
            }
        }

        // Low-pitched villager sound at the centre.
        level.playSound(null, base, SoundEvents.VILLAGER_CELEBRATE, SoundSource.NEUTRAL, 2.0f, 0.6f);
        return base;
    }

    private static void buildRuinedHouse(ServerLevel level, BlockPos origin, RandomSource rng) {
        // The house sits on the terrain at its own column, whatever height the village centre had.
        int groundY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, origin.getX(), origin.getZ());
        BlockPos b = new BlockPos(origin.getX(), groundY, origin.getZ());
        // 4x4 cobble floor
        for (int dx = -1; dx <= 2; dx++) for (int dz = -1; dz <= 2; dz++) {
            level.setBlock(b.offset(dx, 0, dz), Blocks.COBBLESTONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        // Walls 3 tall, with breaks for windows/holes
        for (int h = 1; h <= 3; h++) {
            for (int dx = -1; dx <= 2; dx++) for (int dz = -1; dz <= 2; dz++) {
                // The 4x4 footprint spans -1..2 on each axis. Wall cells are its outer ring, and
                // the 2x2 interior is left as it was.
                boolean isWall = (dx == -1) || (dx == 2) || (dz == -1) || (dz == 2);
                if (!isWall) continue;
                // Each wall cell is skipped on a 1 in 5 roll, leaving the holes and windows. Mossy
                // versus plain is rolled only for cells that stay.
                if (rng.nextInt(5) == 0) continue;
                BlockState wall = rng.nextInt(3) == 0
                        ? Blocks.MOSSY_COBBLESTONE.defaultBlockState()
                        : Blocks.COBBLESTONE.defaultBlockState();
                level.setBlock(b.offset(dx, h, dz), wall, Block.UPDATE_ALL);
            }
        }
        // Roof: only a partial layer
        for (int dx = -1; dx <= 2; dx++) for (int dz = -1; dz <= 2; dz++) {
            // Each roof cell is placed with a 5 in 6 chance, so about one in six is missing.
            if (rng.nextInt(6) != 0) {
                level.setBlock(b.offset(dx, 4, dz), Blocks.OAK_PLANKS.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        // Torch inside
        BlockPos torch = b.offset(0, 1, 0);
        // (0,1,0) is an interior cell the wall loop never touches. The air check keeps the torch
        // from replacing terrain that filled the house.
        if (level.getBlockState(torch).isAir()) {
            level.setBlock(torch, Blocks.TORCH.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    // ---- Helpers ----

    private static void placeSpawner(ServerLevel level, BlockPos pos, RandomSource rng) {
        // The spawner block is set first, so the level creates its block entity before it is read
        // back and configured.
        level.setBlock(pos, Blocks.SPAWNER.defaultBlockState(), Block.UPDATE_ALL);
        var be = level.getBlockEntity(pos);
        if (be instanceof SpawnerBlockEntity spawner) {
            // Each mob type is equally likely, 1 in 4.
            EntityType<? extends Mob> type = switch (rng.nextInt(4)) {
                case 0 -> EntityType.ZOMBIE;
                case 1 -> EntityType.SKELETON;
                case 2 -> EntityType.HUSK;
                default -> EntityType.STRAY;
            };
            spawner.setEntityId(type, rng);
            spawner.setChanged();
            // After the entity id changes, the block entity is marked dirty. A block update with
            // the same state as old and new is then sent so watching clients receive the new
            // spawner data.
            level.sendBlockUpdated(pos, level.getBlockState(pos), level.getBlockState(pos), Block.UPDATE_ALL);
        }
    }

    /**
     * Builds a candidate pool, then scatters it into random slots. The contents depend on
     * alignment, and both harmony and corruption branches can apply at once.
     */
    private static void fillDungeonChest(ChestBlockEntity chest, RandomSource rng, PlayerEchoStats stats) {
        // Pool of candidate items, each dropped into a random slot if that slot is free.
        // Harmony adds emeralds, golden apples and experience bottles;
        // Corruption adds diamonds, echo items and rarer late game loot.
        List<ItemStack> pool = new ArrayList<>();
        pool.add(new ItemStack(Items.IRON_INGOT, 2 + rng.nextInt(4)));
        pool.add(new ItemStack(Items.GOLD_INGOT, 1 + rng.nextInt(3)));
        pool.add(new ItemStack(Items.BOOK, 1 + rng.nextInt(2)));
        pool.add(new ItemStack(Items.ARROW, 8 + rng.nextInt(8)));
        pool.add(new ItemStack(Items.AMETHYST_SHARD, 2 + rng.nextInt(4)));

        // Null stats count as zero harmony and zero corruption, which selects only the baseline
        // extras.
        int harmony = stats != null ? stats.harmony() : 0;
        int corruption = stats != null ? stats.corruption() : 0;

        // Tiers add up: harmony 20 adds the 5 and 20 tiers, and 35 adds all three. The same holds
        // for corruption. ECHO_HEART and NETHERITE_SCRAP can each enter the pool twice when both
        // sides qualify.
        if (harmony >= 5) {
            pool.add(new ItemStack(Items.EMERALD, 3 + rng.nextInt(6)));
            pool.add(new ItemStack(Items.GOLDEN_APPLE, 1 + rng.nextInt(2)));
            pool.add(new ItemStack(Items.EXPERIENCE_BOTTLE, 2 + rng.nextInt(5)));
            if (harmony >= 20) {
                pool.add(new ItemStack(Items.ENCHANTED_GOLDEN_APPLE, 1));
                pool.add(new ItemStack(EchoesoftheWorld.ECHO_HEART.get(), 1));
            }
            if (harmony >= 35) {
                pool.add(new ItemStack(Items.NETHERITE_SCRAP, 1));
            }
        }
        if (corruption >= 5) {
            pool.add(new ItemStack(Items.DIAMOND, 1 + rng.nextInt(2)));
            pool.add(new ItemStack(EchoesoftheWorld.ECHO_SHARD.get(), 3 + rng.nextInt(5)));
            pool.add(new ItemStack(Items.GHAST_TEAR, 1 + rng.nextInt(2)));
            if (corruption >= 20) {
                pool.add(new ItemStack(EchoesoftheWorld.ECHO_HEART.get(), 1));
                pool.add(new ItemStack(EchoesoftheWorld.ECHO_CORE.get(), 1));
            }
            if (corruption >= 35) {
                pool.add(new ItemStack(Items.WITHER_SKELETON_SKULL, 1));
                pool.add(new ItemStack(Items.NETHERITE_SCRAP, 1));
            }
        }
        // Baseline (low alignment): keep a few mid-tier loots so newcomers still get something.
        if (harmony < 5 && corruption < 5) {
            // Extras are added only when both harmony and corruption are below 5.
            pool.add(new ItemStack(Items.EMERALD, 1 + rng.nextInt(4)));
            // Several of these counts can be 0. An empty stack is skipped when the chest is
            // filled, so these items may not appear at all.
            pool.add(new ItemStack(Items.DIAMOND, rng.nextInt(2) == 0 ? 1 : 0));
            pool.add(new ItemStack(Items.GOLDEN_APPLE, rng.nextInt(3)));
            pool.add(new ItemStack(EchoesoftheWorld.ECHO_SHARD.get(), 2 + rng.nextInt(4)));
            pool.add(new ItemStack(EchoesoftheWorld.ECHO_CORE.get(), rng.nextInt(5) == 0 ? 1 : 0));
            pool.add(new ItemStack(Items.ENCHANTED_GOLDEN_APPLE, rng.nextInt(8) == 0 ? 1 : 0));
        }

        for (ItemStack stack : pool) {
            // Zero-count stacks from the baseline rolls are dropped here.
            if (stack.isEmpty()) continue;
            // One random slot per stack. If that slot is already taken, the stack is discarded, so
            // larger pools tend to lose more items to collisions.
            int slot = rng.nextInt(chest.getContainerSize());
            if (chest.getItem(slot).isEmpty()) {
                chest.setItem(slot, stack);
            }
        }
        // The chest is marked dirty once, after all slots are written, so its contents are saved.
        chest.setChanged();
    }

    /**
     * Drops a purely visual lightning bolt at the given position.
     * setVisualOnly(true) means no fire, no terrain damage and no entity damage.
     */
    private static void spawnLightningVisual(ServerLevel level, BlockPos pos) {
        // Creating the entity can return null; then no bolt appears and the build carries on.
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt == null) return;
        // The bolt is centred on the block column at +0.5 in X and Z, at the block's Y.
        bolt.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        bolt.setVisualOnly(true);
        level.addFreshEntity(bolt);
    }
}
