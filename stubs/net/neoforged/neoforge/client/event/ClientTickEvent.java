// Stand-in for NeoForge's ClientTickEvent (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/**
 * Only Post here, unlike NeoForge, which also has Pre.
 */
public abstract class ClientTickEvent extends Event {
    protected ClientTickEvent() {}

    /** At the end of each client tick. */
    public static class Post extends ClientTickEvent {
        public Post() {}
    }
}
