// Stand-in for Minecraft's TextureAtlasSprite (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.client.renderer.texture;

/** One picture of a particle's sprite set, by its texture name. */
public class TextureAtlasSprite {
    private final String name;

    public TextureAtlasSprite(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
