package net.telrelin.item;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.telrelin.ChaosServer;
import net.telrelin.event.EventRegistry;
import net.telrelin.event.impl.rare.FlightEvent;
import net.telrelin.util.PlayerUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Abilities of the mythics: the chaos blade curses what it hits and heals its wielder on a kill,
 * the eternity wings give flight, the void pickaxe sends what it mines straight into the
 * inventory. The chaos staff casts on its own (ChaosStaffItem).
 */
public final class MythicAbilities {
    private static final List<Holder<MobEffect>> CURSES = List.of(MobEffects.WITHER, MobEffects.MOVEMENT_SLOWDOWN,
            MobEffects.WEAKNESS, MobEffects.LEVITATION, MobEffects.POISON, MobEffects.BLINDNESS);
    /** Players wearing the wings, so their flight is taken back when the wings come off. */
    private static final Set<UUID> WINGED = new HashSet<>();

    private MythicAbilities() {}

    public static boolean hasWings(ServerPlayer player) {
        return player.getItemBySlot(EquipmentSlot.CHEST).is(ChaosItems.ETERNITY_WINGS);
    }

    /**
     * Wearing the wings allows flight. Taking them off ends that flight, unless a flight event
     * still covers the player; anyone flying or airborne then gets Slow Falling, as FlightEvent
     * does. Creative and spectator players are left alone.
     */
    public static void tickWings(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.isCreative() || player.isSpectator()) continue;
            if (hasWings(player)) {
                // Also while a flight event allows flight, since its end leaves wearers flying.
                WINGED.add(player.getUUID());
                if (player.getAbilities().mayfly) continue;
                player.getAbilities().mayfly = true;
                player.onUpdateAbilities();
            } else if (WINGED.remove(player.getUUID()) && !inFlightEvent(player)) {
                boolean wasFlying = player.getAbilities().flying;
                player.getAbilities().mayfly = false;
                player.getAbilities().flying = false;
                player.onUpdateAbilities();
                if (wasFlying || !player.onGround()) PlayerUtil.effect(player, MobEffects.SLOW_FALLING, 200, 0);
            }
        }
    }

    private static boolean inFlightEvent(ServerPlayer player) {
        ChaosServer chaos = ChaosServer.get();
        return chaos != null && chaos.events().running().stream().anyMatch(i ->
                EventRegistry.get(i.eventId()) instanceof FlightEvent && i.participants().contains(player.getUUID()));
    }

    /** A kill with the chaos blade heals its wielder by 4. */
    public static void afterDeath(LivingEntity entity, DamageSource source) {
        if (source.getDirectEntity() instanceof ServerPlayer player && player != entity
                && player.getMainHandItem().is(ChaosItems.CHAOS_BLADE)) player.heal(4f);
    }

    /** A melee hit with the chaos blade puts a random curse on the victim for 5 seconds. */
    public static void afterDamage(LivingEntity victim, DamageSource source) {
        if (!(source.getDirectEntity() instanceof ServerPlayer player) || player == victim || !victim.isAlive()
                || !player.getMainHandItem().is(ChaosItems.CHAOS_BLADE)) return;
        victim.addEffect(new MobEffectInstance(CURSES.get(player.getRandom().nextInt(CURSES.size())), 100, 0), player);
    }

    /**
     * Mining with the void pickaxe outside creative puts the drops straight into the inventory
     * (or at the player's feet when it is full) and removes the block itself, so the normal
     * break is cancelled (false).
     */
    public static boolean beforeBlockBreak(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        if (player.isCreative() || !player.getMainHandItem().is(ChaosItems.VOID_PICKAXE)) return true;
        Block.getDrops(state, level, pos, blockEntity, player, player.getMainHandItem()).forEach(drop -> PlayerUtil.giveOrDrop(player, drop));
        level.removeBlock(pos, false);
        return false;
    }
}
