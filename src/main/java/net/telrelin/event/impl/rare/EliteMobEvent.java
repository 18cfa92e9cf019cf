/*
 * Spawns one champion near each living target and tracks them by UUID strings stored in instance
 * data. Every ten ticks, tick polls each champion, refreshes a per-champion boss bar for players
 * within 48 blocks and finishes the event once none remain alive or unloaded. onEntityDeath marks
 * a champion dead, drops loot, announces a player killer and finishes when all are dead. end
 * clears the boss bars and discards the champions only when the event was stopped. createChampion
 * is static and can be called with a null target or netherite gear.
 */
package net.telrelin.event.impl.rare;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.IntStream;

import net.chaoscore.util.Nbt;
import net.telrelin.TelreLin;
import net.telrelin.balance.Balance;
import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.util.ChaosText;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.SpawnUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * A champion spawns near each player with a scaled-up health pool and enchanted gear; killing one
 * drops loot from a loot table. A boss bar shows each champion's health to nearby players.
 * Champions are removed when the event is stopped.
 */
public class EliteMobEvent extends RareEvent {

    /** Loot table dropped where a champion dies. */
    private static final ResourceKey<LootTable> DROP =
            TelreLin.lootTable("event/rare/elite_drop");

    /**
     * Instance-data key holding a ListTag of champion UUID strings written by start.
     */
    private static final String MOBS = "mobs";
    /** Boss bars per champion, pruned as their champions die or the event ends. */
    private final Map<UUID, ServerBossEvent> bars = new HashMap<>();

    public EliteMobEvent(String path) {
        super(path, Polarity.NEGATIVE, EventType.TIMED, Set.of("elite"));
        param("seconds", 300);
        param("health_multiplier", 4.0);
    }

    @Override
    public int rollDuration(EventContext ctx) {
        // Enforces at least 30 seconds; the default 300 seconds becomes 6000 ticks.
        return Math.max(30, ctx.params().getInt("seconds")) * 20;
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        // Values below 1 are raised to 1.
        double multiplier = Math.max(1.0, ctx.params().getDouble("health_multiplier"));
        ListTag mobs = new ListTag();
        for (ServerPlayer player : ctx.targets()) {
            if (!player.isAlive()) {
                continue;
            }
            ServerLevel level = PlayerUtil.level(player);
            // Players with no spawn position found get no champion.
            Optional<BlockPos> pos = SpawnUtil.findSpawnPos(level, player.blockPosition(), 6, 12, ctx.random());
            if (pos.isEmpty()) {
                continue;
            }
            // Wither skeleton in the Nether, otherwise a skeleton or a zombie.
            EntityType<? extends Mob> type = level.dimension() == Level.NETHER ? EntityType.WITHER_SKELETON
                    : ctx.random().nextBoolean() ? EntityType.SKELETON : EntityType.ZOMBIE;
            // Event champions always use the diamond and iron set, never netherite.
            Mob mob = createChampion(level, pos.get(), player, multiplier, type, false);
            if (mob != null) {
                mobs.add(StringTag.valueOf(mob.getUUID().toString()));
            }
        }
        // Written even when empty, so later reads find an empty list.
        instance.data().put(MOBS, mobs);
        // Nothing spawned, so the event finishes at once.
        if (mobs.isEmpty()) {
            instance.finish();
        }
    }

    /**
     * Spawns a champion: gold-named, glowing, health scaled by {@code multiplier}, enchanted
     * diamond and iron gear (or netherite when {@code netherite}) that always drops.
     */
    public static Mob createChampion(ServerLevel level, BlockPos pos, ServerPlayer target,
                                     double multiplier, EntityType<? extends Mob> type, boolean netherite) {
        // create can return null, which the caller must handle.
        Mob mob = type.create(level);
        if (mob == null) {
            return null;
        }
        mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
        // finalizeSpawn runs before the gear below, so the setItemSlot calls replace whatever it
        // put in those five slots.
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.EVENT, null);
        mob.setCustomName(ChaosText.tr("entity.telrelin.champion", mob.getType().getDescription())
                .withStyle(ChatFormatting.GOLD));
        mob.setCustomNameVisible(true);
        mob.setGlowingTag(true);
        mob.setPersistenceRequired();
        mob.addTag("telrelin_champion");

        AttributeInstance health =
                mob.getAttribute(Attributes.MAX_HEALTH);
        if (health != null) {
            // Scales the base max health by Balance.bossHealth(multiplier).
            health.setBaseValue(health.getBaseValue() * Balance.bossHealth(multiplier));
        }
        // Without this the mob would keep its pre-scaling health below the new maximum.
        mob.setHealth(mob.getMaxHealth());

        equip(mob, EquipmentSlot.HEAD,
                new ItemStack(netherite ? Items.NETHERITE_HELMET : Items.DIAMOND_HELMET), level);
        equip(mob, EquipmentSlot.CHEST,
                new ItemStack(netherite ? Items.NETHERITE_CHESTPLATE : Items.IRON_CHESTPLATE), level);
        equip(mob, EquipmentSlot.LEGS,
                new ItemStack(netherite ? Items.NETHERITE_LEGGINGS : Items.IRON_LEGGINGS), level);
        equip(mob, EquipmentSlot.FEET,
                new ItemStack(netherite ? Items.NETHERITE_BOOTS : Items.DIAMOND_BOOTS), level);
        // Only a plain skeleton gets a bow; wither skeletons and zombies get swords.
        boolean bow = type == EntityType.SKELETON;
        equip(mob, EquipmentSlot.MAINHAND,
                new ItemStack(bow ? Items.BOW : netherite ? Items.NETHERITE_SWORD : Items.DIAMOND_SWORD), level);

        // A null target leaves targeting to the mob's own AI.
        if (target != null) {
            mob.setTarget(target);
        }
        level.addFreshEntity(mob);
        return mob;
    }

    private static void equip(Mob mob, EquipmentSlot slot, ItemStack stack,
                              ServerLevel level) {
        // The enchanting level is random between 15 and 24.
        ItemStack enchanted = EnchantmentHelper.enchantItem(level.getRandom(), stack,
                15 + level.getRandom().nextInt(10), level.registryAccess(), Optional.empty());
        mob.setItemSlot(slot, enchanted);
        // A drop chance of 1 makes every equipped piece drop on death.
        mob.setDropChance(slot, 1f);
    }

    private static List<UUID> mobs(EventInstance instance) {
        ListTag list = Nbt.list(instance.data(), MOBS);
        // Empty strings are skipped; UUID.fromString throws on any other malformed entry.
        return IntStream.range(0, list.size())
                .mapToObj(i -> Nbt.getString(list, i, "")).filter(s -> !s.isEmpty())
                .map(UUID::fromString).toList();
    }

    /**
     * Searches every level, since a champion can change dimension; returns null when it is not
     * loaded anywhere.
     */
    private static Entity find(MinecraftServer server, UUID uuid) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(uuid);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    @Override
    public void tick(EventInstance instance, MinecraftServer server) {
        // Polls only on ticks where the remaining count is a multiple of ten.
        if (instance.remainingTicks() % 10 != 0) {
            return;
        }
        boolean anyAlive = false;
        for (UUID uuid : mobs(instance)) {
            // Dead champions stay dead; their boss bar never comes back.
            if (Nbt.getBoolean(instance.data(), "dead_" + uuid, false)) {
                continue;
            }
            Entity entity = find(server, uuid);
            ServerBossEvent bar = bars.get(uuid);
            // An entity that is not found counts as alive, so an unloaded champion keeps the event
            // running while its bar is hidden.
            if (entity == null) {
                // Unloaded, not necessarily dead. Keep waiting for it to come back.
                anyAlive = true;
                if (bar != null) {
                    bar.removeAllPlayers();
                }
                continue;
            }
            if (entity instanceof LivingEntity living && living.isAlive()) {
                anyAlive = true;
                if (bar == null) {
                    bar = new ServerBossEvent(living.getDisplayName(), BossEvent.BossBarColor.RED,
                            BossEvent.BossBarOverlay.NOTCHED_10);
                    bars.put(uuid, bar);
                }
                // Health over max health, clamped so the bar never goes below zero.
                bar.setProgress(Math.max(0f, living.getHealth() / living.getMaxHealth()));
                for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                    // Same level and under 48 blocks, compared squared; e.g. 40 blocks gives 1600,
                    // under 2304, so the bar is shown.
                    boolean near = player.level() == living.level()
                            && player.distanceToSqr(living) < 48.0 * 48.0;
                    if (near) {
                        bar.addPlayer(player);
                    } else {
                        bar.removePlayer(player);
                    }
                }
            } else {
                // Loaded but dead; mark it so we stop polling.
                instance.data().putBoolean("dead_" + uuid, true);
                // The entity is loaded but no longer alive, so its bar is dropped and it is not
                // polled again.
                if (bar != null) {
                    bars.remove(uuid).removeAllPlayers();
                }
            }
        }
        // Finishes only when no listed champion is alive or unloaded; an empty list finishes
        // immediately.
        if (!anyAlive) {
            instance.finish();
        }
    }

    @Override
    public void onEntityDeath(EventInstance instance, MinecraftServer server,
                              LivingEntity victim,
                              DamageSource source) {
        // Deaths of unrelated entities are ignored.
        if (!mobs(instance).contains(victim.getUUID())) {
            return;
        }
        // Sets the same marker tick checks, so the champion is not polled again.
        instance.data().putBoolean("dead_" + victim.getUUID(), true);
        PlayerUtil.dropLoot((ServerLevel) victim.level(), victim.position(), DROP);
        ServerBossEvent bar = bars.remove(victim.getUUID());
        if (bar != null) {
            bar.removeAllPlayers();
        }
        // Announced only when the damage source's entity is a player.
        if (source.getEntity() instanceof ServerPlayer killer) {
            server.getPlayerList().broadcastSystemMessage(
                    ChaosText.tr("telrelin.elite.killed", killer.getDisplayName())
                            .withStyle(ChatFormatting.GOLD), false);
        }
        // Checks every listed champion's marker, including the one set just above.
        boolean allDead = mobs(instance).stream()
                .allMatch(uuid -> Nbt.getBoolean(instance.data(), "dead_" + uuid, false));
        if (allDead) {
            instance.finish();
        }
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        // Bars are cleared for any end reason, but entities are discarded only when the reason is
        // STOPPED, so a natural end leaves the champions in the world.
        for (UUID uuid : mobs(instance)) {
            ServerBossEvent bar = bars.remove(uuid);
            if (bar != null) {
                bar.removeAllPlayers();
            }
            if (reason == EndReason.STOPPED) {
                Entity entity = find(server, uuid);
                if (entity != null) {
                    entity.discard();
                }
            }
        }
    }
}
