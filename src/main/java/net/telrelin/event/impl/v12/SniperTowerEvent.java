/*
 * For each target, finds a spot 14 to 20 blocks away, builds a cobblestone pillar there with a
 * ring of cobblestone walls on top, and stands a skeleton with a Power V bow on it, aimed at that
 * player. Every placed block is recorded in the instance data and every skeleton is tracked under
 * "snipers", so end() can discard the skeletons and then restore the recorded blocks.
 */
package net.telrelin.event.impl.v12;

import java.util.Optional;
import java.util.Set;

import net.telrelin.TelreLin;
import net.telrelin.event.ChaosEvent;
import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.event.Scope;
import net.telrelin.event.Tier;
import net.telrelin.event.impl.epic.EpicEvent;
import net.telrelin.util.BlockSnapshot;
import net.telrelin.util.BuildUtil;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.SpawnUtil;
import net.telrelin.util.StructureSpacing;
import net.telrelin.util.WorldUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;

/** Builds a cobblestone pillar 14-20 blocks from each target with a skeleton holding
 *  a Power V bow on top; tower and sniper are removed when the event ends. */
public class SniperTowerEvent extends ChaosEvent {

    /**
     * Pillar height in blocks: the box fills layers base through base+6, the walls sit on layer
     * base+7, and the sniper stands on that same layer inside the ring.
     */
    private static final int HEIGHT = 7;

    public SniperTowerEvent(String path) {
        super(TelreLin.id(path), Tier.RARE, Polarity.NEGATIVE, EventType.TIMED, Scope.PER_PLAYER, Set.of());
        param("seconds", 120);
    }

    @Override
    public int rollDuration(EventContext ctx) {
        // Duration in ticks with a ten second floor: the default 120 gives 2400 ticks, and a
        // configured 3 gives 200.
        return Math.max(10, ctx.params().getInt("seconds")) * 20;
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        for (ServerPlayer player : ctx.targets()) {
            ServerLevel level = PlayerUtil.level(player);
            Optional<BlockPos> found = SpawnUtil.findSpawnPos(level, player.blockPosition(), 14, 20, ctx.random());
            // If no spawn spot is found, this player gets neither a tower nor a sniper.
            if (found.isEmpty()) {
                continue;
            }
            // Everything below is anchored at the position StructureSpacing returns, not the raw
            // spawn spot; that call also receives the event length plus 20 ticks.
            BlockPos base = StructureSpacing.place(level, found.get(), 2, instance.totalTicks() + 20);
            // 3x3 pillar with a ring of walls on top.
            BuildUtil.box(level, base.offset(-1, 0, -1), base.offset(1, HEIGHT - 1, 1),
                    Blocks.COBBLESTONE.defaultBlockState(), false, instance.data());
            BuildUtil.walls(level, base.offset(-1, HEIGHT, -1), base.offset(1, HEIGHT, 1),
                    Blocks.COBBLESTONE_WALL.defaultBlockState(), instance.data());
            // The sniper.
            Mob sniper = EntityType.SKELETON.create(level);
            // The tower is already built at this point, so a failed create still leaves blocks
            // that end() restores.
            if (sniper == null) {
                continue;
            }
            // The +0.5 offsets centre the skeleton on the middle column, inside the wall ring.
            sniper.moveTo(base.getX() + 0.5, base.getY() + HEIGHT, base.getZ() + 0.5, 0, 0);
            sniper.finalizeSpawn(level, level.getCurrentDifficultyAt(base), MobSpawnType.EVENT, null);
            ItemStack bow = new ItemStack(Items.BOW);
            bow.enchant(WorldUtil.enchantment(ctx.server(), Enchantments.POWER), 5);
            sniper.setItemSlot(EquipmentSlot.MAINHAND, bow);
            // Zero drop chance keeps the enchanted bow from dropping when the skeleton dies.
            sniper.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
            sniper.setPersistenceRequired();
            sniper.addTag("telrelin_event_mob");
            sniper.setTarget(player);
            level.addFreshEntity(sniper);
            EpicEvent.track(instance, "snipers", sniper);
        }
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        EpicEvent.forEachTracked(instance, "snipers", server, V12::discard);
        // Restores the blocks that box and walls recorded during start(), after the snipers have
        // been discarded.
        BlockSnapshot.restoreAll(instance.data(), server);
    }
}
