// Stand-in for Minecraft's Fluid (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.level.material;

public abstract class Fluid {
    private final String id;
    final boolean source;
    private final FluidState state = new FluidState(this);

    protected Fluid(String id, boolean source) {
        this.id = id;
        this.source = source;
    }

    public FluidState defaultFluidState() {
        return state;
    }

    @Override
    public String toString() {
        return id;
    }
}
