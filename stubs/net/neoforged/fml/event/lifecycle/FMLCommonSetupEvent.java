// Stand-in for FML's FMLCommonSetupEvent (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * No enqueueWork here, unlike FML's, which has it.
 */
public class FMLCommonSetupEvent extends Event implements IModBusEvent {
}
