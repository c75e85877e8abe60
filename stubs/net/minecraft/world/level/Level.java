// Stand-in for Minecraft's Level (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

/**
 * A dimension: flat terrain (bedrock -64, stone to 59, dirt 60-62, grass block 63) with the changed blocks kept
 * over it, block entities, entities, time and weather state.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 320;
    private static int nextEntityId = 1;

    public final RandomSource random = new JavaRandom();
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected boolean thundering;
    /** Blocks that differ from the generated terrain, by BlockPos.asLong(). */
    private final Map<Long, BlockState> changedBlocks = new HashMap<>();
    /** Highest y ever changed per column, so heights need not scan from the build limit. */
    private final Map<Long, Integer> columnTops = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private Holder<Biome> biome;
    private DamageSources damageSources;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(path));
    }

    protected static int nextEntityId() {
        return nextEntityId++;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public boolean isThundering() {
        return raining && thundering;
    }

    /** Internal: "clear", "rain" or "thunder". */
    public String weather() {
        return !raining ? "clear" : thundering ? "thunder" : "rain";
    }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(this);
        return damageSources;
    }

    /** The one biome of the world. */
    protected String biomeId() {
        return "minecraft:plains";
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        if (biome == null) biome = new Holder.Reference<>(biomeId(), new Biome());
        return biome;
    }

    // ---- Blocks ----

    public int getMinBuildHeight() {
        return MIN_Y;
    }

    public int getMaxBuildHeight() {
        return MAX_Y;
    }

    /** Every column is generated on demand, so all of the world inside the border can be read. */
    public boolean isLoaded(BlockPos pos) {
        // The height is not checked here; Minecraft's isLoaded is false above or below the build
        // height.
        return Math.abs(pos.getX()) < 30_000_000 && Math.abs(pos.getZ()) < 30_000_000;
    }

    private static BlockState generated(int y) {
        Block block = y < MIN_Y || y > 63 ? Blocks.AIR
                : y == MIN_Y ? Blocks.BEDROCK
                : y <= 59 ? Blocks.STONE
                : y <= 62 ? Blocks.DIRT
                : Blocks.GRASS_BLOCK;
        return block.defaultBlockState();
    }

    private static long column(int x, int z) {
        return (long) x << 32 | (z & 0xFFFFFFFFL);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        int y = pos.getY();
        // Out of height this gives plain air; Minecraft gives void air there.
        if (y < MIN_Y || y >= MAX_Y) return Blocks.AIR.defaultBlockState();
        BlockState changed = changedBlocks.get(pos.asLong());
        return changed != null ? changed : generated(y);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos.asLong());
    }

    /** Sets a block; false if outside the build height or already that state. Flags change nothing here. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        int y = pos.getY();
        if (y < MIN_Y || y >= MAX_Y) return false;
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        long key = pos.asLong();
        if (state == generated(y)) changedBlocks.remove(key);
        else changedBlocks.put(key, state);
        columnTops.merge(column(pos.getX(), pos.getZ()), y, Math::max);
        if (old.getBlock() != state.getBlock()) {
            blockEntities.remove(key);
            BlockPos at = pos.immutable();
            if (state.is(Blocks.CHEST)) blockEntities.put(key, new ChestBlockEntity(at));
            if (state.is(Blocks.SPAWNER)) blockEntities.put(key, new SpawnerBlockEntity(at));
        }
        return true;
    }

    /** Breaks a block into air, dropping it as an item entity if asked. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        // Drops the block's own item, where Minecraft drops by the block's loot table.
        if (dropBlock && !clientSide && !state.liquid() && state.getBlock().asItem() != null) {
            ItemStack stack = new ItemStack(state.getBlock());
            if (!stack.isEmpty()) addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
        }
        // Always air here; Minecraft leaves the block's fluid, such as water, in place.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Clients read the same world in this single process, so there is nothing to resend. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** The y just above the highest block of the column matching the heightmap type. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = Math.max(63, columnTops.getOrDefault(column(x, z), MIN_Y));
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = Math.min(top, MAX_Y - 1); y >= MIN_Y; y--) {
            if (type.isOpaque().test(getBlockState(pos.set(x, y, z)))) return y + 1;
        }
        return MIN_Y;
    }

    // ---- Entities ----

    public boolean addFreshEntity(Entity entity) {
        // Always true with no EntityJoinLevelEvent; in NeoForge a cancelled join keeps the entity
        // out and gives false.
        entity.setId(nextEntityId());
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
        return true;
    }

    /** Stand-in hook: takes the entity out of the level and posts EntityLeaveLevelEvent. */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity.getId(), entity)) NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    /** Stand-in hook: a copy of the entities in this level. */
    public List<Entity> allEntities() {
        return new ArrayList<>(entities.values());
    }

    /** Stand-in hook. */
    public Entity entityById(int id) {
        return entities.get(id);
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        return getEntitiesOfClass(Entity.class, box, e -> e != except && predicate.test(e));
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (type.isInstance(e) && !e.isRemoved() && box.intersects(e.getBoundingBox()) && predicate.test(type.cast(e))) {
                found.add(type.cast(e));
            }
        }
        return found;
    }

    /** True when no block that stops movement overlaps the entity's box. */
    public boolean noCollision(Entity entity) {
        AABB box = entity.getBoundingBox();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    // Every motion-blocking block fills its whole cell here; Minecraft tests real
                    // collision shapes and also entities that can be collided with.
                    if (getBlockState(pos.set(x, y, z)).blocksMotion()) return false;
                }
            }
        }
        return true;
    }

    // ---- Sounds and particles ----

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    /** Reaches the players in range (16 blocks, more when louder) but the excepted one. */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        double range = volume > 1.0F ? 16.0 * volume : 16.0;
        for (Entity e : entities.values()) {
            if (e instanceof Player p && p != except && p.distanceToSqr(x, y, z) < range * range) p.hear(sound.toString());
        }
    }

    /** A sound only this client hears. */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        if (clientSide) Minecraft.getInstance().hearLocally(sound.toString());
    }

    /** On a client level the particle goes to the particle engine; a server level shows nothing by itself. */
    public void addParticle(ParticleOptions type, double x, double y, double z, double dx, double dy, double dz) {
        if (clientSide) Minecraft.getInstance().particleEngine.receive(type, x, y, z, dx, dy, dz);
    }

    private static final class JavaRandom implements RandomSource {
        private final Random random = new Random();

        @Override
        public boolean nextBoolean() {
            return random.nextBoolean();
        }

        @Override
        public double nextDouble() {
            return random.nextDouble();
        }

        @Override
        public float nextFloat() {
            return random.nextFloat();
        }

        @Override
        public double nextGaussian() {
            return random.nextGaussian();
        }

        @Override
        public int nextInt(int bound) {
            return random.nextInt(bound);
        }
    }
}
