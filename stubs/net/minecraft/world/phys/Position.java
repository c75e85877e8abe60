// Stand-in for Minecraft's Position (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.phys;

public interface Position {
    double x();

    double y();

    double z();
}
