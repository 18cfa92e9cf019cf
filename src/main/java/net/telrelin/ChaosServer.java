package net.telrelin;

import java.util.Random;

import net.telrelin.active.ActiveEventManager;
import net.telrelin.data.ChaosSavedData;
import net.telrelin.scheduler.EventScheduler;
import net.minecraft.server.MinecraftServer;

/** The chaos state of the running server: saved data, running events and the countdown. */
public final class ChaosServer {
    /** Null before the server has started and after it stops. */
    private static ChaosServer instance;

    private final MinecraftServer server;
    private final ChaosSavedData data;
    private final ActiveEventManager events;
    private final EventScheduler scheduler;
    private final Random random = new Random();

    private ChaosServer(MinecraftServer server) {
        this.server = server;
        this.data = ChaosSavedData.get(server);
        this.events = new ActiveEventManager(this);
        this.scheduler = new EventScheduler(this);
    }

    public static void start(MinecraftServer server) {
        instance = new ChaosServer(server);
    }

    /** Running events stay in the saved data and carry on after the next start. */
    public static void stop() {
        instance = null;
    }

    public static ChaosServer get() {
        return instance;
    }

    public MinecraftServer server() {
        return server;
    }

    public ChaosSavedData data() {
        return data;
    }

    public ActiveEventManager events() {
        return events;
    }

    public EventScheduler scheduler() {
        return scheduler;
    }

    public Random random() {
        return random;
    }

    /** Called every server tick. Running events tick before the scheduler can start a new one. */
    public void tick() {
        events.tick();
        scheduler.tick();
    }
}
