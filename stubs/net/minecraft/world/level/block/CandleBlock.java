// Stand-in for Minecraft's CandleBlock (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class CandleBlock extends Block {
    public static final BooleanProperty LIT = BooleanProperty.create("lit");

    CandleBlock(String path) {
        super(path, Kind.SHAPED, 0.1F);
        // Only LIT here; Minecraft's candle also has CANDLES and WATERLOGGED.
        addProperty(LIT, false);
    }
}
