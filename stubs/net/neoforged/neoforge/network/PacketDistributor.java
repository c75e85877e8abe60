// Stand-in for NeoForge's PacketDistributor (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    /**
     * Encodes each payload with its stream codec into bytes and decodes them again; when the
     * player is the one this client plays, the registered handler gets the decoded copy.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(player, payload);
        for (CustomPacketPayload p : payloads) {
            send(player, p);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void send(ServerPlayer player, T payload) {
        CustomPacketPayload.Type<T> type = (CustomPacketPayload.Type<T>) payload.type();
        PayloadRegistrar.ToClient<T> reg = PayloadRegistrar.toClient(type);
        if (reg == null) {
            throw new UnsupportedOperationException("Payload " + type.id() + " is not registered to be sent to the client");
        }
        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf();
        reg.codec().encode(out, payload);
        RegistryFriendlyByteBuf in = new RegistryFriendlyByteBuf(out.toByteArray());
        T received = reg.codec().decode(in);
        if (in.readableBytes() != 0) {
            throw new IllegalStateException("Payload " + type.id() + " left " + in.readableBytes() + " bytes unread");
        }
        Minecraft mc = Minecraft.getInstance();
        // Only the player this client plays gets the payload here; NeoForge sends it to any
        // player's client over the network.
        if (mc != null && mc.isPlayedBy(player)) {
            reg.handler().handle(received, mc::queueWork);
        }
    }
}
