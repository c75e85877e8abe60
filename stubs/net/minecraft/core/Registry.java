// Stand-in for Minecraft's Registry (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.core;

/** Only names registries in keys here; the entries live with the host's DeferredRegister. */
public interface Registry<T> {
}
