// Stand-in for Minecraft's FlowingFluid (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.level.material;

/** Water or lava, as a source or flowing; the stand-in world does not spread fluids. */
public abstract class FlowingFluid extends Fluid {
    protected FlowingFluid(String id, boolean source) {
        super(id, source);
    }
}
