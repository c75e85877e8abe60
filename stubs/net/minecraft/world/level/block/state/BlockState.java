// Stand-in for Minecraft's BlockState (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/** A block with values for its properties; equal states are one shared object. */
public class BlockState {
    private static final Map<BlockState, BlockState> SHARED = new ConcurrentHashMap<>();

    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Map.copyOf(values);
        SHARED.putIfAbsent(this, this);
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    /**
     * Tag membership is checked against the block's id string here, not through the block's
     * registry holder as in the game.
     */
    public boolean is(TagKey<Block> tag) {
        return tag.contains(block.id());
    }

    public boolean isAir() {
        return block.kind() == Block.Kind.AIR;
    }

    public boolean liquid() {
        return block.kind() == Block.Kind.FLUID;
    }

    public boolean canBeReplaced() {
        return block.kind().replaceable;
    }

    /** Stand-in hook: solid for movement (collision, motion-blocking heightmaps). */
    public boolean blocksMotion() {
        return block.kind().blocksMotion;
    }

    /**
     * The level and position are ignored, and the block's kind alone decides the answer; the game
     * works it out from the block's shape.
     */
    public boolean isSolidRender(BlockGetter level, BlockPos pos) {
        return block.kind().solidRender;
    }

    /**
     * Only the water and lava blocks give a fluid here, and it is always the source state.
     * Waterlogged states and flowing levels, which the game reports, never occur.
     */
    public FluidState getFluidState() {
        if (block == Blocks.WATER) return Fluids.WATER.defaultFluidState();
        if (block == Blocks.LAVA) return Fluids.LAVA.defaultFluidState();
        return Fluids.EMPTY.defaultFluidState();
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("No property " + property + " on " + block);
        return (T) values.get(property);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("No property " + property + " on " + block);
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return SHARED.computeIfAbsent(new BlockState(block, changed), s -> s);
    }

    /** Stand-in hook: this state with the property named {@code name} set from text; null if no such property/value. */
    public BlockState withProperty(String name, String value) {
        for (Property<?> property : values.keySet()) {
            if (property.getName().equals(name)) return with(property, value);
        }
        return null;
    }

    private <T extends Comparable<T>> BlockState with(Property<T> property, String text) {
        Optional<T> value = property.getValue(text);
        return value.map(v -> setValue(property, v)).orElse(null);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() {
        return block.hashCode() * 31 + values.hashCode();
    }

    /** "minecraft:candle[lit=true]", properties sorted by name. */
    @Override
    public String toString() {
        // The game prints the block as "Block{minecraft:candle}" before the brackets. This stub
        // prints the bare id, so text built from it differs from the game's.
        if (values.isEmpty()) return block.id();
        Map<String, Comparable<?>> sorted = new TreeMap<>();
        values.forEach((p, v) -> sorted.put(p.getName(), v));
        StringJoiner text = new StringJoiner(",", block.id() + "[", "]");
        sorted.forEach((name, value) -> text.add(name + "=" + value));
        return text.toString();
    }
}
