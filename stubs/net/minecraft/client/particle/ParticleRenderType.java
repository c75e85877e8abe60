// Stand-in for Minecraft's ParticleRenderType (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.client.particle;

/** How a particle is drawn. */
public final class ParticleRenderType {
    /**
     * The only render type here; Minecraft has several.
     */
    public static final ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = new ParticleRenderType("PARTICLE_SHEET_TRANSLUCENT");

    private final String name;

    private ParticleRenderType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
