/*
 * Timed player events that mark their own entities with a tag derived from the event id. When a
 * marked entity dies and a ServerPlayer caused it, loot from the configured table drops at the
 * victim's position, the killer receives chips and a gold message names the victim. The
 * onMarkedDeath callback then runs for every marked death, with a null killer when no player was
 * responsible. The overridden hook setters return RewardEvent, so setter chains keep this type.
 */
package net.telrelin.event.impl.v18;

import java.util.Set;

import net.telrelin.TelreLin;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventRegistry;
import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.event.impl.basic.TimedPlayerEvent;
import net.telrelin.util.PlayerUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Marks summoned enemies: their death pays loot/chips and then runs a callback. */
class RewardEvent extends TimedPlayerEvent {
    interface DeathHook { void run(EventInstance instance, MinecraftServer server, LivingEntity victim, ServerPlayer killer); }
    /**
     * loot is a loot table name, or null for no drop; chips of zero or less pay nothing.
     */
    private final String loot; private final int chips; private DeathHook onMarkedDeath;
    RewardEvent(String id, Tier tier, Polarity polarity, int seconds, String loot, int chips) {
        super(id, tier, polarity, seconds, seconds, Set.of()); this.loot = loot; this.chips = chips;
    }
    static RewardEvent of(String id, Tier tier, Polarity polarity, int seconds, String loot, int chips) {
        return EventRegistry.register(new RewardEvent(id, tier, polarity, seconds, loot, chips));
    }
    RewardEvent onMarkedDeath(DeathHook hook) { onMarkedDeath = hook; return this; }
    /**
     * These overrides only narrow the return type so chained calls keep access to onMarkedDeath.
     */
    @Override public RewardEvent onApply(PlayerHook apply) { super.onApply(apply); return this; }
    @Override public RewardEvent onTick(TickHook tick) { super.onTick(tick); return this; }
    @Override public RewardEvent onRemove(PlayerHook remove) { super.onRemove(remove); return this; }
    @Override public RewardEvent onEnd(EndHook onEnd) { super.onEnd(onEnd); return this; }
    /**
     * The tag comes from the id path. A path of "goblin_raid" gives "telrelin_reward_goblin_raid",
     * so each event only reacts to its own marks.
     */
    String tag() { return "telrelin_reward_" + id().getPath(); }
    <T extends Entity> T mark(T entity) { if (entity != null) entity.addTag(tag()); return entity; }

    @Override public void onEntityDeath(EventInstance instance, MinecraftServer server, LivingEntity victim, DamageSource source) {
        // Deaths of entities without this event's tag are ignored, including marks from other
        // reward events.
        if (!victim.getTags().contains(tag())) return;
        ServerPlayer killer = source.getEntity() instanceof ServerPlayer player ? player : null;
        if (killer != null) {
            if (loot != null && victim.level() instanceof ServerLevel level) PlayerUtil.dropLoot(level, victim.position(), TelreLin.lootTable(loot));
            if (chips > 0) V18.chips(killer, chips);
            V18.say(killer, "telrelin.reward_event.killed", ChatFormatting.GOLD, victim.getDisplayName());
        }
        // Runs even when the killer is null, so callbacks must handle a death with no credited
        // player.
        if (onMarkedDeath != null) onMarkedDeath.run(instance, server, victim, killer);
    }
}
