// Stand-in for NeoForge's ConfigurationScreen (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;

/** The config screen of a mod; the console has no screens, so it only names the mod. */
public class ConfigurationScreen extends Screen {
    /**
     * The parent is ignored, unlike NeoForge's, which returns to it on close.
     */
    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.literal(mod.getModId() + " configuration"));
    }
}
