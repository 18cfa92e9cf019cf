/*
 * Places a loot chest near each target that springs an ambush when someone comes close. start
 * stores each chest position under "chests" keyed by the owner's UUID string, and its dimension
 * under "dim_<uuid>". Each tick, every chest not yet flagged "woke_<uuid>" is checked for a
 * non-spectator player within 2.5 blocks of its centre. The first such player sets the flag and
 * triggers wake. The instance finishes when no chest is placed or when every chest has sprung.
 */
package net.telrelin.event.impl.v12;

import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.chaoscore.util.Nbt;
import net.telrelin.TelreLin;
import net.telrelin.event.ChaosEvent;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.event.Scope;
import net.telrelin.event.Tier;
import net.telrelin.util.BuildUtil;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.SpawnUtil;
import net.telrelin.util.StructureSpacing;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Vex;

/** A loot chest placed near each player. Whoever comes close wakes it, and it springs an ambush of three Slimes and two short-lived Vexes. */
public class MimicChestEvent extends ChaosEvent {

    public MimicChestEvent(String path) {
        super(TelreLin.id(path), Tier.RARE, Polarity.MIXED, EventType.TIMED, Scope.PER_PLAYER, Set.of());
        param("seconds", 120);
    }

    /**
     * Seconds are floored at 10 and turned into ticks: 5 gives 200 and 120 gives 2400.
     */
    @Override public int rollDuration(EventContext ctx) { return Math.max(10, ctx.params().getInt("seconds")) * 20; }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        CompoundTag sites = new CompoundTag();
        for (ServerPlayer p : ctx.targets()) {
            ServerLevel level = PlayerUtil.level(p);
            BlockPos spot = SpawnUtil.findSpawnPos(level, p.blockPosition(), 4, 6, ctx.random())
                    .map(c -> StructureSpacing.place(level, c, 1, Math.max(instance.totalTicks(), 20 * 60)))
                    .orElse(null);
            // A target with no spawn spot, or where BuildUtil.canPlace refuses, gets no chest.
            if (spot == null || !BuildUtil.canPlace(level, spot)) continue;
            PlayerUtil.placeLootChest(level, spot, TelreLin.lootTable("event/rare/quest_reward"));
            sites.putLong(p.getUUID().toString(), spot.asLong());
            // The dimension is saved so tick can find the chest's level even after the owner
            // changes level.
            instance.data().putString("dim_" + p.getUUID(), level.dimension().location().toString());
        }
        instance.data().put("chests", sites);
        if (sites.isEmpty()) instance.finish();
    }

    @Override
    public void tick(EventInstance instance, MinecraftServer server) {
        // each site springs once somebody gets close; the event ends when all have sprung
        CompoundTag sites = Nbt.compound(instance.data(), "chests");
        // Becomes true while at least one chest is unsprung; a chest whose owner is offline still
        // counts, so the event keeps running.
        boolean any = false;
        for (String key : sites.getAllKeys()) {
            if (Nbt.getBoolean(instance.data(), "woke_" + key, false)) continue;
            any = true;
            ServerPlayer p = server.getPlayerList().getPlayer(UUID.fromString(key));
            // With the owner offline the chest is not checked this tick, even if other players
            // stand next to it.
            if (p == null) continue;
            BlockPos pos = BlockPos.of(Nbt.getLong(sites, key, 0L));
            // Proximity is checked among players in the chest's level (the owner's, if none was recorded).
            ServerLevel level = PlayerUtil.level(p);
            String dim = instance.data().getString("dim_" + key);
            for (ServerLevel l : server.getAllLevels()) {
                if (l.dimension().location().toString().equals(dim)) level = l;
            }
            for (ServerPlayer near : level.players()) {
                // A squared distance against 6.25 (2.5 squared) avoids a square root.
                if (!near.isSpectator() && near.distanceToSqr(pos.getCenter()) <= 2.5 * 2.5) {
                    // The flag is set before spawning, so a chest springs only once, and the break
                    // stops at the first player found.
                    instance.data().putBoolean("woke_" + key, true);
                    // The ambush is aimed at whoever came close, who need not be the chest's
                    // owner.
                    wake(level, pos, near);
                    break;
                }
            }
        }
        if (!any) instance.finish();
    }

    private static void wake(ServerLevel level, BlockPos pos, ServerPlayer p) {
        level.playSound(null, pos, SoundEvents.CHEST_OPEN, SoundSource.HOSTILE, 1.5f, 0.5f);
        level.playSound(null, pos, SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.HOSTILE, 1.5f, 1.2f);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, 20, 0.4, 0.4, 0.4, 0.02);
        Random rnd = new Random();
        for (int i = 0; i < 5; i++) {
            // Indices 0 to 2 give slimes one block above the chest; indices 3 and 4 give vexes two
            // blocks above it.
            EntityType<? extends Mob> type = i < 3 ? EntityType.SLIME : EntityType.VEX;
            Mob m = SpawnUtil.spawnHostile(level, type, pos.above(i < 3 ? 1 : 2), p, MobSpawnType.EVENT, rnd);
            if (m instanceof Vex vex) vex.setLimitedLife(800); // vexes expire after a while
        }
        V12.say(p, "telrelin.mimic_chest.woke", ChatFormatting.RED);
    }
}
