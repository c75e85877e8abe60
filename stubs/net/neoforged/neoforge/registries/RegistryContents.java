// Stand-in for the game's registries as NeoForge fills them (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Internal: what RegisterEvent added to each registry ("minecraft:item" -> id -> value), in order. */
public final class RegistryContents {
    /** The registries the loader fires RegisterEvent for, in this order (then any others seen). */
    public static final List<String> ORDER = List.of("minecraft:sound_event", "minecraft:armor_material",
            "minecraft:particle_type", "minecraft:entity_type", "minecraft:item", "minecraft:creative_mode_tab");
    private static final Map<String, Map<String, Object>> REGISTRIES = new LinkedHashMap<>();
    private static final Set<String> SEEN = new LinkedHashSet<>();

    private RegistryContents() {}

    /** A deferred register for this registry was attached to a bus. */
    public static void seen(String registry) {
        SEEN.add(registry);
    }

    /** Every registry to fill: the known order, then the others mods attached registers for. */
    public static List<String> postingOrder() {
        List<String> order = new ArrayList<>(ORDER);
        for (String r : SEEN) {
            if (!order.contains(r)) {
                order.add(r);
            }
        }
        return order;
    }

    public static void add(String registry, String id, Object value) {
        Map<String, Object> entries = REGISTRIES.computeIfAbsent(registry, r -> new LinkedHashMap<>());
        if (entries.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + registry);
        }
        entries.put(id, value);
    }

    public static Map<String, Object> entries(String registry) {
        return Collections.unmodifiableMap(REGISTRIES.getOrDefault(registry, Map.of()));
    }

    /** The id of a registered value, or null. */
    public static String idOf(String registry, Object value) {
        for (Map.Entry<String, Object> e : entries(registry).entrySet()) {
            if (e.getValue() == value) {
                return e.getKey();
            }
        }
        return null;
    }
}
