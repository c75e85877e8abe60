// Stand-in for Minecraft's MapItemSavedData (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.level.saveddata.maps;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.saveddata.SavedData;

/** A filled map: centre, scale (a map spans 128 << scale blocks), dimension and its named markers. */
public class MapItemSavedData extends SavedData {
    public final int centerX;
    public final int centerZ;
    public final byte scale;
    public final ResourceKey<Level> dimension;
    private final Map<String, Decoration> decorations = new LinkedHashMap<>();

    /** A marker: type, map coordinates (-128..127, centre 0) and rotation in 1/16 turns. */
    public record Decoration(Holder<MapDecorationType> type, byte x, byte y, byte rot, Component name) {
    }

    private MapItemSavedData(int centerX, int centerZ, byte scale, ResourceKey<Level> dimension) {
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.scale = scale;
        this.dimension = dimension;
    }

    /** A new map whose centre is snapped to the map grid of its scale, as maps are. */
    public static MapItemSavedData createFresh(double x, double z, byte scale, boolean trackingPosition,
                                               boolean unlimitedTracking, ResourceKey<Level> dimension) {
        int span = 128 << scale;
        int cx = (int) Math.floor((x + 64) / span) * span + span / 2 - 64;
        int cz = (int) Math.floor((z + 64) / span) * span + span / 2 - 64;
        return new MapItemSavedData(cx, cz, scale, dimension);
    }

    public static MapItemSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("dimension")));
        return new MapItemSavedData(tag.getInt("xCenter"), tag.getInt("zCenter"), (byte) tag.getInt("scale"), dimension);
    }

    public void addDecoration(Holder<MapDecorationType> type, LevelAccessor level, String id, double x, double z,
                              double rotation, Component name) {
        // The level argument is ignored, so markers on Nether maps keep their given rotation
        // instead of the spin the game gives them there.
        int blocksPerPixel = 1 << scale;
        float mapX = (float) (x - centerX) / blocksPerPixel;
        float mapZ = (float) (z - centerZ) / blocksPerPixel;
        if (Math.abs(mapX) > 63 || Math.abs(mapZ) > 63) { // off the map: such a marker is not shown
            if (decorations.remove(id) != null) setDirty();
            return;
        }
        byte px = (byte) Math.max(-128, Math.min(127, (int) (mapX * 2.0F + 0.5F)));
        byte pz = (byte) Math.max(-128, Math.min(127, (int) (mapZ * 2.0F + 0.5F)));
        byte rot = (byte) Math.floorMod(Math.round(rotation * 16 / 360), 16);
        decorations.put(id, new Decoration(type, px, pz, rot, name));
        setDirty();
    }

    public Collection<Decoration> getDecorations() {
        return decorations.values();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Only dimension, centre and scale are written, and load reads them back. The game also
        // saves the tracking flags, the lock and the map's pixel colours.
        tag.putString("dimension", dimension.location().toString());
        tag.putInt("xCenter", centerX);
        tag.putInt("zCenter", centerZ);
        tag.putInt("scale", scale);
        return tag;
    }
}
