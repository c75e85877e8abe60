// Stand-in for NeoForge's RegisterEvent (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.neoforged.neoforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus once per registry; listeners add their entries to it. */
public class RegisterEvent extends Event implements IModBusEvent {
    private final String registry;

    public RegisterEvent(String registry) {
        this.registry = registry;
    }

    /** Internal: the registry's name, e.g. "minecraft:item". */
    public String registryName() {
        return registry;
    }

    public void register(String registry, ResourceLocation id, Object value) {
        if (registry.equals(this.registry)) {
            RegistryContents.add(registry, id.toString(), value);
        }
    }
}
