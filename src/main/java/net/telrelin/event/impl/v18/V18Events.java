/*
 * Wires the v1.8 event modules into the NeoForge event bus and adds a few listeners that span
 * several of them. register starts the shared damage and projectile hooks first, then lets each
 * module register its own handlers. It then sends player deaths, respawns and server ticks into
 * Rare18Positive, and adds per-player effects keyed on PlayerFlags: it rewrites chat for the
 * backwards prank, refuses sleep under insomnia and swaps fished items for junk under cursed
 * fishing.
 */
package net.telrelin.event.impl.v18;

import net.telrelin.util.ChaosText;
import net.telrelin.util.PlayerFlags;
import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Central registrar for the v1.8 events and their shared listeners.
 */
public final class V18Events {
    private V18Events() {}

    /**
     * Each call adds a fresh set of the listeners below, so calling it more than once makes each
     * of them run more than once.
     */
    public static void register() {
        V18Hooks.register();

        Basic18Mobs.register();
        Basic18Effects.register();

        Basic18World.register();

        Basic18Pranks.register();
        Basic18Positive.register();
        Basic18Loot.register();
        Basic18Chaos.register();
        Basic18Chips.register();
        Rare18Negative.register();
        Rare18Positive.register();
        Rare18Quests.register();
        Rare18World.register();
        Epic18Mobs.register();
        Epic18World.register();
        Epic18Builds.register();
        Epic18Quests.register();
        Mythic18Events.register();
        Mythic18Arenas.register();

        // LOW priority places this after default-priority death listeners, and the false argument
        // means a death already cancelled by one of them is never delivered here.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOW, false, LivingDeathEvent.class, event -> {
            if (event.getEntity() instanceof ServerPlayer player) Rare18Positive.beforeDeath(player);
        });
        // Runs on respawn, after the beforeDeath call above has seen the same player's death.
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerRespawnEvent.class, event -> {
            if (event.getEntity() instanceof ServerPlayer player) Rare18Positive.giveBack(player);
        });
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, event -> Rare18Positive.tickKept(event.getServer()));
        NeoForge.EVENT_BUS.addListener(ServerChatEvent.class, event -> {
            // Replaces the outgoing message with the reversed text only for players who carry the
            // flag; other chat passes unchanged.
            if (PlayerFlags.has(event.getPlayer(), Basic18Pranks.BACKWARDS)) event.setMessage(Basic18Pranks.backwards(event.getMessage()));
        });
        NeoForge.EVENT_BUS.addListener(CanPlayerSleepEvent.class, event -> {
            if (event.getEntity() instanceof ServerPlayer player && PlayerFlags.has(player, Basic18Effects.INSOMNIA)) {
                player.sendSystemMessage(ChaosText.tr("telrelin.insomnia.awake").withStyle(ChatFormatting.GRAY), true);
                // OTHER_PROBLEM refuses the bed without a vanilla reason message; the gray line is
                // sent instead, to the action bar because of the true argument.
                event.setProblem(Player.BedSleepingProblem.OTHER_PROBLEM);
            }
        });
        NeoForge.EVENT_BUS.addListener(EntityJoinLevelEvent.class, event -> {
            // Only server-side item entities matter, because the swap must change the real item
            // stack.
            if (!(event.getEntity() instanceof ItemEntity item) || event.getLevel().isClientSide()) return;
            // Any fishing hook within 1.5 blocks of the new item's box counts as the source of
            // that item.
            for (var hook : event.getLevel().getEntitiesOfClass(
                    FishingHook.class, item.getBoundingBox().inflate(1.5))) {
                if (hook.getPlayerOwner() instanceof ServerPlayer player && PlayerFlags.has(player, Basic18Effects.CURSED_FISHING)) {
                    ItemStack[] items = {new ItemStack(Items.STICK), new ItemStack(Items.STRING), new ItemStack(Items.BONE),
                            new ItemStack(Items.LEATHER_BOOTS), new ItemStack(Items.ROTTEN_FLESH), new ItemStack(Items.BOWL)};
                    // Picks one of the six junk stacks at random, and returns after the first
                    // cursed hook's owner, so an item is replaced at most once.
                    item.setItem(items[player.getRandom().nextInt(items.length)]);
                    return;
                }
            }
        });
    }
}
