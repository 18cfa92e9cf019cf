// Stand-in for Minecraft 1.21.1 (host): the players on the server, their operator levels, joining, leaving and respawning.
package net.minecraft.server.players;

import host.Host;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Integer> ops = new HashMap<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> getPlayers() { return players; }
    public int getPlayerCount() { return players.size(); }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    /** Makes the profile an operator at the level (0 removes it). */
    public void setOp(UUID id, int level) {
        if (level <= 0) ops.remove(id); else ops.put(id, level);
    }

    public int getOpLevel(UUID id) { return ops.getOrDefault(id, 0); }

    /** A player joins: into their level, then PlayerLoggedInEvent; prints "[player] name joined". */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().addNewPlayer(player);
        Host.log("player", player.getScoreboardName() + " joined");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** A player leaves: PlayerLoggedOutEvent, then out of their level; prints "[player] name left". */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.closeContainer();
        player.serverLevel().removePlayerImmediately(player, net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        Host.log("player", player.getScoreboardName() + " left");
    }

    /** Brings a dead player back at the overworld spawn; prints "[respawn] name", then PlayerRespawnEvent. */
    public ServerPlayer respawn(ServerPlayer player, boolean keepAllPlayerData) {
        player.respawn(server.overworld());
        Host.log("respawn", player.getScoreboardName());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
        return player;
    }

    /** A system message to everyone; prints "[broadcast] text" (or "[broadcast actionbar] text"). */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        Host.log(overlay ? "broadcast actionbar" : "broadcast", message.getString());
    }
}
