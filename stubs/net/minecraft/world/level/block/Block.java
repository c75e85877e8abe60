// Stand-in for Minecraft's Block (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** A block kind: its id, shape kind, destroy time (-1 unbreakable) and state properties with defaults. */
public class Block implements ItemLike {
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;
    public static final int UPDATE_KNOWN_SHAPE = 16;

    /** Stand-in hook: how a block fills its space. */
    public enum Kind {
        AIR(false, false, true),
        FLUID(false, false, true),
        PLANT(false, false, false),
        REPLACEABLE_PLANT(false, false, true),
        CUBE(true, true, false),
        SHAPED(true, false, false);

        public final boolean blocksMotion;
        public final boolean solidRender;
        public final boolean replaceable;

        Kind(boolean blocksMotion, boolean solidRender, boolean replaceable) {
            this.blocksMotion = blocksMotion;
            this.solidRender = solidRender;
            this.replaceable = replaceable;
        }
    }

    private final String id;
    private final Kind kind;
    private final float destroyTime;
    private final Map<Property<?>, Comparable<?>> defaults = new LinkedHashMap<>();
    private BlockState defaultState;

    /**
     * Minecraft builds a Block from a Properties object, but this stub takes the id path, kind and
     * destroy time directly and prefixes the path with "minecraft:".
     */
    Block(String path, Kind kind, float destroyTime) {
        this.id = "minecraft:" + path;
        this.kind = kind;
        this.destroyTime = destroyTime;
    }

    <T extends Comparable<T>> void addProperty(Property<T> property, T defaultValue) {
        defaults.put(property, defaultValue);
    }

    public BlockState defaultBlockState() {
        if (defaultState == null) defaultState = new BlockState(this, defaults);
        return defaultState;
    }

    public float defaultDestroyTime() {
        return destroyTime;
    }

    /** Stand-in hook: "minecraft:stone". */
    public String id() {
        return id;
    }

    /** Stand-in hook. */
    public Kind kind() {
        return kind;
    }

    @Override
    public Item asItem() {
        return Item.byName(id);
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
