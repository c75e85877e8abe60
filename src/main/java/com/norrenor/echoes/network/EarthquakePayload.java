/*
 * Defines a server-to-client packet that carries an earthquake intensity and a duration in ticks.
 * The client applies them through ConvergenceClientState on its main thread.
 */
package com.norrenor.echoes.network;

import com.norrenor.echoes.ConvergenceClientState;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Starts a client-side earthquake effect with the given intensity and duration. */
public record EarthquakePayload(byte intensity, short durationTicks) implements CustomPacketPayload {

    public static final Type<EarthquakePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("echoesoftheworld", "earthquake"));

    /**
     * The write order must match the read order, byte then short; a sender must fit intensity into
     * -128..127 and the duration into at most 32767 ticks.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EarthquakePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        buf.writeByte(payload.intensity);
                        buf.writeShort(payload.durationTicks);
                    },
                    buf -> new EarthquakePayload(buf.readByte(), buf.readShort()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnClient(EarthquakePayload payload, IPayloadContext ctx) {
        // Runs on the client main thread, because the handler is invoked off-thread and client
        // state must not change there.
        ctx.enqueueWork(() -> ConvergenceClientState.beginEarthquake(payload.intensity, payload.durationTicks));
    }
}
