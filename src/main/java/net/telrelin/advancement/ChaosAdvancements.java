package net.telrelin.advancement;

import net.chaoscore.economy.Chips;
import net.telrelin.TelreLin;
import net.telrelin.entity.ChaosEntities;
import net.telrelin.event.ChaosEvent;
import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.item.ChaosItems;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * Server-side advancement awarding. Grants the mod's advancements when the
 * underlying stat tracked in ProgressSavedData or the chip balance crosses a
 * threshold, by awarding the "done" criterion directly.
 */
public final class ChaosAdvancements {

    /**
     * Each id must name a loaded advancement with a criterion called "done". For an unknown id,
     * grant does nothing and has returns false.
     */
    public static final String ROOT         = "root";
    // Progression
    public static final String SURVIVOR     = "events/survivor";
    public static final String MYTH         = "events/myth";
    public static final String HUNDRED      = "events/hundred";
    public static final String ALL_TIERS    = "events/all_tiers";
    public static final String QUESTER      = "events/quester";
    // Mythic tribute trials
    public static final String ARENA        = "mythic/arena";
    public static final String TRIAL        = "mythic/trial";
    public static final String MYTHIC_ITEM  = "mythic/op_item";
    // Economy
    public static final String FIRST_CHIP   = "chips/first_chip";
    public static final String RICH         = "chips/rich";
    public static final String CHIP_MINER   = "chips/chip_miner";
    public static final String CUSTOMER     = "chips/customer";
    // Casino
    public static final String FIRST_SPIN   = "casino/first_spin";
    public static final String JACKPOT      = "casino/jackpot";
    public static final String DEALLIGER_DEALS = "casino/dealliger";
    // Hostile mobs
    public static final String BEST_FRIEND  = "mobs/best_friend";
    public static final String KNIFE_DUCK   = "mobs/knife_duck";
    public static final String SIX          = "mobs/six";
    public static final String TITANS       = "mobs/titans";
    public static final String PINATA       = "mobs/pinata";

    public static final int    HUNDRED_EVENTS = 100;
    public static final int    QUESTS         = 10;
    public static final long   RICH_CHIPS     = 1000L;

    private ChaosAdvancements() {}

    /**
     * Callers grant on every qualifying event rather than checking has first.
     */
    public static void grant(ServerPlayer player, String id) {
        AdvancementHolder holder = holder(player.level().getServer(), id);
        if (holder != null) player.getAdvancements().award(holder, "done");
    }

    public static boolean has(ServerPlayer player, String id) {
        AdvancementHolder holder = holder(player.level().getServer(), id);
        // Returns false for an id with no loaded advancement.
        return holder != null && player.getAdvancements().getOrStartProgress(holder).isDone();
    }

    public static AdvancementHolder holder(MinecraftServer server, String id) {
        return server.getAdvancements().get(TelreLin.id(id));
    }

    /** Called per chaos event: bumps counters, grants event-driven advancements. */
    public static void onEvent(ServerPlayer player, ChaosEvent event) {
        // of() marks the data dirty, so the counter changes below are saved.
        ProgressSavedData data = ProgressSavedData.get(player.level().getServer());
        PlayerProgress p = data.of(player.getUUID());
        p.events++;
                p.tiers.add(event.tier().key());

        grant(player, ROOT); // granted on the first event

        if (event.tier() == Tier.MYTHIC) grant(player, MYTH);
        // Using >= means every later event also calls grant. For example, event 100 and event 150
        // both reach this line.
        if (p.events >= HUNDRED_EVENTS) grant(player, HUNDRED);
        // This compares against the number of Tier constants. Adding a tier withholds ALL_TIERS
        // until a player has also seen the new one.
        if (p.tiers.size() >= Tier.values().length) grant(player, ALL_TIERS);
    }

    /** A negative Epic event that the player survived. */
    public static void onSurvived(ServerPlayer player, ChaosEvent event) {
        // Only EPIC qualifies. A negative MYTHIC event does not grant SURVIVOR.
        if (event.tier() == Tier.EPIC && event.polarity() == Polarity.NEGATIVE) {
            grant(player, SURVIVOR);
        }
    }

    /** Called when a player finishes a quest. */
    public static void onQuestCompleted(ServerPlayer player) {
        ProgressSavedData data = ProgressSavedData.get(player.level().getServer());
        PlayerProgress p = data.of(player.getUUID());
        p.quests++;
        // The counter is bumped before the check, so the tenth completed quest grants QUESTER.
        if (p.quests >= QUESTS) grant(player, QUESTER);
    }

    /** Mob-kill advancements, hooked from the server death event. */
    public static void onDeath(LivingEntity victim, DamageSource source) {
        // Deaths whose causing entity is not a player return early, such as environmental damage
        // or mob kills.
        if (!(source.getEntity() instanceof ServerPlayer killer)) return;
        EntityType<?> type = victim.getType();
        if (type == ChaosEntities.DUCK) grant(killer, KNIFE_DUCK);
        if (type == ChaosEntities.PINATA) grant(killer, PINATA);
        // Titans count toward the "both titans" advancement via a per-player tally.
        if (type == ChaosEntities.ZOMBIE_TITAN || type == ChaosEntities.PHANTOM_KING) {
            ProgressSavedData data = ProgressSavedData.get(killer.level().getServer());
            PlayerProgress p = data.of(killer.getUUID());
            p.kills.add(type == ChaosEntities.ZOMBIE_TITAN ? "zombie_titan" : "phantom_king");
            // The tally is saved per player, so the two titans may be killed in different
            // sessions.
            if (p.kills.size() >= 2) grant(killer, TITANS);
        }
    }

    /**
     * Slow poll for state-driven advancements (wallet balance, mythic items held), every 40 ticks.
     */
    public static void tick(MinecraftServer server) {
        // 40 ticks is two seconds at 20 ticks per second. A balance crossing RICH_CHIPS may be
        // noticed up to 39 ticks late.
        if (server.getTickCount() % 40 != 0) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            check(player);
        }
    }

    /**
     * Public, so one player can be checked without waiting for the poll.
     */
    public static void check(ServerPlayer player) {
        if (Chips.value(player) > 0) grant(player, FIRST_CHIP);
        if (Chips.value(player) >= RICH_CHIPS) grant(player, RICH);
        if (ChaosItems.mythics().stream().anyMatch(item -> player.getInventory().countItem(item) > 0)) grant(player, MYTHIC_ITEM);
    }

    /** [completed, total] over this mod's own advancements. */
    public static int[] count(ServerPlayer player) {
        int done = 0, total = 0;
        for (AdvancementHolder h : player.level().getServer().getAdvancements().getAllAdvancements()) {
            // Only the "telrelin" namespace counts, so total includes ROOT and every mod
            // advancement, granted or not.
            if (!h.id().getNamespace().equals("telrelin")) continue;
            total++;
            if (player.getAdvancements().getOrStartProgress(h).isDone()) done++;
        }
        // Index 0 is completed and index 1 is total. Both are 0 when no mod advancement is loaded.
        return new int[] {done, total};
    }
}
