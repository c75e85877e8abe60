// Stand-in for Minecraft's DataComponentType (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.core.component;

/** The key of one kind of item data (name, lore, map id); item stacks keep a map from these to values. */
public class DataComponentType<T> {
    private final String name;

    DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
