/*
 * While MysticalArkClientState reports the effect as active, tints the fog toward purple. On each
 * unpaused client tick it also counts down the shared tick value and spawns aurora particles and
 * an ambient portal sound around the local player. A local counter paces the particle work and
 * resets when the effect is off, and the game time of the last sound paces the sound.
 */
package com.norrenor.echoes.client;

import com.norrenor.echoes.EchoesoftheWorld;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = EchoesoftheWorld.MODID, value = Dist.CLIENT)
public final class MysticalArkSkyHandler {
    private static long lastAmbientSoundTick = 0;
    private static int auroraTimer = 0;

    private MysticalArkSkyHandler() {}

    @SubscribeEvent
    public static void onComputeFogColor(ViewportEvent.ComputeFogColor event) {
        if (!MysticalArkClientState.isActive()) {
            return;
        }

        float intensity = MysticalArkClientState.intensity();
        if (intensity <= 0.0f) {
            return;
        }

        // Purple/magenta shift blended over the normal fog color
        float targetR = 0.32f;
        float targetG = 0.10f;
        float targetB = 0.55f;

        float curR = event.getRed();
        float curG = event.getGreen();
        float curB = event.getBlue();

        // mix is 0.6 while active, so a fog red of 0.8 becomes 0.8 + 0.6 × (0.32 − 0.8) = 0.512.
        float mix = 0.60f * intensity;
        event.setRed(Mth.lerp(mix, curR, targetR));
        event.setGreen(Mth.lerp(mix, curG, targetG));
        event.setBlue(Mth.lerp(mix, curB, targetB));
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (!MysticalArkClientState.isActive()) {
            // Resetting here restarts the orbit angle and the pacing from zero when the effect
            // comes back.
            auroraTimer = 0;
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        LocalPlayer player = mc.player;

        if (level == null || player == null) {
            return;
        }

        // Only add effects during game tick (not while paused)
        if (mc.isPaused()) {
            return;
        }

        // Update tick count
        if (MysticalArkClientState.remainingTicks() > 0) {
            // This call keeps active set to true, so reaching 0 ticks does not end the effect
            // here.
            MysticalArkClientState.update(true, MysticalArkClientState.remainingTicks() - 1);
        }

        auroraTimer++;

        // All effects below run only every 4th tick
        if (auroraTimer % 4 != 0) {
            return;
        }

        double px = player.getX();
        double py = player.getY();
        double pz = player.getZ();

        // Aurora orbiting particles - circling the player
        for (int i = 0; i < 8; i++) {
            // Eight columns 45 degrees apart turn slowly with the timer, at a radius that swings
            // between 20 and 28 blocks. Each column stacks six particles from 8 to 18 blocks above
            // the player, cycling through portal, dragon breath and witch.
            double angle = (2.0 * Math.PI * i / 8.0) + auroraTimer * 0.005;
            double radius = 24.0 + Math.sin(auroraTimer * 0.02 + i) * 4.0;
            double rx = px + Math.cos(angle) * radius;
            double rz = pz + Math.sin(angle) * radius;

            for (int h = 0; h < 6; h++) {
                double y = py + 8.0 + h * 2.0;
                if (h % 3 == 0) {
                    level.addParticle(ParticleTypes.PORTAL, rx, y, rz, 0.0, -0.05, 0.0);
                } else if (h % 3 == 1) {
                    level.addParticle(ParticleTypes.DRAGON_BREATH, rx, y, rz, 0.0, -0.02, 0.0);
                } else {
                    level.addParticle(ParticleTypes.WITCH, rx, y, rz, 0.0, -0.02, 0.0);
                }
            }
        }

        // Extra high-altitude aurora effects
        if (auroraTimer % 12 == 0) {
            for (int i = 0; i < 6; i++) {
                double rx = px + (level.random.nextDouble() - 0.5) * 60.0;
                double rz = pz + (level.random.nextDouble() - 0.5) * 60.0;
                double ry = py + 30.0 + level.random.nextDouble() * 20.0;
                level.addParticle(ParticleTypes.END_ROD, rx, ry, rz, 0.0, -0.01, 0.0);
            }
        }

        // Ambient sound loop - continuous portal ambience
        long gameTime = level.getGameTime();
        // At 20 ticks per second, 600 ticks is 30 seconds. With lastAmbientSoundTick starting at
        // 0, a world whose game time is past 600 plays the sound right away; so does a world
        // whose time is behind the last one's (another world joined).
        if (gameTime - lastAmbientSoundTick > 600 || gameTime < lastAmbientSoundTick) { // Every 30 seconds
            lastAmbientSoundTick = gameTime;
            // Played only on this client at volume 1.5 and pitch 0.6; the final false plays it
            // without a distance delay.
            level.playLocalSound(
                player.getX(),
                player.getY(),
                player.getZ(),
                SoundEvents.PORTAL_AMBIENT,
                SoundSource.AMBIENT,
                1.5f,
                0.6f,
                false
            );
        }
    }
}
