// Stand-in for FML's IModBusEvent (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.neoforged.fml.event;

/** Marker: events of this kind are posted on a mod's own bus. */
public interface IModBusEvent {
}
