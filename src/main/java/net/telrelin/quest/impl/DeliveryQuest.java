/*
 * Sends each target player to a surface spot 50-120 blocks away, lit by a beam and marked by a
 * waypoint, to deliver one package chosen for the whole instance. Every 10 ticks, tick checks each
 * unresolved online player. When a player is within 3 blocks of their spot and holds at least the
 * package count, exactly that many matching items are removed and the quest completes. It reuses
 * InventoryGainQuest.Target and its count method for matching. The waypoint is re-sent on join and
 * removed on end.
 */
package net.telrelin.quest.impl;

import java.util.List;
import java.util.UUID;

import net.chaoscore.util.Nbt;
import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.Tier;
import net.telrelin.quest.QuestEvent;
import net.telrelin.util.LocationUtil;
import net.telrelin.util.PlayerUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * A beam of light shines at a location 50-120 blocks away; the player must reach it carrying the
 * listed resources and hand them over (they are consumed).
 */
public class DeliveryQuest extends QuestEvent {

    /**
     * The log entry matches any log through ItemTags.LOGS, so displayItem only names the icon
     * shown. For example, index 2 asks for 5 bread.
     */
    private static final List<InventoryGainQuest.Target> PACKAGES = List.of(
            new InventoryGainQuest.Target("minecraft:cobblestone", s -> s.is(Items.COBBLESTONE), 16),
            new InventoryGainQuest.Target("minecraft:oak_log", s -> s.is(ItemTags.LOGS), 8),
            new InventoryGainQuest.Target("minecraft:bread", s -> s.is(Items.BREAD), 5),
            new InventoryGainQuest.Target("minecraft:iron_ingot", s -> s.is(Items.IRON_INGOT), 3));

    public DeliveryQuest(String path) {
        super(path, Tier.RARE, 240);
    }

    private static InventoryGainQuest.Target target(EventInstance instance) {
        // floorMod keeps the stored index in range: a stored 5 with four packages gives index 1,
        // oak logs. A missing key gives 0, cobblestone.
        return PACKAGES.get(Math.floorMod(Nbt.getInt(instance.data(), "target", 0), PACKAGES.size()));
    }

    private String waypointId(EventInstance instance) {
        return instance.uuid() + "/delivery";
    }

    @Override
    protected int rollGoal(EventContext ctx) {
        return 0;
    }

    @Override
    protected void setup(EventInstance instance, EventContext ctx) {
        // Stored on the instance rather than per player, so every participant must bring the same
        // package.
        instance.data().putInt("target", ctx.random().nextInt(PACKAGES.size()));
        for (ServerPlayer player : ctx.targets()) {
            // When no surface spot is found, the player has no "pos" key and tick skips them.
            LocationUtil.randomSurface(PlayerUtil.level(player), player.blockPosition(), 50, 120, ctx.random())
                    .ifPresent(pos -> {
                        playerData(instance, player.getUUID()).putLong("pos", pos.asLong());
                        QuestUtil.waypoint(player, waypointId(instance), pos, "telrelin.waypoint.delivery");
                    });
        }
    }

    @Override
    protected String objectiveItem(EventInstance instance) {
        return target(instance).displayItem();
    }

    @Override
    protected String objectiveKey(EventInstance instance) {
        return objectiveKey();
    }

    @Override
    public void tick(EventInstance instance, MinecraftServer server) {
        // Checks run every 10 ticks, that is twice a second.
        if (instance.remainingTicks() % 10 != 0) {
            return;
        }
        InventoryGainQuest.Target target = target(instance);
        for (UUID uuid : instance.participants()) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            CompoundTag data = playerData(instance, uuid);
            if (player == null || state(instance, uuid) != 0 || !data.contains("pos")) {
                continue;
            }
            BlockPos pos = BlockPos.of(Nbt.getLong(data, "pos", 0L));
            // The beam is redrawn only on every other check, once per second.
            if (instance.remainingTicks() % 20 == 0) {
                QuestUtil.beam(PlayerUtil.level(player), pos);
            }
            // Counting first guarantees take finds the full amount. For example, with stacks of 12
            // and 8 cobblestone and 16 needed, take removes 12 and then 4.
            if (QuestUtil.near(player, pos, 3.0) && InventoryGainQuest.count(player, target) >= target.count()) {
                take(player, target);
                complete(instance, player);
            }
        }
    }

    private static void take(ServerPlayer player, InventoryGainQuest.Target target) {
        Inventory inventory = player.getInventory();
        int left = target.count();
        // Slots are walked in index order and the loop stops once left reaches 0, so surplus items
        // stay.
        for (int i = 0; i < inventory.getContainerSize() && left > 0; i++) {
            ItemStack stack = inventory.getItem(i);
            if (target.matches().test(stack)) {
                // min prevents shrinking a stack by more than is still owed.
                int used = Math.min(left, stack.getCount());
                stack.shrink(used);
                left -= used;
            }
        }
    }

    @Override
    public void onPlayerJoin(EventInstance instance, ServerPlayer player) {
        // Waypoints are sent per player, so a rejoining player needs theirs shown again after the
        // superclass handling.
        super.onPlayerJoin(instance, player);
        CompoundTag data = playerData(instance, player.getUUID());
        if (data.contains("pos")) {
            QuestUtil.waypoint(player, waypointId(instance), BlockPos.of(Nbt.getLong(data, "pos", 0L)),
                    "telrelin.waypoint.delivery");
        }
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        super.end(instance, server, reason);
        QuestUtil.removeWaypoint(server, waypointId(instance));
    }
}
