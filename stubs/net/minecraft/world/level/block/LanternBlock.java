// Stand-in for Minecraft's LanternBlock (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** A lantern standing on the block below, or hanging from the block above. */
public class LanternBlock extends Block {
    public static final BooleanProperty HANGING = BooleanProperty.create("hanging");

    LanternBlock(String path) {
        super(path, Kind.SHAPED, 3.5F);
        // Only HANGING here; Minecraft's lantern also has WATERLOGGED.
        addProperty(HANGING, false);
    }
}
