// Stand-in for Minecraft's Items (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/** The vanilla items the mod names, plus a few more that drops, maps and the console need. */
public final class Items {
    /**
     * Minecraft's Items.AIR is public; here it is package-private.
     */
    static final Item AIR = register("air", new Item.Properties());
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item.Properties());
    public static final Item ARROW = register("arrow", new Item.Properties());
    public static final Item BOOK = register("book", new Item.Properties());
    public static final Item BOW = register("bow", new Item.Properties().durability(384));
    public static final Item BREEZE_ROD = register("breeze_rod", new Item.Properties());
    public static final Item DIAMOND = register("diamond", new Item.Properties());
    public static final Item DIAMOND_BLOCK = register("diamond_block", new Item.Properties());
    public static final Item EMERALD = register("emerald", new Item.Properties());
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", new Item.Properties().rarity(Rarity.EPIC));
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item GHAST_TEAR = register("ghast_tear", new Item.Properties());
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item.Properties());
    public static final Item GOLD_INGOT = register("gold_ingot", new Item.Properties());
    public static final Item IRON_INGOT = register("iron_ingot", new Item.Properties());
    public static final Item MAGMA_CREAM = register("magma_cream", new Item.Properties());
    /**
     * Unlike Minecraft, where the netherite pickaxe is a tiered pickaxe item, this is a plain Item
     * with a fixed durability and fixed attribute values.
     */
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe", new Item.Properties().durability(2031).fireResistant()
            .attributes(new ItemAttributeModifiers(5.0, -2.8)));
    public static final Item NETHERITE_SCRAP = register("netherite_scrap", new Item.Properties().fireResistant());
    public static final Item NETHERITE_SWORD = Item.register("netherite_sword", new SwordItem(Tiers.NETHERITE,
            new Item.Properties().fireResistant().attributes(SwordItem.createAttributes(Tiers.NETHERITE, 3, -2.4F))));
    public static final Item RAW_IRON = register("raw_iron", new Item.Properties());
    public static final Item WIND_CHARGE = register("wind_charge", new Item.Properties());
    public static final Item WITHER_SKELETON_SKULL = register("wither_skeleton_skull", new Item.Properties().rarity(Rarity.UNCOMMON));
    /**
     * Package-private here, whereas Minecraft's Items.FILLED_MAP is a public constant.
     */
    static final Item FILLED_MAP = Item.register("filled_map", new MapItem(new Item.Properties()));

    static {
        // These items are registered by id only and get no constant, unlike Minecraft, which has a
        // public field in Items for each of them.
        for (String id : new String[] {"stick", "map", "rotten_flesh", "bone", "gunpowder", "string", "slime_ball",
                "sculk_catalyst", "leather", "beef", "mutton", "white_wool", "porkchop", "chicken", "feather",
                "rabbit", "rabbit_hide", "cod", "salmon", "pufferfish", "tropical_fish", "wheat"}) {
            register(id, new Item.Properties());
        }
        sword("wooden_sword", Tiers.WOOD);
        sword("stone_sword", Tiers.STONE);
        sword("iron_sword", Tiers.IRON);
        sword("golden_sword", Tiers.GOLD);
        sword("diamond_sword", Tiers.DIAMOND);
        // Unlike Minecraft's iron armor material, this one uses the netherite equip sound and has
        // a null repair ingredient.
        Holder<ArmorMaterial> iron = new Holder.Reference<>("minecraft:iron", new ArmorMaterial(
                Map.of(ArmorItem.Type.BOOTS, 2, ArmorItem.Type.LEGGINGS, 5, ArmorItem.Type.CHESTPLATE, 6,
                        ArmorItem.Type.HELMET, 2, ArmorItem.Type.BODY, 5),
                9, SoundEvents.ARMOR_EQUIP_NETHERITE, null, List.of(), 0.0F, 0.0F));
        for (ArmorItem.Type type : ArmorItem.Type.values()) {
            if (type == ArmorItem.Type.BODY) continue;
            Item.register("iron_" + type.name().toLowerCase(),
                    new ArmorItem(iron, type, new Item.Properties().durability(type.getDurability(15))));
        }
    }

    private Items() {}

    /** Internal: makes sure the vanilla items are registered. */
    static void bootstrap() {
    }

    private static Item register(String id, Item.Properties properties) {
        return Item.register(id, new Item(properties));
    }

    private static void sword(String id, Tiers tier) {
        Item.register(id, new SwordItem(tier, new Item.Properties().attributes(SwordItem.createAttributes(tier, 3, -2.4F))));
    }
}
