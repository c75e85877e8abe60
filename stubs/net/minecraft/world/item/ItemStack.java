// Stand-in for Minecraft's ItemStack (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

/** A count of one item with its components (custom name, lore, map id) and wear. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);

    private final Item item;
    private int count;
    /**
     * Wear is kept in this field, outside the component map, whereas Minecraft keeps it as the
     * damage data component, so get and set with a component type never see or change it here.
     */
    private int damage;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int by) {
        setCount(count + by);
    }

    public void shrink(int by) {
        setCount(count - by);
    }

    public int getMaxStackSize() {
        return isEmpty() ? 64 : item.getMaxStackSize();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (this == EMPTY) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, count);
        c.damage = damage;
        c.components.putAll(components);
        return c;
    }

    public boolean isDamageableItem() {
        return !isEmpty() && item.getMaxDamage() > 0;
    }

    public int getDamageValue() {
        return damage;
    }

    public int getMaxDamage() {
        return isEmpty() ? 0 : item.getMaxDamage();
    }

    /** Internal: wears a damageable item; at its durability it breaks (the stack shrinks by one). */
    public void damageItem(int amount) {
        if (!isDamageableItem() || amount <= 0) return;
        damage += amount;
        if (damage >= item.getMaxDamage()) {
            shrink(1);
            damage = 0;
        }
    }

    /** Same item and equal components (stackable together). */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && a.components.equals(b.components) && a.damage == b.damage;
    }

    @Override
    public String toString() {
        // Minecraft's ItemStack prints the count and then the item, but this stub prints the id,
        // "x" and the count, then any custom name in quotes and the durability left, or "empty".
        if (isEmpty()) return "empty";
        StringBuilder sb = new StringBuilder(item.id()).append(" x").append(count);
        Component name = get(DataComponents.CUSTOM_NAME);
        if (name != null) sb.append(" \"").append(name.getString()).append('"');
        if (isDamageableItem()) sb.append(" (durability ").append(getMaxDamage() - damage).append('/').append(getMaxDamage()).append(')');
        return sb.toString();
    }
}
