/*
 * Applies a fixed list of attribute changes to every targeted player as transient modifiers for a
 * randomly rolled number of ticks, then takes them off when the event ends. start puts them on
 * alive targets, the respawn and join hooks put them back on players who come back without them,
 * and end removes them from each participant still online. Each change's modifier id is built from
 * the event path and the change's index in the list, so apply, remove and isApplied find the same
 * modifier as long as the list order stays fixed.
 */
package net.telrelin.event.impl.basic;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.telrelin.TelreLin;
import net.telrelin.event.ChaosEvent;
import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.event.Scope;
import net.telrelin.event.Tier;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Timed event that applies temporary attribute modifiers to each player for the tick-based
 * duration, re-applies them on respawn and join, and removes them on end. Modifier ids are
 * derived from the event id.
 */
public class AttributeEvent extends ChaosEvent {
    /**
     * Immutable copy of the constructor's varargs; a change's position in this list is part of its
     * modifier id.
     */
    private final List<Change> changes;

    /**
     * ADD_VALUE adds amount to the attribute, while ADD_MULTIPLIED_BASE adds base times amount, so
     * -0.8 leaves 20% of the base and 1.0 doubles it.
     */
    public record Change(Holder<Attribute> attribute, double amount, AttributeModifier.Operation operation) {}

    public AttributeEvent(String path, Polarity polarity, int minSeconds, int maxSeconds, Set<String> tags, Change... changes) {
        // Convenience overload that fixes the tier to BASIC.
        this(path, Tier.BASIC, polarity, minSeconds, maxSeconds, tags, changes);
    }

    public AttributeEvent(String path, Tier tier, Polarity polarity, int minSeconds, int maxSeconds, Set<String> tags, Change... changes) {
        super(TelreLin.id(path), tier, polarity, EventType.TIMED, Scope.PER_PLAYER, tags);
        this.changes = List.of(changes);
        // The seconds bounds are stored as params under the same names rollDuration reads back,
        // not in fields.
        param("min_seconds", minSeconds);
        param("max_seconds", maxSeconds);
    }

    public static Change add(Holder<Attribute> attribute, double amount) {
        return new Change(attribute, amount, AttributeModifier.Operation.ADD_VALUE);
    }

    public static Change multiply(Holder<Attribute> attribute, double amount) {
        return new Change(attribute, amount, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
    }

    /**
     * Because the path is part of the id, two attribute events touching the same attribute keep
     * separate modifiers.
     */
    private ResourceLocation modifierId(int index) {
        return TelreLin.id("event/" + id().getPath() + "/" + index);
    }

    @Override
    public int rollDuration(EventContext ctx) {
        int[] seconds = ctx.params().getRange("min_seconds", "max_seconds");
        // Inclusive range in seconds converted to ticks at 20 per second: for 45 and 75,
        // nextInt(31) gives 0 to 30, so the result is 900 to 1500 ticks.
        return (seconds[0] + ctx.random().nextInt(seconds[1] - seconds[0] + 1)) * 20;
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        for (ServerPlayer player : ctx.targets()) {
            // Dead targets are skipped here and receive the modifiers through onPlayerRespawn.
            if (player.isAlive()) apply(player);
        }
    }

    public void apply(ServerPlayer player) {
        for (int i = 0; i < changes.size(); i++) {
            Change change = changes.get(i);
            AttributeInstance instance = player.getAttribute(change.attribute());
            // A player lacking this attribute just skips this change; the remaining changes still
            // apply.
            if (instance == null) continue;
            // Reusing the same id replaces an existing modifier instead of stacking, so repeated
            // calls from respawn or join leave one copy.
            instance.addOrUpdateTransientModifier(new AttributeModifier(modifierId(i), change.amount(), change.operation()));
        }
    }

    public void remove(ServerPlayer player) {
        for (int i = 0; i < changes.size(); i++) {
            AttributeInstance instance = player.getAttribute(changes.get(i).attribute());
            if (instance != null) instance.removeModifier(modifierId(i));
        }
        // Removing a max-health modifier can leave health above the new max.
        if (player.getHealth() > player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
        }
    }

    public boolean isApplied(ServerPlayer player) {
        // Only the first change's modifier is checked, taken as a sign that the whole set is on.
        AttributeInstance instance = player.getAttribute(changes.getFirst().attribute());
        return instance != null && instance.getModifier(modifierId(0)) != null;
    }

    @Override
    public void onPlayerRespawn(EventInstance instance, ServerPlayer player) {
        apply(player);
    }

    @Override
    public void onPlayerJoin(EventInstance instance, ServerPlayer player) {
        apply(player);
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        for (UUID uuid : instance.participants()) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            // Participants who are not online return null from the lookup and are skipped.
            if (player != null) remove(player);
        }
    }
}
