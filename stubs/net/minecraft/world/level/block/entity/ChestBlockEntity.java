// Stand-in for Minecraft's ChestBlockEntity (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

/** A chest: 27 slots of item stacks. */
public class ChestBlockEntity extends BlockEntity {
    private final ItemStack[] items = new ItemStack[27];

    public ChestBlockEntity(BlockPos pos) {
        super(pos);
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        // Stored as given; Minecraft's chest also caps the stack size and calls setChanged.
        items[slot] = stack;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("chest");
        for (int i = 0; i < items.length; i++) {
            if (!items[i].isEmpty()) text.append(" ").append(i).append(":").append(items[i]);
        }
        return text.toString();
    }
}
