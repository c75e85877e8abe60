// Stand-in for Minecraft's FluidState (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.level.material;

public class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public boolean is(Fluid other) {
        return fluid == other;
    }

    public boolean isSource() {
        return fluid.source;
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }
}
