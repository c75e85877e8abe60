// Stand-in for Minecraft's Fluids (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.level.material;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid("minecraft:empty", false) {
    };
    public static final FlowingFluid WATER = new Liquid("minecraft:water", true);
    public static final FlowingFluid FLOWING_WATER = new Liquid("minecraft:flowing_water", false);
    /**
     * No FLOWING_LAVA here, unlike Minecraft's Fluids.
     */
    public static final FlowingFluid LAVA = new Liquid("minecraft:lava", true);

    private Fluids() {
    }

    private static final class Liquid extends FlowingFluid {
        Liquid(String id, boolean source) {
            super(id, source);
        }
    }
}
