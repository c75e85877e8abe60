// Stand-in for Minecraft's SpriteSet (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** The sprites of one particle type. */
public interface SpriteSet {
    /** The sprite for that point of the particle's life (first at age 0, last at the lifetime). */
    TextureAtlasSprite get(int age, int lifetime);
}
