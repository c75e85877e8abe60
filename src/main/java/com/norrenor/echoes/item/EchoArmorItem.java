/*
 * Armor piece built on the echo armor material; for any slot type, the given properties are made
 * fire resistant and rare.
 */
package com.norrenor.echoes.item;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class EchoArmorItem extends ArmorItem {
    public EchoArmorItem(ArmorItem.Type type, Properties properties) {
        super(
                EchoArmorMaterial.get(),
                type,
                properties.fireResistant().rarity(Rarity.RARE)
        );
    }
}
