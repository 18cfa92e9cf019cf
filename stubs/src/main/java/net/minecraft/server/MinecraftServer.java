// Stand-in for Minecraft 1.21.1 (host): the server (levels, players, commands, advancements, the tick).
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ReloadableServerRegistries.Holder resources = new ReloadableServerRegistries.Holder(RegistryAccess.HOST);
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final ServerTickRateManager tickRateManager = new ServerTickRateManager();
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private int tickCount;

    /** A server on the game folder: the levels of every dimension (the vanilla three and the data ones), the commands the mods register. */
    public MinecraftServer(java.nio.file.Path gameDir) {
        host.Host.setGameDir(gameDir);
        for (ResourceKey<Level> key : ServerLevel.dimensions()) levels.put(key, new ServerLevel(this, key));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public int getTickCount() { return tickCount; }
    public RegistryAccess.Frozen registryAccess() { return RegistryAccess.HOST; }
    public ReloadableServerRegistries.Holder reloadableRegistries() { return resources; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public ServerTickRateManager tickRateManager() { return tickRateManager; }
    public Commands getCommands() { return commands; }
    /**
     * This is fixed at false here. In the game the method is abstract, and a dedicated server
     * answers true.
     */
    public boolean isDedicatedServer() { return false; }
    public int getProfilePermissions(GameProfile profile) { return playerList.getOpLevel(profile.getId()); }

    /** Runs the task at the start of the next tick. */
    public void execute(Runnable task) {
        // The task is always queued, even when called from the server thread. The game's event
        // loop can run such a task at once.
        synchronized (tasks) { tasks.add(task); }
    }

    /** One tick: ServerTickEvent.Pre, queued tasks, every level, ServerTickEvent.Post. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (Runnable task; (task = poll()) != null; ) task.run();
        for (ServerLevel level : levels.values()) level.tick(hasTimeLeft);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    private Runnable poll() {
        synchronized (tasks) { return tasks.poll(); }
    }

    /** Saves what persists: the saved data of every level. */
    public void saveEverything() {
        // Only each level's saved data is written. Player data and other save parts are not
        // written.
        for (ServerLevel level : levels.values()) level.getDataStorage().save();
    }
}
