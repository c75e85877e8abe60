/*
 * Draws the HUD toasts held by EchoesHudState as a GUI layer above the hotbar. Each frame it
 * copies the toast list, then for each toast works out a fade from its tick counts plus the
 * partial tick. Rows stack 11 pixels apart starting at y 28 and drift upward as the toasts age,
 * and each shows centered, shadowed text on a translucent black panel.
 */
package com.norrenor.echoes.client;

import com.norrenor.echoes.EchoesoftheWorld;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Registered on the mod bus because RegisterGuiLayersEvent is fired there.
 */
@EventBusSubscriber(modid = EchoesoftheWorld.MODID, value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class EchoesHudOverlay {
    public static final ResourceLocation LAYER_ID =
            ResourceLocation.fromNamespaceAndPath(EchoesoftheWorld.MODID, "alignment_overlay");

    private EchoesHudOverlay() {}

    @SubscribeEvent
    public static void onRegisterLayers(RegisterGuiLayersEvent event) {
        // Draw the toasts above the hotbar.
        event.registerAbove(VanillaGuiLayers.HOTBAR, LAYER_ID, EchoesHudOverlay::render);
    }

    private static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui) {
            return;
        }
        if (mc.player == null) {
            return;
        }

        List<EchoesHudState.Toast> toasts = EchoesHudState.snapshot();
        if (toasts.isEmpty()) {
            return;
        }

        int centerX = graphics.guiWidth() / 2;
        int baseY = 28;

        float partial = deltaTracker.getGameTimeDeltaPartialTick(false);
        int i = 0;

        for (EchoesHudState.Toast t : toasts) {
            float lifeFrac = (t.remainingTicks - partial) / t.totalTicks;
            // A toast fades in over its first 4 ticks and out over its last 12; with 60 total
            // ticks, 6 remaining and partial 0, fadeOut is 0.5, which gives an alpha of 128.
            float fadeIn = Math.min(1.0F, ((t.totalTicks - t.remainingTicks) + partial) / 4.0F);
            float fadeOut = Math.min(1.0F, (t.remainingTicks - partial) / 12.0F);
            float alphaF = Math.max(0.0F, Math.min(fadeIn, fadeOut));

            int alpha = Math.round(alphaF * 255.0F);
            // Nearly invisible toasts are not drawn but still keep their row, so the rows below
            // them do not jump as one fades.
            if (alpha <= 8) {
                i++;
                continue;
            }

            int rgba = (alpha & 0xFF) << 24 | (t.colorRgb & 0xFFFFFF);
            // A toast rises 1 pixel for every 6 elapsed ticks, so after 30 ticks it sits 5 pixels
            // above its row.
            int rise = (int) Math.round((t.totalTicks - t.remainingTicks) / 6.0);
            int y = baseY + i * 11 - rise;

            int width = mc.font.width(t.text);
            int x = centerX - width / 2;

            // translucent background panel behind the text
            int bgAlpha = Math.round(alphaF * 110.0F) & 0xFF;
            int bg = (bgAlpha << 24) | (0 & 0xFFFFFF);
            graphics.fill(x - 4, y - 2, x + width + 4, y + 9, bg);

            graphics.drawString(mc.font, t.text, x, y, rgba, true);

            if (lifeFrac < 0.0F) {
                lifeFrac = 0.0F;
            }

            i++;
        }

    }
}
