/*
 * Spawns a tax collector 5 to 9 blocks from each target and stores a compound under COLLECTORS
 * that maps each collector's UUID to its player's UUID. The tax percentage and the bounty are read
 * from params once at start and kept in instance data. When a collector dies, this map names the
 * owner to notify, and a player killer is paid the bounty. On expiry, every owner still listed who
 * is online loses the tax share. Tracked collectors are discarded at the end whatever the reason.
 */
package net.telrelin.event.impl.v12;

import java.util.Set;
import java.util.UUID;

import net.chaoscore.economy.Chips;
import net.chaoscore.util.Nbt;
import net.telrelin.entity.ChaosEntities;
import net.telrelin.entity.mob.TaxCollectorEntity;
import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.event.impl.epic.EpicEvent;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** Spawns a tax collector near each target. If it is still alive when time runs
 *  out, it takes a share of that player's chips; a player who kills it earns the
 *  bounty instead. */
public class TaxCollectorEvent extends EpicEvent {

    private static final String COLLECTORS = "collectors";

    public TaxCollectorEvent(String path) {
        super(path, Polarity.MIXED, EventType.TIMED, Set.of());
        param("seconds", 60);
        param("tax_percent", 20);
        param("bounty", 30);
    }

    @Override
    public int rollDuration(EventContext ctx) {
        return seconds(ctx, "seconds");
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        CompoundTag collectors = new CompoundTag();
        for (ServerPlayer player : ctx.targets()) {
            TaxCollectorEntity collector = V12.spawnNear(player, ChaosEntities.TAX_COLLECTOR, 5, 9, ctx.random());
            if (collector == null) {
                continue;
            }
            track(instance, "mobs", collector);
            collectors.putString(collector.getUUID().toString(), player.getUUID().toString());
            V12.say(player, "telrelin.tax_collector.arrived", ChatFormatting.GOLD);
        }
        instance.data().put(COLLECTORS, collectors);
        // Clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
        instance.data().putInt("tax", Math.clamp(ctx.params().getInt("tax_percent"), 0, 100));
        instance.data().putInt("bounty", Math.max(0, ctx.params().getInt("bounty")));
    }

    @Override
    public void onEntityDeath(EventInstance instance, MinecraftServer server, LivingEntity victim, DamageSource source) {
        CompoundTag collectors = Nbt.compound(instance.data(), COLLECTORS);
        String owner = Nbt.getString(collectors, victim.getUUID().toString(), "");
        // An empty owner means the victim is not a collector recorded by this event.
        if (owner.isEmpty()) {
            return;
        }
        // If Nbt.compound returns the stored compound, this removal also keeps end() from taxing
        // this player.
        collectors.remove(victim.getUUID().toString());

        ServerPlayer taxpayer = server.getPlayerList().getPlayer(UUID.fromString(owner));
        if (taxpayer != null) {
            V12.say(taxpayer, "telrelin.tax_collector.cancelled", ChatFormatting.GREEN);
        }
        // Any player killer gets the bounty, not only the taxpayer; the 30 fallback applies only
        // if no bounty was stored.
        if (source.getEntity() instanceof ServerPlayer killer) {
            V12.chips(killer, Nbt.getInt(instance.data(), "bounty", 30));
        }
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        if (reason == EndReason.EXPIRED) {
            CompoundTag collectors = Nbt.compound(instance.data(), COLLECTORS);
            for (String collector : collectors.getAllKeys()) {
                ServerPlayer player = server.getPlayerList().getPlayer(UUID.fromString(Nbt.getString(collectors, collector, "")));
                // Owners who are offline at expiry are skipped and pay nothing.
                if (player == null) {
                    continue;
                }
                // Multiplies before dividing, in long arithmetic: 250 chips at 20 percent gives
                // 250*20/100 = 50, and 4 chips gives 80/100 = 0.
                long tax = Chips.value(player) * Nbt.getInt(instance.data(), "tax", 20) / 100L;
                long taken = V12.takeChips(player, tax);
                // Reports the amount takeChips actually removed, which is capped at the player's
                // balance.
                V12.say(player, "telrelin.tax_collector.collected", ChatFormatting.RED, taken);
            }
        }
        forEachTracked(instance, "mobs", server, V12::discard);
    }
}
