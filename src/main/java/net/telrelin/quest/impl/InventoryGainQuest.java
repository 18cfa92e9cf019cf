/*
 * Holds a list of possible Targets. Setup picks one index for the whole instance, writes its count
 * as the goal, and records each player's current holding as a baseline. Every 20 ticks, tick sets
 * progress to the current count minus the baseline, but only when that raises it. The static count
 * method is also used by DeliveryQuest.
 */
package net.telrelin.quest.impl;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.chaoscore.util.Nbt;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.Tier;
import net.telrelin.quest.QuestEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Task: gain a set amount of one randomly chosen item. Progress is the inventory count above the
 * amount held when the quest started, checked every second; it only ever goes up.
 */
public class InventoryGainQuest extends QuestEvent {

    /** One possible requirement: the displayed item, how to match stacks, and the amount needed. */
    public record Target(String displayItem, Predicate<ItemStack> matches, int count) {}

    /**
     * Must be non-empty: nextInt and floorMod both throw on a size of 0.
     */
    private final List<Target> targets;

    public InventoryGainQuest(String path, Tier tier, int seconds, List<Target> targets) {
        super(path, tier, seconds);
        this.targets = targets;
    }

    private Target target(EventInstance instance) {
        // floorMod maps any stored index into range; a missing key gives the first target.
        return targets.get(Math.floorMod(Nbt.getInt(instance.data(), "target", 0), targets.size()));
    }

    @Override
    protected int rollGoal(EventContext ctx) {
        return 0; // the goal is set together with the target in setup()
    }

    @Override
    protected void setup(EventInstance instance, EventContext ctx) {
        int index = ctx.random().nextInt(targets.size());
        instance.data().putInt("target", index);
        // The goal is written straight to instance data here, which is why rollGoal returns 0.
        instance.data().putInt("goal", targets.get(index).count());
        for (ServerPlayer player : ctx.targets()) {
            // baseline reads target(instance), so the "target" key must already be written above.
            baseline(instance, player);
        }
    }

    private void baseline(EventInstance instance, ServerPlayer player) {
        playerData(instance, player.getUUID()).putInt("baseline", count(player, target(instance)));
    }

    @Override
    protected String objectiveItem(EventInstance instance) {
        return target(instance).displayItem();
    }

    public static int count(ServerPlayer player, Target target) {
        Inventory inventory = player.getInventory();
        int total = 0;
        // Sums every matching stack across all slots of the player's inventory container.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (target.matches().test(stack)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    @Override
    public void tick(EventInstance instance, MinecraftServer server) {
        if (instance.remainingTicks() % 20 != 0) {
            return;
        }
        Target target = target(instance);
        for (UUID uuid : instance.participants()) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player == null) {
                continue;
            }
            // For example, a baseline of 10 and 14 now held gives 4. Dropping to 8 gives -2, which
            // is not above the stored progress, so progress never falls.
            int gained = count(player, target) - Nbt.getInt(playerData(instance, uuid), "baseline", 0);
            if (gained > progress(instance, uuid)) {
                setProgress(instance, player, gained);
            }
        }
    }

    @Override
    public void onPlayerJoin(EventInstance instance, ServerPlayer player) {
        // Only set when absent, so a rejoining player keeps their original baseline. It is
        // recorded before the superclass join handling runs.
        if (!playerData(instance, player.getUUID()).contains("baseline")) {
            baseline(instance, player);
        }
        super.onPlayerJoin(instance, player);
    }
}
