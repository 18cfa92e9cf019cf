/*
 * Buries one treasure chest near each target and guides that player to it with note block beeps.
 * setup looks for a random surface spot near each player, places a loot chest 2 or 3 blocks below
 * it, and records the chest position and dimension in that player's quest data. Each tick, every
 * online, living participant whose state is 0 and who is in the chest's dimension either completes
 * the quest on reaching the chest or hears a beep. The beep repeats faster and sounds higher the
 * closer the player is. A player for whom no spot was found gets no chest and is skipped by tick.
 */
package net.telrelin.event.impl.v12;

import java.util.UUID;

import net.chaoscore.util.Nbt;
import net.telrelin.TelreLin;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.Tier;
import net.telrelin.quest.QuestEvent;
import net.telrelin.util.LocationUtil;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.WorldUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Buried treasure: follow the beeps to the hidden chest. */
public class MetalDetectorQuest extends QuestEvent {
    public MetalDetectorQuest(String path) {
        super(path, Tier.RARE, 120);
    }

    @Override
    protected int rollGoal(EventContext ctx) {
        return 0;
    }

    @Override
    protected void setup(EventInstance instance, EventContext ctx) {
        for (ServerPlayer player : ctx.targets()) {
            ServerLevel level = PlayerUtil.level(player);
            LocationUtil.randomSurface(level, player.blockPosition(), 10, 30, ctx.random()).ifPresent(surface -> {
                // "Buried": a few blocks under the surface, never replacing a block entity or unbreakable block.
                BlockPos pos = surface.below(2 + ctx.random().nextInt(2));
                BlockState state = level.getBlockState(pos);
                // A negative destroy speed marks an unbreakable block. In either case no chest is
                // placed and no data is recorded for this player.
                if (state.hasBlockEntity() || state.getDestroySpeed(level, pos) < 0) {
                    return;
                }
                PlayerUtil.placeLootChest(level, pos, TelreLin.lootTable("event/rare/treasure"));
                CompoundTag data = playerData(instance, player.getUUID());
                data.putLong("chest", pos.asLong());
                data.putString("dim", level.dimension().location().toString());
            });
        }
    }

    public static BlockPos chest(CompoundTag data) {
        // Returns null when no chest was recorded, which is how tick skips players without one.
        return data.contains("chest") ? BlockPos.of(Nbt.getLong(data, "chest", 0)) : null;
    }

    @Override
    public void tick(EventInstance instance, MinecraftServer server) {
        for (UUID uuid : instance.participants()) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player == null || !player.isAlive() || state(instance, uuid) != 0) {
                continue;
            }
            CompoundTag data = playerData(instance, uuid);
            BlockPos chest = chest(data);
            // Compares dimension id strings, so a player in another dimension gets no beeps and
            // cannot complete the quest.
            if (chest == null || !player.level().dimension().location().toString()
                    .equals(Nbt.getString(data, "dim", ""))) {
                continue;
            }
            double dx = player.getX() - (chest.getX() + 0.5);
            double dz = player.getZ() - (chest.getZ() + 0.5);
            double distance = Math.sqrt(dx * dx + dz * dz);
            // Counts as found within 1.5 blocks horizontally of the chest's center and within 5
            // blocks vertically of its y.
            if (distance < 1.5 && Math.abs(player.getY() - chest.getY()) < 5) {
                V12.say(player, "telrelin.metal_detector.found", ChatFormatting.GOLD);
                complete(instance, player);
                continue;
            }
            // Beep faster (and pitch higher) as you get warmer.
            int interval = (int) Math.max(4, Math.min(40, distance * 1.3));
            // Timing uses the event's shared remaining ticks, so each beep lands on a multiple of
            // the interval.
            if (instance.remainingTicks() % interval == 0) {
                // Pitch is 2.0 minus distance / 20, never below 0.5. Example: 10 blocks gives 1.5,
                // and 30 blocks or more gives 0.5.
                float pitch = (float) Math.max(0.5, 2.0 - distance / 20.0);
                WorldUtil.playSoundTo(player, SoundEvents.NOTE_BLOCK_PLING, Vec3.ZERO, 0.8f, pitch);
            }
        }
    }

    @Override
    protected void punish(EventInstance instance, ServerPlayer player) {
        V12.say(player, "telrelin.metal_detector.missed", ChatFormatting.GRAY);
    }
}
