// Stand-in for NeoForge's DeferredHolder (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** A registry entry that exists once its registry's RegisterEvent has run. */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final String registry;
    private final ResourceLocation id;
    private T value;

    protected DeferredHolder(String registry, ResourceLocation id) {
        this.registry = registry;
        this.id = id;
    }

    @Override
    public T get() {
        if (value == null) {
            throw new NullPointerException("Trying to access unbound value: " + id + " (registry " + registry + ")");
        }
        return value;
    }

    @Override
    public R value() {
        return get();
    }

    /** Mod entries carry no tags in this stand-in. */
    @Override
    public boolean is(TagKey<R> tag) {
        return false;
    }

    public ResourceLocation getId() {
        return id;
    }

    void bind(T value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + registry + " / " + id + "}";
    }
}
