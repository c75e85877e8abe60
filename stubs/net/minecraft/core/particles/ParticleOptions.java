// Stand-in for Minecraft's ParticleOptions (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.core.particles;

/** What a particle is; the client picks the provider by getType(). */
public interface ParticleOptions {
    ParticleType<?> getType();
}
