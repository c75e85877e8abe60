// Stand-in for Mojang's brigadier command library (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.LiteralCommandNode;

public class CommandDispatcher<S> {
    private final LiteralCommandNode<S> root = new LiteralCommandNode<>("", null, source -> true);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Runs a command line such as "echoes volcano list" (a leading '/' is allowed): each word must be a sub-word
     * the source may use, and the last one must have a command. Otherwise throws, naming where the line went wrong.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        String line = input.strip();
        // Brigadier rejects a leading '/'; this stub strips it and takes literal words only, with
        // no arguments.
        if (line.startsWith("/")) line = line.substring(1);
        LiteralCommandNode<S> node = root;
        StringBuilder read = new StringBuilder();
        for (String word : line.split("\\s+")) {
            if (!read.isEmpty()) read.append(' ');
            read.append(word);
            LiteralCommandNode<S> child = node.getChild(word);
            if (child == null || !child.canUse(source)) throw unknown(read);
            node = child;
        }
        if (node == root || node.getCommand() == null) throw unknown(read);
        return node.getCommand().run(new CommandContext<>(source));
    }

    private static CommandSyntaxException unknown(CharSequence read) {
        return new CommandSyntaxException("Unknown or incomplete command: " + read + "<--[HERE]");
    }
}
