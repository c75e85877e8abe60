// Stand-in for Minecraft's MapDecorationTypes (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.Holder;

public final class MapDecorationTypes {
    /**
     * Only two of Minecraft's decoration types exist here.
     */
    public static final Holder<MapDecorationType> RED_X = type("red_x");
    public static final Holder<MapDecorationType> RED_MARKER = type("red_marker");

    private MapDecorationTypes() {
    }

    private static Holder<MapDecorationType> type(String path) {
        return new Holder.Reference<>("minecraft:" + path, new MapDecorationType("minecraft:" + path));
    }
}
