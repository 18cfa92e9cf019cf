/*
 * Registers this package's events with EventRegistry, building several inline from the generic
 * TimedPlayerEvent and PlayerActionEvent with apply, tick, remove and end callbacks. The two
 * static helpers behind the action events work directly on the world: one scans the blocks around
 * a player to light fires, the other finds air above or beside a player to drop a damaging anvil.
 * Timed callbacks share state through each instance's data, keyed by player UUID where one
 * player's state must not clash with another's.
 */
package net.telrelin.event.impl.extra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

import net.chaoscore.util.Nbt;
import net.telrelin.TelreLin;
import net.telrelin.event.EventRegistry;
import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.event.impl.basic.PlayerActionEvent;
import net.telrelin.event.impl.basic.TimedPlayerEvent;
import net.telrelin.network.ChaosNetworking;
import net.telrelin.network.ScreenShakePayload;
import net.telrelin.util.BlockSnapshot;
import net.telrelin.util.BuildUtil;
import net.telrelin.util.ChaosText;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.SpawnUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Registration for the additional events. */
public final class ExtraEvents {
    /**
     * An ADD_MULTIPLIED_TOTAL of -1.0 multiplies the final jump strength by 0; the fixed id lets a
     * repeat apply update rather than stack, and lets onRemove delete it by id.
     */
    private static final AttributeModifier NO_JUMP = new AttributeModifier(
            TelreLin.id("cartoon_moment"), -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

    private ExtraEvents() {
    }

    public static void register() {
        // ================= BASIC =================
        EventRegistry.register(new DuckEvent("inner_duck"));

        // Stun effects, jump removal and feedback are applied once; the jump modifier is removed again on end.
        EventRegistry.register(new TimedPlayerEvent("cartoon_moment", Tier.BASIC, Polarity.NEGATIVE, 4, 4, Set.of("stun"))
                .onApply((instance, player) -> {
                    PlayerUtil.effect(player, MobEffects.MOVEMENT_SLOWDOWN, 80, 9);
                    PlayerUtil.effect(player, MobEffects.DIG_SLOWDOWN, 80, 2);
                    PlayerUtil.effect(player, MobEffects.WEAKNESS, 80, 2);
                    // The attribute may be missing, hence the null check; the modifier is
                    // transient, so it is not saved with the player.
                    AttributeInstance jump = player.getAttribute(Attributes.JUMP_STRENGTH);
                    if (jump != null) jump.addOrUpdateTransientModifier(NO_JUMP);
                    ChaosNetworking.send(player, new ScreenShakePayload(0.6f, 20));
                    PlayerUtil.level(player).playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 1.5f, 0.6f);
                    player.sendSystemMessage(ChaosText.tr("telrelin.cartoon.slip").withStyle(ChatFormatting.YELLOW), true);
                })
                .onRemove((instance, player) -> {
                    AttributeInstance jump = player.getAttribute(Attributes.JUMP_STRENGTH);
                    // Removes by the same id that was added, so one removal suffices even if apply
                    // ran more than once.
                    if (jump != null) jump.removeModifier(NO_JUMP.id());
                }));

        EventRegistry.register(new RascalEvent("you_rascal"));

        // The cloud position is stored at apply time, so the cloud stays where it was released.
        EventRegistry.register(new TimedPlayerEvent("it_wasnt_me", Tier.BASIC, Polarity.POSITIVE, 10, 10, Set.of())
                .onApply((instance, player) -> {
                    // Keyed by UUID so each affected player keeps a separate cloud, stored as a
                    // packed long.
                    instance.data().putLong("cloud_" + player.getUUID(), player.blockPosition().asLong());
                    PlayerUtil.level(player).playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 2f, 0.3f);
                    player.sendSystemMessage(ChaosText.tr("telrelin.fart").withStyle(ChatFormatting.GREEN), true);
                })
                .onTick((instance, player, age) -> {
                    // Acts only on ages divisible by 5.
                    if (age % 5 != 0) return;
                    ServerLevel level = PlayerUtil.level(player);
                    // Falls back to the player's current position if no cloud was stored.
                    BlockPos pos = BlockPos.of(Nbt.getLong(instance.data(),
                            "cloud_" + player.getUUID(), player.blockPosition().asLong()));
                    level.sendParticles(ParticleTypes.SNEEZE, pos.getX() + 0.5, pos.getY() + 0.8, pos.getZ() + 0.5,
                            25, 1.4, 0.6, 1.4, 0.01);
                    // The box is the cloud block grown 3.5 blocks each way, 8 blocks across; every
                    // Mob inside gets Poison II for 100 ticks credited to the player, reapplied
                    // every 5 ticks, while players are not Mob and so are spared.
                    for (Mob mob : level.getEntitiesOfClass(Mob.class, new AABB(pos).inflate(3.5))) {
                        mob.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 1), player);
                    }
                }));

        // Addiction: players may wager XP for a chance at a prize.
        EventRegistry.register(new AddictionQuest("addiction"));

        // ================= RARE =================
        EventRegistry.register(new PlayerActionEvent("marshmallows", Tier.RARE, Polarity.NEGATIVE, Set.of(),
                (player, ctx) -> marshmallows(player)));

        EventRegistry.register(new TimedPlayerEvent("need_to_pee", Tier.RARE, Polarity.NEGATIVE, 20, 20, Set.of())
                .onApply((instance, player) -> {
                    ServerLevel level = PlayerUtil.level(player);
                    // The instance data given to place is the same data read by restoreAll when
                    // the event ends.
                    BuildUtil.place(level, player.blockPosition(), Blocks.WATER.defaultBlockState(), instance.data());
                })
                .onEnd((instance, server) -> BlockSnapshot.restoreAll(instance.data(), server)));

        EventRegistry.register(new PlayerActionEvent("blacksmith_curse", Tier.RARE, Polarity.NEGATIVE, Set.of(),
                (player, ctx) -> dropAnvil(player, ctx.random())));

        // ================= EPIC =================
        EventRegistry.register(new AbsoluteChaosEvent("absolute_chaos"));
        EventRegistry.register(new BobTheDestroyerEvent("bob_the_destroyer"));
        EventRegistry.register(new CoalAddictionQuest("coal_addiction"));
    }

    /** Lights fires beside nearby flammable blocks, or on open ground if there are none. */
    static void marshmallows(ServerPlayer player) {
        ServerLevel level = PlayerUtil.level(player);
        List<BlockPos> flammable = new ArrayList<>();
        List<BlockPos> other = new ArrayList<>();
        BlockPos center = player.blockPosition();
        // Scans x and z from -4 to 4 and y from -2 to 3 around the feet, 9 by 6 by 9 = 486 blocks;
        // betweenClosed reuses one mutable position, so stored entries are copied with
        // immutable().
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-4, -2, -4), center.offset(4, 3, 4))) {
            BlockState state = level.getBlockState(pos);
            // Air and fluid-filled blocks are never fire targets or fire bases.
            if (state.isAir() || !state.getFluidState().isEmpty()) continue;
            BlockPos above = pos.above();
            if (state.ignitedByLava()) {
                // Takes the first air neighbour in Direction order (down, up, north, south, west,
                // east); two flammable blocks can add the same air spot.
                for (Direction direction : Direction.values()) {
                    BlockPos side = pos.relative(direction);
                    if (level.getBlockState(side).isAir()) {
                        flammable.add(side.immutable());
                        break;
                    }
                }
            } else if (level.getBlockState(above).isAir() && SpawnUtil.isGround(level, pos)) {
                other.add(above.immutable());
            }
        }
        Collections.shuffle(flammable);
        Collections.shuffle(other);
        // Flammable spots win whenever any exist: up to 8 of them, else up to 3 ground spots,
        // picked at random by the shuffles; with neither, nothing burns.
        List<BlockPos> targets = flammable.isEmpty() ? other.subList(0, Math.min(3, other.size()))
                : flammable.subList(0, Math.min(8, flammable.size()));
        for (BlockPos pos : targets) {
            if (level.getWorldBorder().isWithinBounds(pos)) {
                // getState picks the fire block that fits that position.
                level.setBlockAndUpdate(pos, BaseFireBlock.getState(level, pos));
            }
        }
    }

    /** Drops an anvil on or near the player. */
    static void dropAnvil(ServerPlayer player, Random random) {
        ServerLevel level = PlayerUtil.level(player);
        // Drop from directly overhead when there is a clear column of headroom; otherwise beside the player.
        BlockPos head = player.blockPosition().above(1);
        BlockPos spot = null;
        // For heights 4, 3 then 2, needs air from 2 above the feet through height+1 and drops from
        // the top of that column: if the block 5 above is solid but 2 to 4 are air, height 4 fails
        // and the anvil starts 4 above. A solid block 2 above rules out every height.
        for (int height = 4; height >= 2 && spot == null; height--) {
            boolean clear = true;
            for (int up = 2; up <= height + 1; up++) {
                if (!level.getBlockState(player.blockPosition().above(up)).isAir()) {
                    clear = false;
                }
            }
            if (clear) {
                spot = player.blockPosition().above(height + 1);
            }
        }
        if (spot == null) {
            Optional<BlockPos> beside = SpawnUtil.findSpawnPos(level, player.blockPosition(), 1, 2, random);
            if (beside.isEmpty()) return;
            // Prefer two blocks above the spot beside the player, else one block above it.
            spot = beside.get().above(2);
            if (!level.getBlockState(spot).isAir()) {
                spot = beside.get().above();
            }
        }
        // Last guard: the chosen spot must still be air and must not be the player's head block.
        if (!level.getBlockState(spot).isAir() || head.equals(spot)) {
            return;
        }
        FallingBlockEntity anvil = FallingBlockEntity.fall(level, spot, net.minecraft.world.level.block.Blocks.ANVIL.defaultBlockState());
        // Falling-block damage of 2 per block fallen, capped at 40.
        anvil.setHurtsEntities(2f, 40);
    }
}
