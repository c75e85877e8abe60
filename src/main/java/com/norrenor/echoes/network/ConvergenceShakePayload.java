/*
 * Defines a field-less server-to-client packet that asks the client to start a screen shake. The
 * codec writes nothing and always decodes to the shared INSTANCE, so the packet's type alone
 * carries the signal.
 */
package com.norrenor.echoes.network;

import com.norrenor.echoes.ConvergenceClientState;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Triggers a short client-side screen shake. */
public record ConvergenceShakePayload() implements CustomPacketPayload {

    public static final Type<ConvergenceShakePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("echoesoftheworld", "convergence_shake"));

    public static final ConvergenceShakePayload INSTANCE = new ConvergenceShakePayload();

    public static final StreamCodec<RegistryFriendlyByteBuf, ConvergenceShakePayload> STREAM_CODEC =
            StreamCodec.of((b, p) -> {}, b -> INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnClient(ConvergenceShakePayload payload, IPayloadContext ctx) {
        // enqueueWork defers the call to the client's main thread instead of running it on the
        // network thread that delivers the packet.
        ctx.enqueueWork(() -> ConvergenceClientState.beginShake(22));
    }
}
