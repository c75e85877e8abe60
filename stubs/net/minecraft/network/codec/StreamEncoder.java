// Stand-in for Minecraft's StreamEncoder (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
