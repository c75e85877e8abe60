// Stand-in for Minecraft's MapItem (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/** A filled map: its stack carries a map id whose data the level keeps. */
public class MapItem extends Item {
    public MapItem(Properties properties) {
        super(properties);
    }

    /** A new filled map centred near (x, z) at this scale, with fresh saved data under a free id. */
    public static ItemStack create(Level level, int x, int z, byte scale, boolean trackingPosition, boolean unlimitedTracking) {
        ItemStack stack = new ItemStack(Items.FILLED_MAP);
        if (level instanceof ServerLevel server) {
            MapId id = server.getFreeMapId();
            server.setMapData(id, MapItemSavedData.createFresh(x, z, scale, trackingPosition, unlimitedTracking, level.dimension()));
            stack.set(DataComponents.MAP_ID, id);
        }
        return stack;
    }
}
