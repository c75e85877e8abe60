// Stand-in for Minecraft's LayeredDraw (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.resources.ResourceLocation;

/** The GUI layers in drawing order, bottom first. */
public class LayeredDraw {
    private final List<Named> layers = new ArrayList<>();

    /** Internal: adds a layer on top. */
    public LayeredDraw add(ResourceLocation id, Layer layer) {
        layers.add(new Named(id, layer));
        return this;
    }

    /** Internal: adds a layer just above another one (on top when that one is unknown). */
    public void addAbove(ResourceLocation other, ResourceLocation id, Layer layer) {
        for (Named n : layers) {
            if (n.id().toString().equals(id.toString())) {
                throw new IllegalStateException("GUI layer " + id + " is already registered");
            }
        }
        int at = layers.size();
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).id().toString().equals(other.toString())) {
                at = i + 1;
            }
        }
        layers.add(at, new Named(id, layer));
    }

    /** Internal: the layer ids, bottom first. */
    public List<String> ids() {
        return layers.stream().map(n -> n.id().toString()).toList();
    }

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        for (Named n : layers) {
            graphics.setLayer(n.id().toString());
            n.layer().render(graphics, deltaTracker);
        }
        graphics.setLayer("");
    }

    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }

    private record Named(ResourceLocation id, Layer layer) {
    }
}
