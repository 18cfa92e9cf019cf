/*
 * Runs a timed duel between two living players who share a level. start picks the pair from
 * shuffled targets, builds a glass box 40 blocks above the first fighter, and saves each fighter's
 * dimension and position under "fighters" in the instance data before teleporting them in.
 * allowDeath stops the first lethal hit on either fighter, pays the other fighter and finishes the
 * instance. end sends online fighters back to their saved spots and restores the arena blocks,
 * while onLateEnd sends back a player who was not handled there.
 */
package net.telrelin.event.impl.v12;

import java.util.ArrayList;
import java.util.Collections;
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
import net.telrelin.util.BlockSnapshot;
import net.telrelin.util.BuildUtil;
import net.telrelin.util.ChaosText;
import net.telrelin.util.PlayerUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/**
 * The classic duel: two random players are pulled into a glass arena built
 * above the first of them. The fighter who would die is saved at one heart
 * instead, and the other fighter gets the reward. Both fighters are then
 * returned to where they were.
 */
public class GladiatorsEvent extends EpicEvent {
    /**
     * Key of the compound that maps each fighter's UUID string to their saved return position;
     * isFighter also uses its keys as the set of fighters.
     */
    private static final String FIGHTERS = "fighters";

    public GladiatorsEvent(String path) {
        // Defaults are a 120 second duel and a 50 chip reward.
        super(path, Polarity.MIXED, EventType.TIMED, Scope.WORLD, Set.of("arena_duel"));
        param("seconds", 120);
        param("reward", 50);
    }

    @Override
    public boolean canRun(EventContext ctx) {
        // canRun needs a valid pair to exist among the targets as given; start searches again
        // after shuffling.
        return pair(ctx.targets()) != null;
    }

    /**
     * Returns the first pair found: a player a who is alive and whose dimension has no ceiling,
     * then any other living player in the same level. Only a is checked for a ceiling, because the
     * arena is built above a and b shares a's level. Returns null when no pair exists, for example
     * with one player or with every living player alone in their level.
     */
    private static List<ServerPlayer> pair(List<ServerPlayer> players) {
        for (ServerPlayer a : players) {
            if (!a.isAlive() || a.level().dimensionType().hasCeiling()) {
                continue;
            }
            for (ServerPlayer b : players) {
                if (b != a && b.isAlive() && b.level() == a.level()) {
                    return List.of(a, b);
                }
            }
        }
        return null;
    }

    @Override
    public int rollDuration(EventContext ctx) {
        return seconds(ctx, "seconds");
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        // Copies the targets before shuffling, so the shuffle does not change ctx.targets() and
        // the pair is not always the first listed players.
        List<ServerPlayer> pool = new ArrayList<>(ctx.targets());
        Collections.shuffle(pool, ctx.random());
        List<ServerPlayer> pair = pair(pool);
        if (pair == null) {
            instance.finish();
            return;
        }

        ServerLevel level = PlayerUtil.level(pair.getFirst());
        BlockPos center = pair.getFirst().blockPosition().above(40);
        // Keeps the glass roof, which sits at center.y + 4, under the build limit. Example: with a
        // max build height of 320 and a fighter at y 290, center is 330, and 336 >= 320 moves it
        // to 313, so the box spans y 312 to 317.
        if (center.getY() + 6 >= level.getMaxBuildHeight()) {
            center = new BlockPos(center.getX(), level.getMaxBuildHeight() - 7, center.getZ());
        }

        // Glass shell with a smooth stone floor, 40 blocks above the first fighter.
        BuildUtil.box(level, center.offset(-6, -1, -6), center.offset(6, 4, 6),
                Blocks.GLASS.defaultBlockState(), true, instance.data());
        // Runs after the glass box so the smooth stone replaces the glass of the bottom layer
        // inside an 11 by 11 square. The glass stays as a one block rim around it.
        BuildUtil.box(level, center.offset(-5, -1, -5), center.offset(5, -1, 5),
                Blocks.SMOOTH_STONE.defaultBlockState(), false, instance.data());
        instance.data().putLong("center", center.asLong());

        CompoundTag fighters = new CompoundTag();
        // The return spot is read before the teleport, so it is where the fighter stood. Fighter 0
        // lands 4 blocks toward negative z facing yaw 0 and fighter 1 lands 4 blocks toward
        // positive z facing yaw 180, so they stand 8 blocks apart facing each other on the stone
        // floor. Then both are healed to full.
        for (int i = 0; i < 2; i++) {
            ServerPlayer fighter = pair.get(i);
            CompoundTag back = new CompoundTag();
            back.putString("dim", fighter.level().dimension().location().toString());
            back.putDouble("x", fighter.getX());
            back.putDouble("y", fighter.getY());
            back.putDouble("z", fighter.getZ());
            fighters.put(fighter.getUUID().toString(), back);
            fighter.teleportTo(level, center.getX() + 0.5, center.getY(),
                    center.getZ() + 0.5 + (i == 0 ? -4 : 4), i == 0 ? 0f : 180f, 0f);
            fighter.setHealth(fighter.getMaxHealth());
        }
        instance.data().put(FIGHTERS, fighters);
        // Clamps the reward at zero or more and stores it, so allowDeath pays the value fixed at
        // start.
        instance.data().putInt("reward", Math.max(0, ctx.params().getInt("reward")));

        ctx.server().getPlayerList().broadcastSystemMessage(ChaosText.tr(
                "telrelin.gladiators.start", pair.get(0).getDisplayName(),
                pair.get(1).getDisplayName()).withStyle(ChatFormatting.GOLD), false);
    }

    private static boolean isFighter(EventInstance instance, UUID playerId) {
        return Nbt.compound(instance.data(), FIGHTERS).contains(playerId.toString());
    }

    @Override
    public boolean allowDeath(EventInstance instance, ServerPlayer player, DamageSource source) {
        // A death proceeds normally for non-fighters and once "over" is set. So only the first
        // lethal hit on either fighter is stopped.
        if (!isFighter(instance, player.getUUID()) || Nbt.getBoolean(instance.data(), "over", false)) {
            return true;
        }
        // 2.0 health is one heart. "over" is set before paying, so a later lethal hit in this
        // instance is no longer stopped.
        player.setHealth(2.0f);
        instance.data().putBoolean("over", true);
        MinecraftServer server = player.level().getServer();
        // Pays every fighter key except the loser, which with two fighters is the opponent. An
        // offline winner gets no chips and no message.
        for (String id : Nbt.compound(instance.data(), FIGHTERS).getAllKeys()) {
            if (id.equals(player.getUUID().toString())) {
                continue;
            }
            ServerPlayer winner = server.getPlayerList().getPlayer(UUID.fromString(id));
            if (winner != null) {
                V12.chips(winner, Nbt.getInt(instance.data(), "reward", 50));
                server.getPlayerList().broadcastSystemMessage(ChaosText.tr(
                        "telrelin.gladiators.won", winner.getDisplayName(),
                        player.getDisplayName()).withStyle(ChatFormatting.GOLD), false);
            }
        }
        instance.finish();
        // Returning false cancels the death after finish has been requested.
        return false;
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        CompoundTag fighters = Nbt.compound(instance.data(), FIGHTERS);
        // Fighters are moved out before restoreAll runs, so the arena is gone only once they are
        // back at their saved spots. Offline fighters are skipped here.
        for (String id : fighters.getAllKeys()) {
            ServerPlayer fighter = server.getPlayerList().getPlayer(UUID.fromString(id));
            if (fighter != null) {
                sendBack(fighter, Nbt.compound(fighters, id));
            }
        }
        BlockSnapshot.restoreAll(instance.data(), server);
    }

    private static void sendBack(ServerPlayer player, CompoundTag back) {
        // Falls back to the overworld when the saved dimension is missing, cannot be parsed or is
        // not loaded. Missing coordinates default to 0, 64, 0.
        ResourceLocation dim = ResourceLocation.tryParse(Nbt.getString(back, "dim", ""));
        ServerLevel level = dim == null ? null
                : player.level().getServer().getLevel(ResourceKey.create(Registries.DIMENSION, dim));
        if (level == null) {
            level = player.level().getServer().getLevel(Level.OVERWORLD);
        }
        player.teleportTo(level, Nbt.getDouble(back, "x", 0), Nbt.getDouble(back, "y", 64),
                Nbt.getDouble(back, "z", 0), player.getYRot(), 0f);
        // Clears the fall distance built up in the arena so it is not applied after the teleport.
        player.resetFallDistance();
    }

    @Override
    public boolean needsLateEnd() {
        return true;
    }

    @Override
    public void onLateEnd(EventInstance instance, ServerPlayer player) {
        CompoundTag fighters = Nbt.compound(instance.data(), FIGHTERS);
        // A player with no saved entry gets an empty tag and is not moved.
        CompoundTag back = Nbt.compound(fighters, player.getUUID().toString());
        if (!back.isEmpty()) {
            sendBack(player, back);
        }
    }
}
