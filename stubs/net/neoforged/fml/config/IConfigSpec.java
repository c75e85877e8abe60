// Stand-in for NeoForge's config types (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.neoforged.fml.config;

/** A config file's entries; ModConfigSpec is the one kind the stand-in loads. */
public interface IConfigSpec {
}
