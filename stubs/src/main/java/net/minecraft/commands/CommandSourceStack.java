// Stand-in for Minecraft's CommandSourceStack: who runs a command (level, optional player, permission) and the feedback it got.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final ServerLevel level;
    private final ServerPlayer player;
    private final int permissionLevel;
    private final List<Component> messages = new ArrayList<>();

    /** player may be null (the console or a command block). */
    public CommandSourceStack(ServerLevel level, ServerPlayer player, int permissionLevel) {
        this.level = level;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public ServerLevel getLevel() { return level; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw CommandSyntaxException.of("A player is required to run this command here");
        return player;
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { send(message.get()); }

    public void sendFailure(Component message) { send(message.copy().withStyle(ChatFormatting.RED)); }

    private void send(Component message) {
        messages.add(message);
        if (player != null) player.sendSystemMessage(message);
    }

    /** Everything this source was told, in order (failures in red). */
    public List<Component> getMessages() { return messages; }
}
