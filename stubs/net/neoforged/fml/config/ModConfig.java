// Stand-in for NeoForge's config types (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {
    }

    /**
     * Only COMMON here, unlike NeoForge, which also has CLIENT and SERVER.
     */
    public enum Type {
        COMMON
    }
}
