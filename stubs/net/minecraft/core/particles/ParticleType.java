// Stand-in for Minecraft's ParticleType (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    /** Real clients let such particles past their particle cap; the stand-in client has no cap. */
    private final boolean overrideLimiter;
    String name;

    protected ParticleType(boolean overrideLimiter) {
        this.overrideLimiter = overrideLimiter;
    }

    @Override
    public String toString() {
        return name != null ? name : super.toString();
    }
}
