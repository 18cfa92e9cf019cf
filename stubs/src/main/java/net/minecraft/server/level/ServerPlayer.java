// Stand-in for Minecraft 1.21.1 (host): a player on the server (connection, game mode, permissions, stats, advancements, respawn).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import host.Host;
import java.util.Set;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stat;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    public ServerGamePacketListenerImpl connection;
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private final PlayerAdvancements advancements;
    private int deadTicks;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), 0.0F, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        this.advancements = new PlayerAdvancements(this, server.getAdvancements());
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    @Override public MinecraftServer getServer() { return server; }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    @Override public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }
    public ServerStatsCounter getStats() { return stats; }
    public PlayerAdvancements getAdvancements() { return advancements; }

    @Override
    public void awardStat(Stat<?> stat, int amount) { stats.increment(this, stat, amount); }

    /** Changes the game mode (and the abilities that go with it); prints "[gamemode] name -> mode". */
    public boolean setGameMode(GameType mode) {
        if (!gameMode.changeGameModeForPlayer(mode)) return false;
        Host.log("gamemode", getScoreboardName() + " -> " + mode.getName());
        return true;
    }

    public int getPermissionLevel() { return server.getProfilePermissions(getGameProfile()); }
    public boolean hasPermissions(int level) { return getPermissionLevel() >= level; }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, server, getPermissionLevel()); }

    /** Prints the abilities the client is told about. */
    @Override
    public void onUpdateAbilities() {
        Host.log("abilities", getScoreboardName() + ": mayfly=" + getAbilities().mayfly + " flying=" + getAbilities().flying);
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        teleportTo(level, x, y, z, Set.of(), yRot, xRot);
    }

    /** The container close the client asks for (a mixin may refuse it). */
    @Override
    public void closeContainer() { doCloseContainer(); }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (!dead) return;
        deadTicks = 0;
        // Every slot is dropped and all experience is cleared without checking the keepInventory
        // game rule. The game honors that rule.
        for (int i = 0; i < getInventory().getContainerSize(); i++) {
            ItemStack stack = getInventory().getItem(i);
            if (!stack.isEmpty()) drop(getInventory().removeItemNoUpdate(i), true);
        }
        experienceLevel = 0;
        totalExperience = 0;
        experienceProgress = 0;
    }

    /** Back to life at the world spawn (the player list does it 20 ticks after death). */
    public void respawn(ServerLevel spawn) {
        // This revives the same object at the shared spawn. The game builds a new ServerPlayer and
        // uses a bed or respawn anchor when one is set.
        dead = false;
        setHealth(getMaxHealth());
        foodData = new net.minecraft.world.food.FoodData();
        removeAllEffects();
        clearFire();
        setDeltaMovement(Vec3.ZERO);
        Vec3 at = Vec3.atBottomCenterOf(spawn.getSharedSpawnPos());
        teleportTo(spawn, at.x, at.y, at.z, 0.0F, 0.0F);
    }

    @Override
    public void tick() {
        super.tick();
        // The player respawns on their own 20 ticks after death. In the game the client asks to
        // respawn from the death screen.
        if (dead && ++deadTicks >= 20) server.getPlayerList().respawn(this, false);
    }
}
