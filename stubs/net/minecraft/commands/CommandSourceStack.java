// Stand-in for Minecraft's CommandSourceStack: who runs a command, in which level, and where its output goes.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final ServerPlayer player;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, ServerPlayer player, boolean silent) {
        this.server = server;
        this.level = level;
        this.player = player;
        this.silent = silent;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return level; }

    public CommandSourceStack withLevel(ServerLevel level) { return new CommandSourceStack(server, level, player, silent); }
    public CommandSourceStack withSuppressedOutput() { return new CommandSourceStack(server, level, player, true); }

    /**
     * The broadcast flag is ignored, where Minecraft also tells operators of the message when it
     * is true.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcast) {
        if (!silent) server.messages.accept(message.get().getString());
    }

    public void sendFailure(Component message) {
        if (!silent) server.messages.accept(message.getString());
    }
}
