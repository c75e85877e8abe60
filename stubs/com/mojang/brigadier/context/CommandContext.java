// Stand-in for Mojang's brigadier command library (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package com.mojang.brigadier.context;

public class CommandContext<S> {
    private final S source;

    public CommandContext(S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }
}
