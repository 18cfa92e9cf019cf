/*
 * Crowns one random living target for a timed round and pays either whoever kills the king or the
 * king, if the king survives. start stores the king's UUID and both clamped rewards in the
 * instance data and gives the king Strength, Resistance and Glowing for the rest of the event.
 * onEntityDeath watches every death for that UUID, sets "dethroned" and finishes the instance. end
 * pays the survive reward only when the timer ran out on an undethroned, living king, and then
 * removes the three effects.
 */
package net.telrelin.event.impl.v12;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.chaoscore.util.Nbt;
import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.event.Scope;
import net.telrelin.event.impl.epic.EpicEvent;
import net.telrelin.util.ChaosText;
import net.telrelin.util.PlayerUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/**
 * One player is crowned with strength, resistance and glowing, and everyone
 * is invited to end it. Whoever kills the king is rewarded; a king who
 * outlasts the clock is rewarded instead.
 */
public class KingForADayEvent extends EpicEvent {
    public KingForADayEvent(String path) {
        // Defaults are 180 seconds, a 75 chip kill reward and a 100 chip survive reward.
        super(path, Polarity.MIXED, EventType.TIMED, Scope.WORLD, Set.of());
        param("seconds", 180);
        param("kill_reward", 75);
        param("survive_reward", 100);
    }

    @Override
    public boolean canRun(EventContext ctx) {
        // Counts targets whether alive or not; start filters out dead players and finishes at once
        // if fewer than two remain.
        return ctx.targets().size() >= 2;
    }

    @Override
    public int rollDuration(EventContext ctx) {
        return seconds(ctx, "seconds");
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        List<ServerPlayer> alive = ctx.targets().stream().filter(LivingEntity::isAlive).toList();
        if (alive.size() < 2) {
            instance.finish();
            return;
        }
        ServerPlayer king = alive.get(ctx.random().nextInt(alive.size()));
        instance.data().putString("king", king.getUUID().toString());
        instance.data().putInt("kill_reward", Math.max(0, ctx.params().getInt("kill_reward")));
        instance.data().putInt("survive_reward", Math.max(0, ctx.params().getInt("survive_reward")));

        // Each effect lasts for the ticks left in the event, at amplifier 0, which is level I.
        int ticks = instance.remainingTicks();
        PlayerUtil.effect(king, MobEffects.DAMAGE_BOOST, ticks, 0);
        PlayerUtil.effect(king, MobEffects.DAMAGE_RESISTANCE, ticks, 0);
        PlayerUtil.effect(king, MobEffects.GLOWING, ticks, 0);
        ctx.server().getPlayerList().broadcastSystemMessage(ChaosText.tr(
                "telrelin.king.crowned", king.getDisplayName(),
                Nbt.getInt(instance.data(), "kill_reward", 75)).withStyle(ChatFormatting.GOLD), false);
    }

    @Override
    public void onEntityDeath(EventInstance instance, MinecraftServer server, LivingEntity victim, DamageSource source) {
        // Deaths of anything other than the stored king are ignored.
        if (!victim.getUUID().toString().equals(Nbt.getString(instance.data(), "king", ""))) {
            return;
        }
        // Set before any payout and even when no player is the killer, for example a fall or a
        // mob. This makes sure end never pays the survive reward once the king has died.
        instance.data().putBoolean("dethroned", true);
        // Only a player other than the king earns the kill reward; a self-inflicted death pays
        // nobody.
        if (source.getEntity() instanceof ServerPlayer killer && killer != victim) {
            V12.chips(killer, Nbt.getInt(instance.data(), "kill_reward", 75));
            server.getPlayerList().broadcastSystemMessage(ChaosText.tr("telrelin.king.dethroned",
                    killer.getDisplayName()).withStyle(ChatFormatting.GOLD), false);
        }
        instance.finish();
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        String id = Nbt.getString(instance.data(), "king", "");
        // An empty id means start finished early without crowning anyone, so there is nothing to
        // pay or remove.
        if (id.isEmpty()) {
            return;
        }
        ServerPlayer king = server.getPlayerList().getPlayer(UUID.fromString(id));
        // If the king is offline at the end, no reward is paid and the effects are not removed
        // here.
        if (king == null) {
            return;
        }
        if (reason == EndReason.EXPIRED && !Nbt.getBoolean(instance.data(), "dethroned", false) && king.isAlive()) {
            V12.chips(king, Nbt.getInt(instance.data(), "survive_reward", 100));
            server.getPlayerList().broadcastSystemMessage(ChaosText.tr("telrelin.king.survived",
                    king.getDisplayName()).withStyle(ChatFormatting.GOLD), false);
        }
        // The effects are removed whether or not the king was paid.
        king.removeEffect(MobEffects.DAMAGE_BOOST);
        king.removeEffect(MobEffects.DAMAGE_RESISTANCE);
        king.removeEffect(MobEffects.GLOWING);
    }
}
