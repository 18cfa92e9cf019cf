// Stand-in for Minecraft 1.21.1 (host): a boss bar shown to some players; showing and hiding print a line.
package net.minecraft.server.level;

import host.Host;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final List<ServerPlayer> players = new ArrayList<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    public void addPlayer(ServerPlayer player) {
        if (players.contains(player)) return;
        players.add(player);
        // This prints a line where the game sends a boss bar packet to the player's client.
        if (visible) Host.log("bossbar", player.getScoreboardName() + ": + " + name.getString());
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player) && visible) Host.log("bossbar", player.getScoreboardName() + ": - " + name.getString());
    }

    public void removeAllPlayers() { for (ServerPlayer p : List.copyOf(players)) removePlayer(p); }
    public Collection<ServerPlayer> getPlayers() { return List.copyOf(players); }
}
