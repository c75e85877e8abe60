// Stand-in for NeoForge's PayloadRegistrar (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PayloadRegistrar {
    private static final Logger LOGGER = LoggerFactory.getLogger("PayloadRegistrar");
    private static final Map<CustomPacketPayload.Type<?>, ToClient<?>> TO_CLIENT = new LinkedHashMap<>();
    /**
     * In this stub the version is only stored and logged, unlike NeoForge, which also compares it
     * with the other side's version when the connection negotiates its payloads.
     */
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        if (TO_CLIENT.containsKey(type)) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
        TO_CLIENT.put(type, new ToClient<>(type, version, codec, handler));
        LOGGER.info("Registered payload {} (play, to client, version {})", type.id(), version);
        return this;
    }

    /** Internal: the registration for a payload type, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> ToClient<T> toClient(CustomPacketPayload.Type<T> type) {
        return (ToClient<T>) TO_CLIENT.get(type);
    }

    public record ToClient<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, String version,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }
}
