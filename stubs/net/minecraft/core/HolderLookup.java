// Stand-in for Minecraft's HolderLookup (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.core;

/** Registry access handed to saved data; the stand-in's saved data needs none of it. */
public interface HolderLookup {
    interface Provider {
    }
}
