/*
 * Plain item with no behaviour of its own, given epic rarity and fire resistance on top of its
 * properties.
 */
package com.norrenor.echoes.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class EchoHeartItem extends Item {
    public EchoHeartItem(Properties properties) {
        super(properties.rarity(Rarity.EPIC).fireResistant());
    }
}
