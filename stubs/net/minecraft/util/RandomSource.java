// Stand-in for Minecraft's RandomSource (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.util;

public interface RandomSource {
    boolean nextBoolean();

    double nextDouble();

    float nextFloat();

    double nextGaussian();

    int nextInt(int bound);
}
