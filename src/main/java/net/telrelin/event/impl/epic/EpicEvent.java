package net.telrelin.event.impl.epic;

import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.chaoscore.util.Nbt;
import net.telrelin.TelreLin;
import net.telrelin.ChaosServer;
import net.telrelin.event.ChaosEvent;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.event.Scope;
import net.telrelin.event.Tier;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Epic events: per-player scope by default; subclasses can pass another scope to the constructor. */
public abstract class EpicEvent extends ChaosEvent {

    protected EpicEvent(String path, Polarity polarity, EventType type, Set<String> tags) {
        // The scope defaults to PER_PLAYER.
        super(TelreLin.id(path), Tier.EPIC, polarity, type, Scope.PER_PLAYER, tags);
    }

    protected EpicEvent(String path, Polarity polarity, EventType type, Scope scope, Set<String> tags) {
        super(TelreLin.id(path), Tier.EPIC, polarity, type, scope, tags);
    }

    /** Helper: iterate the online, alive, non-spectator participants. */
    protected static void forEachAlive(Set<UUID> participants, MinecraftServer server,
                                       Consumer<ServerPlayer> action) {
        for (UUID uuid : participants) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            // Offline players (null), dead players and spectators are skipped.
            if (player != null && player.isAlive() && !player.isSpectator()) {
                action.accept(player);
            }
        }
    }

    /** Reads a seconds param as game ticks, with a minimum of 5 seconds. */
    protected static int seconds(EventContext ctx, String key) {
        // The value is floored at 5 seconds and converted at 20 ticks per second. For example, 2
        // becomes 100 ticks and 300 becomes 6000.
        return Math.max(5, ctx.params().getInt(key)) * 20;
    }

    // ----- Event-owned entities -----

    /** Entity tag prefix naming the event instance that owns the entity. */
    private static final String OWNER_TAG = "telrelin_owner:";

    /** Registers a summoned mob as owned by this event: tagged on the entity, listed in the instance. */
    public static void track(EventInstance instance, String key, Entity entity) {
        // The owner tag carries the instance UUID, so onEntityLoad can match it against running
        // events.
        entity.addTag(OWNER_TAG + instance.uuid());
        ListTag list = Nbt.list(instance.data(), key);
        list.add(StringTag.valueOf(entity.getUUID().toString()));
        // The list is written back under the key, so the stored data holds the new entry.
        instance.data().put(key, list);
    }

    /** Discards an event-owned entity whose owning event is no longer running. */
    public static void onEntityLoad(Entity entity) {
        ChaosServer chaos = ChaosServer.get();
        if (chaos == null) {
            return;
        }
        for (String tag : entity.getTags()) {
            if (tag.startsWith(OWNER_TAG)) {
                String owner = tag.substring(OWNER_TAG.length());
                // An entity whose owning instance is not running anymore is discarded when it
                // loads.
                boolean alive = chaos.events().running().stream()
                    .anyMatch(i -> i.uuid().toString().equals(owner));
                if (!alive) {
                    entity.discard();
                }
                // Only the first owner tag is looked at.
                return;
            }
        }
    }

    /** Resolves a stored mob list back to live entities across all dimensions and runs the action. */
    public static void forEachTracked(EventInstance instance, String key,
                                      MinecraftServer server, Consumer<Entity> action) {
        ListTag list = Nbt.list(instance.data(), key);
        for (int i = 0; i < list.size(); i++) {
            String id = Nbt.getString(list, i, "");
            // Empty entries are skipped. A non-empty value that is not a UUID makes
            // UUID.fromString throw.
            if (id.isEmpty()) {
                continue;
            }
            UUID uuid = UUID.fromString(id);
            // Every level is searched and the first match wins. Tracked entities that are not
            // loaded anywhere are skipped.
            for (ServerLevel level : server.getAllLevels()) {
                Entity entity = level.getEntity(uuid);
                if (entity != null) {
                    action.accept(entity);
                    break;
                }
            }
        }
    }
}
