/*
 * Gives participants a set of potion buffs for the event's duration and keeps them on across
 * respawns and joins. Each buff is applied with the instance's remaining ticks as its length, so a
 * buff applied late still ends with the event. end removes the same buffs early only when the
 * event is stopped.
 */
package net.telrelin.event.impl.epic;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.util.PlayerUtil;
import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;

public class SuperheroEvent extends EpicEvent {

    private record Buff(Holder<MobEffect> effect, int amplifier) {}

    /**
     * Amplifiers are zero-based, so 4 is Resistance V and 0 is plain Fire Resistance.
     */
    private static final List<Buff> BUFFS = List.of(
            new Buff(MobEffects.DAMAGE_RESISTANCE, 4),
            new Buff(MobEffects.MOVEMENT_SPEED, 1),
            new Buff(MobEffects.DAMAGE_BOOST, 1),
            new Buff(MobEffects.REGENERATION, 1),
            new Buff(MobEffects.FIRE_RESISTANCE, 0)
    );

    public SuperheroEvent(String path) {
        super(path, Polarity.POSITIVE, EventType.TIMED, Set.of("superhero"));
        param("seconds", 180);
    }

    @Override
    public int rollDuration(EventContext ctx) { return seconds(ctx, "seconds"); }

    @Override
    public void start(EventInstance inst, EventContext ctx) {
        for (ServerPlayer p : ctx.targets()) if (p.isAlive()) apply(inst, p);
    }

    private static void apply(EventInstance inst, ServerPlayer p) {
        // Using remainingTicks rather than the full duration means a player buffed 60 seconds
        // before the end gets 60 seconds of effects.
        for (Buff b : BUFFS) PlayerUtil.effect(p, b.effect(), inst.remainingTicks(), b.amplifier());
    }

    @Override
    public void onPlayerRespawn(EventInstance inst, ServerPlayer player) { apply(inst, player); }

    @Override
    public void onPlayerJoin(EventInstance inst, ServerPlayer player) { if (player.isAlive()) apply(inst, player); }

    @Override
    public void end(EventInstance inst, MinecraftServer server, EndReason reason) {
        // Buffs are only stripped when the event is stopped; otherwise they run out on their own.
        if (reason != EndReason.STOPPED) return;
        for (UUID uuid : inst.participants()) {
            ServerPlayer p = server.getPlayerList().getPlayer(uuid);
            // getPlayer returns null for participants who are not online, and those are skipped.
            if (p != null) for (Buff b : BUFFS) p.removeEffect(b.effect());
        }
    }
}
