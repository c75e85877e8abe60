// Stand-in for Minecraft's CommandSourceStack (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.GameOutput;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Who runs a command: a player (with a permission level) or the server console (level 4). */
public class CommandSourceStack {
    private final ServerLevel level;
    private final ServerPlayer player;
    private final int permission;

    private CommandSourceStack(ServerLevel level, ServerPlayer player, int permission) {
        this.level = level;
        this.player = player;
        this.permission = permission;
    }

    /** Internal: a player's source, in the player's current level. */
    public static CommandSourceStack forPlayer(ServerPlayer player, int permission) {
        return new CommandSourceStack(player.serverLevel(), player, permission);
    }

    /** Internal: the server console's source, in the overworld. */
    public static CommandSourceStack forConsole(MinecraftServer server) {
        return new CommandSourceStack(server.overworld(), null, 4);
    }

    public ServerLevel getLevel() {
        return level;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public boolean hasPermission(int level) {
        return permission >= level;
    }

    /** To the player's chat (the console's output for the server). */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        Component text = message.get();
        if (player != null) {
            player.sendSystemMessage(text);
        } else {
            GameOutput.line("chat", text.getString());
        }
    }

    /**
     * Never reaches the player, unlike Minecraft.
     */
    public void sendFailure(Component message) {
        GameOutput.line("fail", message.getString());
    }
}
