/*
 * Defines a server-to-client packet carrying the change in corruption and in harmony, which the
 * client pushes into EchoesHudState for display. Both values are sent as full ints in a fixed
 * order.
 */
package com.norrenor.echoes.network;

import com.norrenor.echoes.client.EchoesHudState;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The two components are deltas that the client HUD receives, not running totals; either may be
 * zero or negative.
 */
public record EchoAlignmentChangePayload(int corruptionDelta, int harmonyDelta) implements CustomPacketPayload {

    public static final Type<EchoAlignmentChangePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("echoesoftheworld", "alignment_change"));

    /**
     * Corruption is written and read first; swapping either side alone would exchange the two
     * values on arrival.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EchoAlignmentChangePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeInt(p.corruptionDelta);
                        buf.writeInt(p.harmonyDelta);
                    },
                    buf -> new EchoAlignmentChangePayload(buf.readInt(), buf.readInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnClient(EchoAlignmentChangePayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> EchoesHudState.push(payload.corruptionDelta, payload.harmonyDelta));
    }
}
