/*
 * Connects the mod to NeoForge when the mod loads. The constructor registers content on the mod
 * bus as each registry fires, and queues setup() for common setup. It also attaches game-bus
 * listeners that pass server ticks, logins, chat, deaths, damage, block breaks and entity loads to
 * the mod's subsystems. Most gameplay listeners skip their ChaosServer dispatch when
 * ChaosServer.get() returns null. Deaths and block breaks each get two listeners: one at HIGH
 * priority that can veto, and one at LOWEST that reacts to what went through.
 */
package net.telrelin;

import java.util.List;

import net.telrelin.advancement.ChaosAdvancements;
import net.telrelin.arena.ArenaManager;
import net.telrelin.block.ChaosBlocks;
import net.telrelin.border.BorderManager;
import net.telrelin.casino.ChaosCasino;
import net.telrelin.command.ChaosCommand;
import net.telrelin.compat.ChaosViewerData;
import net.telrelin.config.ChaosConfig;
import net.telrelin.economy.EconomyConfig;
import net.telrelin.economy.EconomyRewards;
import net.telrelin.entity.ChaosEntities;
import net.telrelin.entity.dealliger.DealligerSpawner;
import net.telrelin.event.impl.basic.BasicEvents;
import net.telrelin.event.impl.epic.EpicEvent;
import net.telrelin.event.impl.epic.EpicEvents;
import net.telrelin.event.impl.extra.ExtraEvents;
import net.telrelin.event.impl.mythic.MythicEvents;
import net.telrelin.event.impl.rare.RareEvents;
import net.telrelin.event.impl.v12.Basic12Events;
import net.telrelin.event.impl.v12.ChaosBoxEvent;
import net.telrelin.event.impl.v12.Epic12Events;
import net.telrelin.event.impl.v12.Rare12Events;
import net.telrelin.event.impl.v13.CasinoEvents;
import net.telrelin.event.impl.v14.DealligerEvents;
import net.telrelin.event.impl.v18.V18Events;
import net.telrelin.event.impl.v18.V18Hooks;
import net.telrelin.item.ChaosItems;
import net.telrelin.item.LegendaryAbilities;
import net.telrelin.item.MythicAbilities;
import net.telrelin.network.ChaosNetworking;
import net.telrelin.sound.ChaosSounds;
import net.telrelin.targeting.PlayerTargeting;
import net.telrelin.util.ChaosText;
import net.telrelin.util.PlayerFlags;
import net.telrelin.util.StructureSpacing;
import net.telrelin.world.ChaosSpawns;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(TelreLin.MOD_ID)
public class TelreLin {
    /**
     * Namespace used by id(), lootTable() and the version() lookup, and also the logger name.
     */
    public static final String MOD_ID = "telrelin";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public TelreLin(IEventBus modBus) {
        // Runs once, at construction, before any listener below can fire.
        ChaosText.load();

        // RegisterEvent fires once per registry, so the key checks route each firing to the
        // matching register call, and each call runs only while its registry is open.
        modBus.addListener(RegisterEvent.class, event -> {
            ResourceKey<? extends Registry<?>> key = event.getRegistryKey();

            if (key.equals(Registries.SOUND_EVENT)) ChaosSounds.register();
            if (key.equals(Registries.BLOCK)) ChaosBlocks.register();
            if (key.equals(Registries.ENTITY_TYPE)) ChaosEntities.register();
            // Block items and spawn eggs are Item entries, so they are registered in the ITEM pass
            // rather than alongside their blocks or entity types.
            if (key.equals(Registries.ITEM)) {
                ChaosItems.register();
                ChaosBlocks.registerItems();
                ChaosItems.registerSpawnEggs();
            }
            if (key.equals(Registries.CREATIVE_MODE_TAB)) ChaosItems.registerTab();
        });
        modBus.addListener(ChaosEntities::attributes);
        modBus.addListener(ChaosEntities::spawnPlacements);
        modBus.addListener(ChaosNetworking::register);
        // Gametest classes are looked up only outside production. They are loaded by name through
        // reflection, so nothing here refers to them at compile time. A name that is not on the
        // classpath logs a warning, and the loop continues with the next name.
        if (!FMLLoader.isProduction()) {
            modBus.addListener(RegisterGameTestsEvent.class, event -> {
                for (String name : List.of("AdvancementGameTests", "CasinoGameTests", "ChaosGameTests",
                        "EconomyGameTests", "ExtraGameTests", "MythicGameTests", "SettingsGameTests",
                        "SpacingGameTests", "V12GameTests", "V18GameTests", "WorldMobGameTests")) {
                    try {
                        // Passing true initializes the class, so its static initializers run
                        // before it is registered.
                        event.register(Class.forName("net.telrelin.test." + name, true,
                                TelreLin.class.getClassLoader()));
                    } catch (ClassNotFoundException e) {
                        LOGGER.warn("Gametest class {} is not on the classpath", name);
                    }
                }
            });
        }
        // enqueueWork runs setup() on the main thread rather than on a parallel setup worker.
        modBus.addListener(FMLCommonSetupEvent.class,
                event -> event.enqueueWork(TelreLin::setup));

        IEventBus bus = NeoForge.EVENT_BUS;

        bus.addListener(RegisterCommandsEvent.class,
                event -> ChaosCommand.register(event.getDispatcher()));

        // ChaosServer.start must come first, because BorderManager reads ChaosServer.get().data()
        // right after it.
        bus.addListener(ServerStartedEvent.class, event -> {
            ChaosServer.start(event.getServer());
            BorderManager.onServerStarted(event.getServer(), ChaosServer.get().data());
        });
        // Clears static per-server state, so a later server in the same process starts without
        // leftovers from this one.
        bus.addListener(ServerStoppingEvent.class, event -> {
            ChaosServer.stop();
            PlayerTargeting.clear();
            StructureSpacing.clear();
            PlayerFlags.clearAll();
            V18Hooks.clear();
        });
        bus.addListener(ServerTickEvent.Post.class, event -> {
            ChaosServer chaos = ChaosServer.get();
            // Every subsystem tick below is skipped while no ChaosServer exists, including those
            // that do not use it.
            if (chaos == null) return;
            MinecraftServer server = event.getServer();

            PlayerTargeting.tick(server);
            MythicAbilities.tickWings(server);
            chaos.tick();
            ArenaManager.tick(server);
            DealligerSpawner.tick(server);
            ChaosAdvancements.tick(server);
        });
        bus.addListener(PlayerEvent.PlayerLoggedInEvent.class, event -> {
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            ChaosServer chaos = ChaosServer.get();
            if (chaos == null) return;

            // Syncs the scheduler's timer to the joining player before the join hooks run.
            chaos.scheduler().syncTimer(player);
            chaos.events().onJoin(player);
            ArenaManager.onJoin(player);
        });
        // Logout only forgets targeting data, and it does so even when no ChaosServer exists.
        bus.addListener(PlayerEvent.PlayerLoggedOutEvent.class,
                event -> PlayerTargeting.forget(event.getEntity().getUUID()));
        bus.addListener(PlayerEvent.PlayerRespawnEvent.class, event -> {
            ChaosServer chaos = ChaosServer.get();
            // isEndConquered is true when a player leaves the End through the exit portal, so
            // onRespawn sees only ordinary respawns.
            if (chaos == null || event.isEndConquered()) return;
            if (event.getEntity() instanceof ServerPlayer player) chaos.events().onRespawn(player);
        });
        bus.addListener(ServerChatEvent.class, event -> {
            ChaosServer chaos = ChaosServer.get();
            if (chaos != null) chaos.events().dispatchChat(event.getPlayer(), event.getRawText());
        });
        // Runs early so event handlers can veto a player's death; cancelling LivingDeathEvent
        // keeps the entity alive. Only ServerPlayers are checked.
        bus.addListener(EventPriority.HIGH, false, LivingDeathEvent.class, event -> {
            ChaosServer chaos = ChaosServer.get();
            if (chaos == null || !(event.getEntity() instanceof ServerPlayer player)) return;
            if (!chaos.events().dispatchAllowDeath(player, event.getSource())) event.setCanceled(true);
        });
        // LOWEST priority with receiveCanceled false means these hooks see only deaths that no
        // handler vetoed, including the HIGH listener above. They apply to every living entity,
        // not just players.
        bus.addListener(EventPriority.LOWEST, false, LivingDeathEvent.class, event -> {
            LivingEntity entity = event.getEntity();
            DamageSource source = event.getSource();

            if (entity.level().isClientSide()) return;

            MythicAbilities.afterDeath(entity, source);
            EconomyRewards.onEntityDeath(entity, source);
            ChaosAdvancements.onDeath(entity, source);

            ChaosServer chaos = ChaosServer.get();
            if (chaos != null) chaos.events().dispatchDeath(entity, source);
        });
        bus.addListener(LivingDamageEvent.Post.class, event -> {
            LivingEntity entity = event.getEntity();
            DamageSource source = event.getSource();
            // getNewDamage is the amount left after reductions. Zero-damage hits skip both
            // dispatches, but the ability hooks below still receive them.
            float damage = event.getNewDamage();

            if (entity.level().isClientSide()) return;

            ChaosServer chaos = ChaosServer.get();
            if (chaos != null && entity instanceof ServerPlayer player && damage > 0) {
                chaos.events().dispatchDamage(player, source, damage);
            }
            // The entity != attacker check drops self-inflicted damage, so a player hurt by their
            // own attack is not also dispatched as an attacker.
            if (chaos != null && source.getEntity() instanceof ServerPlayer attacker
                    && entity != attacker && damage > 0) {
                chaos.events().dispatchAttack(attacker, entity, damage);
            }
            LegendaryAbilities.afterDamage(entity, source, damage);
            MythicAbilities.afterDamage(entity, source);
        });
        // Registered at HIGH priority so it can cancel the break before the LOWEST listener
        // reacts.
        bus.addListener(EventPriority.HIGH, false, BlockEvent.BreakEvent.class, event -> {
            if (!(event.getPlayer() instanceof ServerPlayer player)) return;
            if (!(event.getLevel() instanceof ServerLevel level)) return;
            BlockState state = event.getState();
            BlockPos pos = event.getPos();

            // Arenas only allow amethyst to be broken outside creative; mythic items may veto any break
            if (ArenaManager.isArena(level) && !player.isCreative()
                    && !state.is(Blocks.AMETHYST_BLOCK)
                    || !MythicAbilities.beforeBlockBreak(level, player, pos, state, level.getBlockEntity(pos)))
                event.setCanceled(true);
        });
        // Ignores cancelled breaks, so only breaks that went through reach the hooks.
        bus.addListener(EventPriority.LOWEST, false, BlockEvent.BreakEvent.class, event -> {
            if (!(event.getPlayer() instanceof ServerPlayer player)) return;
            BlockState state = event.getState();
            BlockPos pos = event.getPos();

            // State and position are captured from the event before the task is handed to the
            // server executor, so the task works with the block as it was when broken.
            player.getServer().execute(() -> {
                LegendaryAbilities.afterBlockBreak(player, pos, state);

                // Either chip ore variant grants the same advancement.
                if (state.is(ChaosBlocks.CHIP_ORE) || state.is(ChaosBlocks.DEEPSLATE_CHIP_ORE)) {
                    ChaosAdvancements.grant(player, "chips/chip_miner");
                }
                // Breaking a chaos box opens it at the position where it stood.
                if (state.is(ChaosBlocks.CHAOS_BOX)) ChaosBoxEvent.open(player, pos);

                ChaosServer chaos = ChaosServer.get();
                if (chaos != null) chaos.events().dispatchBlockBreak(player, pos, state);
            });
        });
        bus.addListener(EntityJoinLevelEvent.class, event -> {
            // EntityJoinLevelEvent also fires for client levels, and those are ignored here.
            if (!(event.getLevel() instanceof ServerLevel level)) return;
            Entity entity = event.getEntity();

            ArenaManager.onEntityLoad(entity, level);
            EpicEvent.onEntityLoad(entity);

            ChaosServer chaos = ChaosServer.get();
            if (chaos != null) chaos.events().dispatchEntityLoad(entity, level);
        });

        LOGGER.info("Broken Mayhem {} loaded", version());
    }

    /**
     * Runs once during common setup, before any server starts, so spawns, every event group,
     * configs, casino and viewer data are in place by the time ChaosServer.start is called. Event
     * groups are registered before ChaosConfig and EconomyConfig are loaded.
     */
    private static void setup() {
        ChaosSpawns.register();
        BasicEvents.register();
        RareEvents.register();
        EpicEvents.register();
        MythicEvents.register();
        ExtraEvents.register();
        Basic12Events.register();
        Rare12Events.register();
        Epic12Events.register();
        CasinoEvents.register();
        DealligerEvents.register();
        V18Events.register();
        ChaosConfig.load();
        EconomyConfig.load();
        ChaosCasino.register();
        ChaosViewerData.register();
    }

    /**
     * Builds an id in this mod's namespace, e.g. id("chip") gives telrelin:chip.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * Wraps id(path) as a LOOT_TABLE registry key; for example, lootTable("chests/vault") names
     * telrelin:chests/vault.
     */
    public static ResourceKey<LootTable> lootTable(String path) {
        return ResourceKey.create(Registries.LOOT_TABLE, id(path));
    }

    public static String version() {
        // Returns the version from the mod's metadata, or "unknown" when no container is found for
        // MOD_ID.
        return ModList.get().getModContainerById(MOD_ID)
                .map(container -> container.getModInfo().getVersion().toString())
                .orElse("unknown");
    }
}
