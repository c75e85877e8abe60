// Stand-in for Minecraft's Item (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/** A kind of item, registered under an id ("minecraft:stick", "echoesoftheworld:echo_shard"). */
public class Item implements ItemLike {
    private static final Map<String, Item> BY_ID = new LinkedHashMap<>();

    private String id = "minecraft:unregistered";
    private final int maxStackSize;
    private final int maxDamage;
    private final boolean fireResistant;
    private final Rarity rarity;
    private final ItemAttributeModifiers attributes;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.fireResistant = properties.fireResistant;
        this.rarity = properties.rarity;
        this.attributes = properties.attributes;
    }

    /** Internal: registers an item under an id (no namespace means minecraft). */
    public static <T extends Item> T register(String id, T item) {
        Item plain = item;
        plain.id = id.contains(":") ? id : "minecraft:" + id;
        BY_ID.put(plain.id, item);
        return item;
    }

    /** Internal: "stick" or "minecraft:stick"; blocks get a plain block item; null if unknown. */
    public static Item byName(String id) {
        String full = id.contains(":") ? id : "minecraft:" + id;
        Items.bootstrap();
        Item known = BY_ID.get(full);
        if (known != null) return known;
        if (full.startsWith("minecraft:") && Blocks.byName(full) != null) {
            return register(full, new Item(new Properties()));
        }
        return null;
    }

    public String id() {
        return id;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    /** After a melee hit with this item; true means the hit wears the item. */
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        return false;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    /** Internal: extra melee damage the item gives its holder. */
    public double attackDamageBonus() {
        return attributes == null ? 0.0 : attributes.attackDamage();
    }

    @Override
    public String toString() {
        return id;
    }

    public static class Properties {
        private int maxStackSize = 64;
        private int maxDamage;
        private boolean fireResistant;
        private Rarity rarity = Rarity.COMMON;
        private ItemAttributeModifiers attributes;

        public Properties stacksTo(int size) {
            this.maxStackSize = size;
            return this;
        }

        public Properties durability(int damage) {
            this.maxDamage = damage;
            this.maxStackSize = 1;
            return this;
        }

        public Properties fireResistant() {
            this.fireResistant = true;
            return this;
        }

        public Properties rarity(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        public Properties attributes(ItemAttributeModifiers attributes) {
            this.attributes = attributes;
            return this;
        }
    }
}
