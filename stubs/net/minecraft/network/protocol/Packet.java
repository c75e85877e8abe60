// Stand-in for Minecraft's Packet (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.network.protocol;

/** A message from server to client; ServerGamePacketListenerImpl.send applies it in this single process. */
public interface Packet<T> {
}
