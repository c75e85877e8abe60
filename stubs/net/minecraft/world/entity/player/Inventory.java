// Stand-in for Minecraft's Inventory (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

/** A player's 36 slots (0-8 the hotbar, "selected" the main hand), 4 armor slots (0 feet .. 3 head) and the offhand. */
public class Inventory {
    public static final int MAIN_SIZE = 36;
    public static final int ARMOR_START = 36;
    public static final int OFFHAND_SLOT = 40;

    private final ItemStack[] slots = new ItemStack[41];
    public int selected;

    public Inventory() {
        Arrays.fill(slots, ItemStack.EMPTY);
    }

    /** Main slots, then armor, then the offhand. */
    public int getContainerSize() {
        return slots.length;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        // A null stack is stored as empty here; the game's inventory list rejects null with an
        // exception.
        slots[slot] = stack == null ? ItemStack.EMPTY : stack;
    }

    public ItemStack getSelected() {
        return slots[selected];
    }

    public ItemStack getArmor(int slot) {
        return slots[ARMOR_START + slot];
    }

    /**
     * Moves as much of the stack as fits into the main slots (onto like stacks first, then into the selected slot if
     * empty, then the first empty slot); the stack keeps what is left. True when all of it went in.
     */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < MAIN_SIZE && !stack.isEmpty(); i++) {
            ItemStack s = slots[i];
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack) && s.getCount() < s.getMaxStackSize()) {
                int move = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                s.grow(move);
                stack.shrink(move);
            }
        }
        while (!stack.isEmpty()) {
            int free = slots[selected].isEmpty() ? selected : firstEmpty();
            if (free < 0) return false;
            int move = Math.min(stack.getCount(), stack.getMaxStackSize());
            ItemStack put = stack.copy();
            put.setCount(move);
            slots[free] = put;
            stack.shrink(move);
        }
        return true;
    }

    private int firstEmpty() {
        for (int i = 0; i < MAIN_SIZE; i++) {
            if (slots[i].isEmpty()) return i;
        }
        return -1;
    }
}
