// Stand-in for Minecraft's Ingredient (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

/** A set of items a recipe or repair accepts. */
public class Ingredient {
    /**
     * Cannot test stacks, unlike Minecraft's Ingredient.
     */
    private final List<Item> items;

    private Ingredient(List<Item> items) {
        this.items = items;
    }

    public static Ingredient of(ItemLike... items) {
        List<Item> list = new ArrayList<>();
        for (ItemLike like : items) list.add(like.asItem());
        return new Ingredient(list);
    }
}
