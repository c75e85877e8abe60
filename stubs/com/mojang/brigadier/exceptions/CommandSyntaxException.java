// Stand-in for Mojang's brigadier command library (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package com.mojang.brigadier.exceptions;

/** A command that cannot run: unknown, incomplete, refused, or failed with a readable message. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
