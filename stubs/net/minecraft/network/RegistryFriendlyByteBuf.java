// Stand-in for Minecraft's RegistryFriendlyByteBuf (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.network;

/** The play-phase buffer; registries are not needed by this stand-in's payloads. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    /**
     * Unlike Minecraft's, this takes no registry access and offers no registryAccess().
     */
    public RegistryFriendlyByteBuf() {}

    /** Internal: a buffer to read the given bytes from. */
    public RegistryFriendlyByteBuf(byte[] data) {
        super(data);
    }
}
