/*
 * Registers every custom packet of the mod on the mod event bus when NeoForge collects payload
 * handlers. Each registration pairs a payload's TYPE and STREAM_CODEC with its static client
 * handler, and all four are declared play-phase and server-to-client only.
 */
package com.norrenor.echoes.network;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "echoesoftheworld", bus = EventBusSubscriber.Bus.MOD)
public final class EchoesPayloads {

    private EchoesPayloads() {}

    @SubscribeEvent
    public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // The registrar is created with network version "1", which is shared by every payload
        // registered through it.
        PayloadRegistrar registrar = event.registrar("1");

        registrar.playToClient(
                ConvergenceShakePayload.TYPE,
                ConvergenceShakePayload.STREAM_CODEC,
                (payload, ctx) -> ConvergenceShakePayload.handleOnClient(payload, ctx));

        registrar.playToClient(
                EchoAlignmentChangePayload.TYPE,
                EchoAlignmentChangePayload.STREAM_CODEC,
                (payload, ctx) -> EchoAlignmentChangePayload.handleOnClient(payload, ctx));

        registrar.playToClient(
                EarthquakePayload.TYPE,
                EarthquakePayload.STREAM_CODEC,
                (payload, ctx) -> EarthquakePayload.handleOnClient(payload, ctx));

        registrar.playToClient(
                MysticalArkPayload.TYPE,
                MysticalArkPayload.STREAM_CODEC,
                (payload, ctx) -> MysticalArkPayload.handleOnClient(payload, ctx));
    }
}
