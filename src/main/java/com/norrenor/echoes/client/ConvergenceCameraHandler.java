/*
 * Turns the timers in ConvergenceClientState into camera motion. The post client tick counts both
 * timers down and advances the HUD toasts. The camera-angle event adds a shake wobble and a fading
 * earthquake offset to yaw, pitch and roll, and both effects stack when active together.
 */
package com.norrenor.echoes.client;

import com.norrenor.echoes.ConvergenceClientState;
import com.norrenor.echoes.EchoesoftheWorld;

import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = EchoesoftheWorld.MODID, value = Dist.CLIENT)
public final class ConvergenceCameraHandler {
    private ConvergenceCameraHandler() {}

    @SubscribeEvent
    public static void onClientTickPost(ClientTickEvent.Post event) {
        if (ConvergenceClientState.shakeTicksRemaining > 0) {
            ConvergenceClientState.shakeTicksRemaining--;
        }

        if (ConvergenceClientState.earthquakeTicksRemaining > 0) {
            ConvergenceClientState.earthquakeTicksRemaining--;
            // Clearing the intensity and the initial duration when the quake ends lets the next
            // beginEarthquake start from zero instead of keeping the old peak.
            if (ConvergenceClientState.earthquakeTicksRemaining == 0) {
                ConvergenceClientState.earthquakeIntensity = 0;
                ConvergenceClientState.earthquakeInitialDuration = 0;
            }
        }

        // Advance the HUD toasts.
        EchoesHudState.tick();
    }

    @SubscribeEvent
    public static void onCamera(ViewportEvent.ComputeCameraAngles event) {
        int t = ConvergenceClientState.shakeTicksRemaining;
        if (t > 0) {
            // Strength scales with the ticks left, 0.35 degrees at 22 ticks. Pitch flips sign each
            // tick to make a jitter, and roll replaces the incoming roll instead of adding to it.
            float s = 0.35F * (t / 22.0F);
            float wobble = (float) (Math.sin(event.getCamera().getPosition().x * 0.1 + t * 0.3) * s);
            event.setYaw(event.getYaw() + wobble);
            event.setPitch(Mth.clamp(event.getPitch() + ((t % 2 == 0) ? s * 0.4F : -s * 0.4F), -90.0F, 90.0F));
            event.setRoll((float) (Math.sin(t * 0.9) * s * 0.6F));
        }

        int q = ConvergenceClientState.earthquakeTicksRemaining;
        int qi = ConvergenceClientState.earthquakeIntensity;
        int qd = ConvergenceClientState.earthquakeInitialDuration;
        if (q <= 0 || qi <= 0 || qd <= 0) {
            return;
        }

        // Amplitude fades linearly from start to end: intensity 2 with 20 of 40 ticks left gives
        // 0.45 × 0.5 = 0.225 degrees before the per-axis factors.
        float decay = (float) q / qd;
        float baseAmp = qi == 1 ? 0.20F : (qi == 2 ? 0.45F : 0.85F);
        float amp = baseAmp * decay;

        float yaw = (float) (Math.sin(q * 1.7) * amp * 1.4F + Math.cos(q * 0.83) * amp * 0.6F);
        float pitch = (float) (Math.sin(q * 2.3 + 1.1) * amp * 1.0F);
        float roll = (float) (Math.sin(q * 1.1) * amp * 1.8F);

        event.setYaw(event.getYaw() + yaw);
        event.setPitch(Mth.clamp(event.getPitch() + pitch, -90.0F, 90.0F));
        event.setRoll(event.getRoll() + roll);
    }
}
