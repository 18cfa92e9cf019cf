/*
 * Runs a timed positive event that gives participants extra loot. Breaking overworld or nether
 * base stone can drop a weighted random ore item, and killing a mob drops gold ingots with a
 * chance of a diamond. start copies the configured ore chance into the instance data so the block
 * hook, which gets no context, can read it later. Both hooks share one Random and end with the
 * same particle burst at the drop spot.
 */
package net.telrelin.event.impl.epic;

import java.util.List;
import java.util.Random;
import java.util.Set;

import net.chaoscore.util.Nbt;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.util.PlayerUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Broken stone has a chance to drop a weighted random ore; mobs killed by a participant drop gold
 * ingots and sometimes a diamond.
 */
public class MidasTouchEvent extends EpicEvent {

    /**
     * Item paired with its relative weight for randomOre; a weight is a share of the list total,
     * not a percentage.
     */
    private record Drop(Item item, int weight) {}

    /**
     * Weights sum to 118, so a diamond or an emerald each comes up 4 times in 118 rolls and coal
     * 30 times.
     */
    private static final List<Drop> ORES = List.of(
            new Drop(Items.COAL, 30),
            new Drop(Items.RAW_IRON, 30),
            new Drop(Items.RAW_GOLD, 20),
            new Drop(Items.RAW_COPPER, 20),
            new Drop(Items.LAPIS_LAZULI, 10),
            new Drop(Items.DIAMOND, 4),
            new Drop(Items.EMERALD, 4)
    );

    private final Random random = new Random();

    public MidasTouchEvent(String path) {
        super(path, Polarity.POSITIVE, EventType.TIMED, Set.of("midas"));
        param("seconds", 300);
        param("ore_chance", 0.15);
    }

    @Override
    public int rollDuration(EventContext ctx) { return seconds(ctx, "seconds"); }

    @Override
    public void start(EventInstance inst, EventContext ctx) {
        // Stored on the instance because onBlockBroken only receives the instance, not the context
        // that holds the parameters.
        inst.data().putDouble("ore_chance", ctx.params().getDouble("ore_chance"));
    }

    @Override
    public void onEntityDeath(EventInstance inst, MinecraftServer server, LivingEntity victim, DamageSource source) {
        // Only Mob kills by a player who is a participant drop anything; every other death returns
        // early.
        if (!(victim instanceof Mob)) return;
        if (!(source.getEntity() instanceof ServerPlayer player)) return;
        if (!inst.participants().contains(player.getUUID())) return;
        ServerLevel level = (ServerLevel) victim.level();
        // Drops 1 to 3 gold ingots, since nextInt(3) gives 0 to 2.
        Block.popResource(level, victim.blockPosition(), new ItemStack(Items.GOLD_INGOT, 1 + random.nextInt(3)));
        if (random.nextDouble() < 0.1) Block.popResource(level, victim.blockPosition(), new ItemStack(Items.DIAMOND));
        sparkle(level, victim.blockPosition());
    }

    @Override
    public void onBlockBroken(EventInstance inst, ServerPlayer player, BlockPos pos, BlockState state) {
        if (!state.is(BlockTags.BASE_STONE_OVERWORLD) && !state.is(BlockTags.BASE_STONE_NETHER)) return;
        // 0.15 is passed as the fallback for when the instance data holds no ore_chance.
        double chance = Nbt.getDouble(inst.data(), "ore_chance", 0.15);
        // With a chance of 0.15, a roll of 0.12 goes on to drop and 0.2 returns, so about 15% of
        // qualifying breaks drop ore.
        if (random.nextDouble() >= chance) return;
        ServerLevel level = PlayerUtil.level(player);
        Block.popResource(level, pos, new ItemStack(randomOre()));
        sparkle(level, pos);
    }

    private Item randomOre() {
        int total = ORES.stream().mapToInt(Drop::weight).sum();
        int r = random.nextInt(total);
        // Subtracts weights in list order until r goes negative: with r = 65, coal leaves 35, raw
        // iron leaves 5 and raw gold leaves -15, so raw gold is picked.
        for (Drop d : ORES) { r -= d.weight(); if (r < 0) return d.item(); }
        return Items.COAL;
    }

    private static void sparkle(ServerLevel level, BlockPos pos) {
        level.sendParticles(ParticleTypes.WAX_ON, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 12, 0.4, 0.4, 0.4, 0.05);
    }
}
