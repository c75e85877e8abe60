// Stand-in for Minecraft's ArmorItem (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.item;

import net.minecraft.core.Holder;

/** A piece of armor of a material; worn, it adds its defense and toughness against damage. */
public class ArmorItem extends Item {
    private final Holder<ArmorMaterial> material;
    private final Type type;

    public ArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(properties);
        this.material = material;
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public int getDefense() {
        return material.value().defense().getOrDefault(type, 0);
    }

    public float getToughness() {
        return material.value().toughness();
    }

    public enum Type {
        HELMET(11, 3),
        CHESTPLATE(16, 2),
        LEGGINGS(15, 1),
        BOOTS(13, 0),
        BODY(16, -1);

        private final int durability;
        private final int slot;

        Type(int durability, int slot) {
            this.durability = durability;
            this.slot = slot;
        }

        public int getDurability(int factor) {
            return durability * factor;
        }

        /** Internal: armor slot 0 feet .. 3 head; -1 for animal body armor. */
        public int armorSlot() {
            return slot;
        }
    }
}
