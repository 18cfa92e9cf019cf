// Stand-in for Minecraft 1.21.1 (host): who runs a command (a player or the console), where, and with what permission level.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import host.Host;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    private static final SimpleCommandExceptionType NOT_PLAYER = new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    private final Entity entity;
    private final MinecraftServer server;
    private final int permissionLevel;

    /** The source of an entity (null: the console) with a permission level. */
    public CommandSourceStack(Entity entity, MinecraftServer server, int permissionLevel) {
        this.entity = entity;
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return entity != null && entity.level() instanceof ServerLevel level ? level : server.overworld(); }
    public Entity getEntity() { return entity; }
    public Vec3 getPosition() { return entity != null ? entity.position() : Vec3.atBottomCenterOf(server.overworld().getSharedSpawnPos()); }
    public String getTextName() { return entity != null ? entity.getName().getString() : "Server"; }
    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw NOT_PLAYER.create();
    }

    /** Feedback to the source: "[chat] name: text" for a player, "[command] text" for the console. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { sendSystemMessage(message.get()); }

    /** An error to the source: "[error] name: text" (the console: "[error] text"). */
    public void sendFailure(Component message) {
        Host.log("error", (entity instanceof ServerPlayer p ? p.getScoreboardName() + ": " : "") + message.getString());
    }

    public void sendSystemMessage(Component message) {
        if (entity instanceof ServerPlayer player) player.sendSystemMessage(message);
        else Host.log("command", message.getString());
    }
}
