// Stand-in for Minecraft's Blocks (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block.Kind;

/** The blocks the mod and a player use, with vanilla-like destroy times. */
public final class Blocks {
    /**
     * Stands in for the game's block registry; blocks are looked up by their full id, such as
     * "minecraft:stone".
     */
    private static final Map<String, Block> BY_ID = new HashMap<>();

    public static final Block AIR = register(new Block("air", Kind.AIR, 0F));
    public static final Block STONE = register(new Block("stone", Kind.CUBE, 1.5F));
    public static final Block GRASS_BLOCK = register(new Block("grass_block", Kind.CUBE, 0.6F));
    public static final Block DIRT = register(new Block("dirt", Kind.CUBE, 0.5F));
    public static final Block BEDROCK = register(new Block("bedrock", Kind.CUBE, -1F));
    public static final Block WATER = register(new Block("water", Kind.FLUID, 100F));
    public static final Block LAVA = register(new Block("lava", Kind.FLUID, 100F));
    public static final Block BASALT = register(new Block("basalt", Kind.CUBE, 1.25F));
    public static final Block SMOOTH_BASALT = register(new Block("smooth_basalt", Kind.CUBE, 1.25F));
    public static final Block BLACKSTONE = register(new Block("blackstone", Kind.CUBE, 1.5F));
    public static final Block POLISHED_BLACKSTONE = register(new Block("polished_blackstone", Kind.CUBE, 2F));
    public static final Block NETHERRACK = register(new Block("netherrack", Kind.CUBE, 0.4F));
    public static final Block MAGMA_BLOCK = register(new Block("magma_block", Kind.CUBE, 0.5F));
    public static final Block OBSIDIAN = register(new Block("obsidian", Kind.CUBE, 50F));
    public static final Block SOUL_SOIL = register(new Block("soul_soil", Kind.CUBE, 0.5F));
    public static final Block COBBLESTONE = register(new Block("cobblestone", Kind.CUBE, 2F));
    public static final Block MOSSY_COBBLESTONE = register(new Block("mossy_cobblestone", Kind.CUBE, 2F));
    public static final Block STONE_BRICKS = register(new Block("stone_bricks", Kind.CUBE, 1.5F));
    public static final Block MOSSY_STONE_BRICKS = register(new Block("mossy_stone_bricks", Kind.CUBE, 1.5F));
    public static final Block CRACKED_STONE_BRICKS = register(new Block("cracked_stone_bricks", Kind.CUBE, 1.5F));
    public static final Block POLISHED_DIORITE = register(new Block("polished_diorite", Kind.CUBE, 1.5F));
    public static final Block OAK_PLANKS = register(new Block("oak_planks", Kind.CUBE, 2F));
    public static final Block GOLD_BLOCK = register(new Block("gold_block", Kind.CUBE, 3F));
    public static final Block GLOWSTONE = register(new Block("glowstone", Kind.CUBE, 0.3F));
    public static final Block SEA_LANTERN = register(new Block("sea_lantern", Kind.CUBE, 0.3F));
    public static final Block HAY_BLOCK = register(new Block("hay_block", Kind.CUBE, 0.5F));
    public static final Block ICE = register(new Block("ice", Kind.SHAPED, 0.5F));
    public static final Block FROSTED_ICE = register(new Block("frosted_ice", Kind.SHAPED, 0.5F));
    public static final Block OAK_FENCE = register(new Block("oak_fence", Kind.SHAPED, 2F));
    public static final Block CYAN_CARPET = register(new Block("cyan_carpet", Kind.SHAPED, 0.1F));
    public static final Block CHEST = register(new Block("chest", Kind.SHAPED, 2.5F));
    public static final Block SPAWNER = register(new Block("spawner", Kind.SHAPED, 5F));
    public static final Block SOUL_LANTERN = register(new LanternBlock("soul_lantern"));

    public static final Block COBWEB = register(new Block("cobweb", Kind.PLANT, 4F));
    public static final Block TORCH = register(new Block("torch", Kind.PLANT, 0F));
    public static final Block WITHER_ROSE = register(new Block("wither_rose", Kind.PLANT, 0F));
    public static final Block SOUL_FIRE = register(new Block("soul_fire", Kind.REPLACEABLE_PLANT, 0F));
    public static final Block CANDLE = register(new CandleBlock("candle"));

    static {
        // These blocks can be reached only through byName, while the game's Blocks class has a
        // public field for each of them.
        register(new Block("oak_log", Kind.CUBE, 2F));
        register(new Block("oak_leaves", Kind.SHAPED, 0.2F));
        register(new Block("sand", Kind.CUBE, 0.5F));
        register(new Block("gravel", Kind.CUBE, 0.6F));
        register(new Block("glass", Kind.SHAPED, 0.3F));
        register(new Block("wheat", Kind.PLANT, 0F));
        register(new Block("carrots", Kind.PLANT, 0F));
        register(new Block("potatoes", Kind.PLANT, 0F));
        register(new Block("beetroots", Kind.PLANT, 0F));
        register(new Block("poppy", Kind.PLANT, 0F));
        register(new Block("dandelion", Kind.PLANT, 0F));
        register(new Block("short_grass", Kind.REPLACEABLE_PLANT, 0F));
        register(new Block("fire", Kind.REPLACEABLE_PLANT, 0F));
    }

    private Blocks() {
    }

    /** Stand-in hook: "candle" or "minecraft:candle"; null if unknown. */
    public static Block byName(String id) {
        // An unknown id gives null here, while the game's block registry falls back to air for an
        // id it does not know.
        return BY_ID.get(ResourceLocation.parse(id).toString());
    }

    private static Block register(Block block) {
        BY_ID.put(block.id(), block);
        return block;
    }
}
