// Stand-in for FML's IExtensionPoint (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.neoforged.fml;

public interface IExtensionPoint {
}
