// Stand-in for Minecraft's Property (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

/** A named block state property with its possible values. */
public abstract class Property<T extends Comparable<T>> {
    /**
     * Identity equality here; Minecraft's Property compares name and type.
     */
    private final String name;

    protected Property(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract Collection<T> getPossibleValues();

    /** The value written as text, empty if it is not one of the possible values. */
    public Optional<T> getValue(String text) {
        return getPossibleValues().stream().filter(v -> v.toString().equals(text)).findFirst();
    }

    @Override
    public String toString() {
        return name;
    }
}
