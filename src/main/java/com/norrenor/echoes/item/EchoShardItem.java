/*
 * Plain item with no behaviour beyond the given properties.
 */
package com.norrenor.echoes.item;

import net.minecraft.world.item.Item;

public class EchoShardItem extends Item {
    public EchoShardItem(Properties properties) {
        super(properties);
    }
}
