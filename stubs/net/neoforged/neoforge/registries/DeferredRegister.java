// Stand-in for NeoForge's DeferredRegister (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

/** Queues entries and adds them to the game when its registry's RegisterEvent fires on the mod bus. */
public class DeferredRegister<T> {
    static final String ITEM_REGISTRY = "minecraft:item";
    private final String registry;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean attached;
    private boolean registered;

    protected DeferredRegister(String registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <R> DeferredRegister<R> create(ResourceKey<? extends Registry<R>> key, String namespace) {
        return new DeferredRegister<>(key.location().toString(), namespace);
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        if (registered) {
            throw new IllegalStateException("Cannot register " + name + " after " + registry + " was filled");
        }
        DeferredHolder<T, I> holder = createHolder(ResourceLocation.fromNamespaceAndPath(namespace, name));
        for (DeferredHolder<T, ? extends T> other : entries.keySet()) {
            if (other.getId().toString().equals(holder.getId().toString())) {
                throw new IllegalArgumentException("Duplicate registration " + holder.getId());
            }
        }
        entries.put(holder, supplier);
        return holder;
    }

    /** Attaches this register to the mod bus: its entries are added when the registry is filled. */
    public void register(IEventBus bus) {
        if (attached) {
            throw new IllegalStateException("DeferredRegister for " + registry + " is already attached");
        }
        attached = true;
        RegistryContents.seen(registry);
        bus.addListener(RegisterEvent.class, this::addEntries);
    }

    protected <I extends T> DeferredHolder<T, I> createHolder(ResourceLocation id) {
        return new DeferredHolder<>(registry, id);
    }

    /** Called for each entry once it is in its registry. */
    protected void onRegistered(ResourceLocation id, T value) {}

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void addEntries(RegisterEvent event) {
        if (!event.registryName().equals(registry)) {
            return;
        }
        registered = true;
        for (Map.Entry<DeferredHolder<T, ? extends T>, Supplier<? extends T>> e : entries.entrySet()) {
            T value = e.getValue().get();
            // This stub hands each holder its value right after adding it, unlike NeoForge, where
            // a holder looks its value up in the registry by its key when it is first read.
            event.register(registry, e.getKey().getId(), value);
            ((DeferredHolder) e.getKey()).bind(value);
            onRegistered(e.getKey().getId(), value);
        }
    }

    /** Items also become known to the game's item lookup (Item.byName). */
    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(ITEM_REGISTRY, namespace);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <I extends Item> DeferredItem<I> register(String name, Supplier<? extends I> supplier) {
            return (DeferredItem<I>) super.register(name, supplier);
        }

        @Override
        protected <I extends Item> DeferredHolder<Item, I> createHolder(ResourceLocation id) {
            return new DeferredItem<>(id);
        }

        @Override
        protected void onRegistered(ResourceLocation id, Item value) {
            Item.register(id.toString(), value);
        }
    }
}
