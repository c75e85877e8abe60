/*
 * Defines a server-to-client packet that carries whether the Mystical Ark is active and how many
 * ticks remain. The client copies both into MysticalArkClientState on its main thread.
 */
package com.norrenor.echoes.network;

import com.norrenor.echoes.client.MysticalArkClientState;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Syncs Mystical Ark state to the client: whether it is active and the remaining ticks. */
public record MysticalArkPayload(boolean active, int remainingTicks) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<MysticalArkPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("echoesoftheworld", "mystical_ark"));

    /**
     * The boolean is encoded before the int, and decoding reads them in that same order; the
     * remaining ticks travel as a full 32-bit int.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MysticalArkPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeBoolean(p.active);
                buf.writeInt(p.remainingTicks);
            },
            buf -> new MysticalArkPayload(buf.readBoolean(), buf.readInt()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnClient(MysticalArkPayload payload, IPayloadContext ctx) {
        // The update is queued rather than run directly, so the client state changes only on the
        // client main thread.
        ctx.enqueueWork(() -> MysticalArkClientState.update(payload.active, payload.remainingTicks));
    }
}
