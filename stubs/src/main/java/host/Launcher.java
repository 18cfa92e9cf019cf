// Stand-in host: the launcher: loads the mods as FML does, runs the server with one operator player and its client in this process, ticks and reads console lines.
package host;

import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

/**
 * {@code main} is the console; tests use {@link #start}, {@link #input}, {@link #tick} and the
 * getters, the same code. The mods load once per process (as in the game); {@link #restart}
 * stops the server and starts a new one with the same mods.
 */
public final class Launcher {
    private static final Pattern FIELD = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");
    private static final String END = new String("end of input");
    private static List<IEventBus> modBuses;
    private final Path gameDir;
    private MinecraftServer server;
    private ServerPlayer player;
    /** The other players by name, kept while they are offline as the world's player data keeps them. */
    private final Map<String, ServerPlayer> others = new HashMap<>();
    private boolean paced;
    private long next;

    private Launcher(Path gameDir) { this.gameDir = gameDir; }

    /** The console: lines from standard input run between ticks at the server's tick rate (20 per second); a crash exits with 1. */
    public static void main(String[] args) {
        try {
            Launcher game = start(Host.gameDir());
            game.paced = true;
            BlockingQueue<String> lines = new LinkedBlockingQueue<>();
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                    for (String line; (line = in.readLine()) != null; ) lines.add(line);
                } catch (IOException e) {
                    Host.log("error", "console: " + e);
                }
                lines.add(END);
            }, "console");
            reader.setDaemon(true);
            reader.start();
            for (String line; game.server != null && (line = lines.poll()) != END; ) {
                if (line == null) game.tick(1); else game.input(line);
            }
            game.stop();
            System.exit(0);
        } catch (Throwable crash) {
            crash.printStackTrace();
            System.exit(1);
        }
    }

    /** Loads the mods (first call only), starts a server on the game folder and logs the player in. */
    public static synchronized Launcher start(Path gameDir) throws Exception {
        Host.setGameDir(gameDir);
        if (modBuses == null) modBuses = loadMods();
        Launcher game = new Launcher(gameDir);
        game.login();
        return game;
    }

    public MinecraftServer server() { return server; }
    public ServerPlayer player() { return player; }
    public Minecraft client() { return Minecraft.getInstance(); }

    /** FML: every mod named by a META-INF/neoforge.mods.toml, dependencies first, its @Mod classes built with its own bus; then the loading events. */
    private static List<IEventBus> loadMods() throws Exception {
        ClassLoader loader = Launcher.class.getClassLoader();
        Map<String, String> versions = new LinkedHashMap<>();
        Map<String, List<String>> deps = new HashMap<>();
        List<Class<?>> entries = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            String toml;
            try (InputStream in = url.openStream()) { toml = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
            for (String section : toml.split("\\[\\[")) {
                Map<String, String> f = new HashMap<>();
                // Only key = "quoted text" pairs are read, and only the first of each key in a
                // section. Unquoted values such as booleans or numbers are skipped, unlike the
                // TOML parser FML uses.
                for (Matcher m = FIELD.matcher(section); m.find(); ) f.putIfAbsent(m.group(1), m.group(2));
                if (section.startsWith("mods]]")) versions.put(f.get("modId"), f.get("version"));
                if (section.startsWith("dependencies.")) deps.computeIfAbsent(section.substring(13, section.indexOf("]]")), k -> new ArrayList<>()).add(f.get("modId"));
            }
            URI uri = url.toURI();
            if (uri.getScheme().equals("jar")) {
                try { FileSystems.newFileSystem(uri, Map.of()); } catch (FileSystemAlreadyExistsException open) { /* already readable */ }
            }
            try (Stream<Path> files = Files.walk(Path.of(uri).getParent().getParent())) {
                for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                    ClassNode node = new ClassNode();
                    new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                    if (node.visibleAnnotations != null && node.visibleAnnotations.stream().anyMatch(a -> a.desc.equals("Lnet/neoforged/fml/common/Mod;")))
                        entries.add(Class.forName(node.name.replace('/', '.'), false, loader));
                }
            }
        }
        List<String> order = new ArrayList<>();
        // Every declared dependency is placed before the mod that declares it, because the
        // ordering and type fields are never read. A dependency on a mod id that is not present is
        // skipped, where FML stops the load when a required dependency is missing.
        for (String id : versions.keySet()) order(id, versions.keySet(), deps, order);
        List<IEventBus> buses = new ArrayList<>();
        for (String id : order) {
            ModContainer container = new ModContainer(id, versions.get(id));
            ModList.get().add(container);
            IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
            buses.add(bus);
            // The common entry class before the client one.
            for (Class<?> entry : entries.stream().filter(c -> c.getAnnotation(Mod.class).value().equals(id) && List.of(c.getAnnotation(Mod.class).dist()).contains(Dist.CLIENT))
                    .sorted(Comparator.comparing(c -> c.getAnnotation(Mod.class).dist().length < 2)).toList()) {
                Constructor<?> ctor = entry.getConstructors()[0];
                // The first public constructor is used, and Dist is always CLIENT. A parameter of
                // any type other than IEventBus, ModContainer or Dist receives null, whereas FML
                // accepts only those argument types and refuses a constructor that asks for
                // another.
                ctor.newInstance(Stream.of(ctor.getParameterTypes()).map(t -> t == IEventBus.class ? bus : t == ModContainer.class ? container : t == Dist.class ? Dist.CLIENT : null).toArray());
            }
        }
        // Blocks and entity types are registered before the items that refer to them.
        for (ResourceKey<? extends Registry<?>> key : List.of(Registries.SOUND_EVENT, Registries.BLOCK, Registries.ENTITY_TYPE, Registries.ITEM, Registries.CREATIVE_MODE_TAB))
            post(buses, new RegisterEvent(key));
        post(buses, new EntityAttributeCreationEvent()).getAttributes().forEach(DefaultAttributes::put);
        post(buses, new RegisterSpawnPlacementsEvent()).getPlacements().forEach((type, p) -> placement(type, p));
        post(buses, new RegisterPayloadHandlersEvent());
        Minecraft mc = Minecraft.getInstance();
        post(buses, new RegisterKeyMappingsEvent(mc.options));
        post(buses, new RegisterGuiLayersEvent(mc.gui));
        post(buses, new EntityRenderersEvent.RegisterLayerDefinitions(mc.getEntityModels()));
        post(buses, new EntityRenderersEvent.RegisterRenderers(mc.getEntityRenderDispatcher()));
        mc.getEntityRenderDispatcher().createRenderers();
        post(buses, new FMLCommonSetupEvent()).runWork();
        return buses;
    }

    private static void order(String id, Set<String> mods, Map<String, List<String>> deps, List<String> order) {
        if (order.contains(id) || !mods.contains(id)) return;
        for (String dep : deps.getOrDefault(id, List.of())) order(dep, mods, deps, order);
        order.add(id);
    }

    private static <E extends Event> E post(List<IEventBus> buses, E event) {
        for (IEventBus bus : buses) bus.post(event);
        return event;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void placement(EntityType type, RegisterSpawnPlacementsEvent.Placement p) {
        SpawnPlacements.register(type, p.placementType(), p.heightmap(), (SpawnPlacements.SpawnPredicate) p.predicate());
    }

    /** A new server (it registers the commands), ServerStartedEvent, then "Dev" (operator) joins with the client. */
    private void login() {
        server = new MinecraftServer(gameDir);
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        player = new ServerPlayer(server, server.overworld(), profile("Dev"));
        server.getPlayerList().setOp(player.getUUID(), 4);
        PacketDistributor.serverPlayer = () -> player;
        join("Dev");
    }

    private static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    /** A player logs in where they left: Dev with the client, any other name (no operator) on the server alone. */
    private void join(String name) {
        if (online(name) != null) { Host.log("error", name + " is already online"); return; }
        ServerPlayer joining = name.equals(player.getScoreboardName()) ? player : others.computeIfAbsent(name, n -> new ServerPlayer(server, server.overworld(), profile(n)));
        if (joining == player) {
            ClientLevel view = new ClientLevel(player.serverLevel());
            Minecraft.getInstance().joinWorld(server, new ClientPacketListener(), view, new LocalPlayer(view, player));
        }
        server.getPlayerList().placeNewPlayer(joining);
    }

    /** A player logs out (PlayerLoggedOutEvent); Dev's client leaves the world with it. The server goes on. */
    private void leave(String name) {
        ServerPlayer leaving = online(name);
        if (leaving == null) { Host.log("error", name + " is not online"); return; }
        server.getPlayerList().remove(leaving);
        if (leaving == player) Minecraft.getInstance().leaveWorld();
    }

    private ServerPlayer online(String name) {
        return server.getPlayerList().getPlayers().stream().filter(p -> p.getScoreboardName().equals(name)).findFirst().orElse(null);
    }

    /** Logout of everyone online, ServerStoppingEvent, then everything is saved. */
    public void stop() {
        if (server == null) return;
        for (ServerPlayer online : List.copyOf(server.getPlayerList().getPlayers())) leave(online.getScoreboardName());
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.saveEverything();
        server = null;
        others.clear();
    }

    /** Stops the server and starts a new one on the same folder, with the mods as they are. */
    public void restart() {
        stop();
        login();
    }

    /** n game ticks: the server's, then the client's (paced to the server's tick rate at the console). */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            if (paced) {
                long now = System.nanoTime();
                next = Math.max(next + (long) (1e9 / server.tickRateManager().tickrate()), now);
                LockSupport.parkNanos(next - now);
            }
            // The server and then the client tick one after the other on this one thread, where
            // the game runs the server on a thread of its own. The supplier always reports time
            // left.
            server.tickServer(() -> true);
            Minecraft.getInstance().tick();
        }
    }

    /** One console line: a /command, a player action (see README) or chat. */
    public void input(String line) {
        String[] w = line.strip().split("\\s+");
        String rest = line.strip().substring(w[0].length()).strip();
        Minecraft mc = Minecraft.getInstance();
        Screen screen = mc.screen;
        ServerLevel level = player.serverLevel();
        if (online("Dev") == null && !w[0].matches("|login|join|leave|wait|stop|config|click|type|close")) {
            Host.log("error", "Dev is not online (login)");
            return;
        }
        if (w[0].startsWith("/")) {
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line.strip());
            return;
        }
        switch (w.length == 1 ? w[0] : w[0] + " _") {
            case "" -> {}
            case "use" -> Host.log("use", String.valueOf(player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND)));
            case "use _", "break _" -> {
                BlockPos pos = w.length == 4 && Stream.of(w).skip(1).allMatch(s -> s.matches("-?\\d+"))
                        ? new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])) : null;
                if (pos == null) Host.log("error", "expected " + w[0] + " X Y Z");
                else if (w[0].equals("break")) player.gameMode.destroyBlock(pos);
                else Host.log("use", String.valueOf(player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                            new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false))));
            }
            case "attack _", "interact _" -> {
                Entity target = find(rest);
                if (target == null) Host.log("error", "no entity " + rest);
                else if (w[0].equals("attack")) player.attack(target);
                else {
                    // The client copy first (it may open a screen), then the server.
                    Entity copy = mc.level.getEntity(target.getId());
                    if (copy != null) copy.interact(mc.player, InteractionHand.MAIN_HAND);
                    Host.log("interact", String.valueOf(player.interactOn(target, InteractionHand.MAIN_HAND)));
                }
            }
            case "jump" -> {
                if (player.onGround()) player.jumpFromGround();
                press(mc.options.keyJump);
            }
            case "key _" -> mc.options.keyMappings.stream().filter(k -> k.getName().endsWith("." + rest)).findFirst()
                    .ifPresentOrElse(this::press, () -> Host.log("error", "no key " + rest));
            case "click _" -> {
                // With no screen but a container open (a chest), a number clicks that slot of it.
                if (screen == null && player.containerMenu != player.inventoryMenu && rest.matches("\\d+")) {
                    player.containerMenu.clicked(Integer.parseInt(rest), 0, ClickType.PICKUP, player);
                    return;
                }
                String label = rest.replaceAll("^\\[(.*)]$", "$1");
                // A button by its label; a text box (focused by the click) by its name or as drawn, "{text}".
                Optional<AbstractWidget> widget = screen == null ? Optional.empty() : screen.children().stream().filter(b -> b.visible && b.active
                        && (b instanceof Button && b.getMessage().getString().equalsIgnoreCase(label)
                        || b instanceof EditBox box && (box.getMessage().getString().equalsIgnoreCase(label) || label.equals("{" + box.getValue() + "}")))).findFirst();
                widget.ifPresentOrElse(b -> { if (b instanceof Button button) button.onPress(); else screen.setFocused(b); }, () -> Host.log("error", "nothing to click: " + label));
                if (widget.isPresent() && mc.screen == screen) mc.printScreen();
            }
            case "type _" -> {
                if (screen != null && screen.getFocused() instanceof EditBox box) {
                    box.insertText(rest);
                    if (mc.screen == screen) mc.printScreen();
                } else Host.log("error", "no text box has the focus");
            }
            case "close" -> {
                if (screen != null) screen.onClose();
                else if (player.containerMenu != player.inventoryMenu) player.closeContainer();
                else Host.log("error", "no screen open");
            }
            case "hud" -> mc.printHud();
            case "wait _" -> {
                if (rest.matches("\\d{1,6}")) tick(Integer.parseInt(rest)); else Host.log("error", "expected wait N");
            }
            case "login" -> join("Dev");
            case "logout" -> leave("Dev");
            case "join _" -> join(rest);
            case "leave _" -> leave(rest);
            // The mod list's Config button: the screen the mod's IConfigScreenFactory gives.
            case "config _" -> ModList.get().getModContainerById(rest).flatMap(c -> c.getCustomExtension(IConfigScreenFactory.class).map(f -> f.createScreen(c, screen)))
                    .ifPresentOrElse(mc::setScreen, () -> Host.log("error", "no config screen for " + rest));
            case "stop" -> stop();
            case "break", "attack", "interact", "key", "click", "type", "wait", "join", "leave", "config" -> Host.log("error", w[0] + " needs an argument");
            default -> {
                ServerChatEvent chat = NeoForge.EVENT_BUS.post(new ServerChatEvent(player, line.strip(), Component.literal(line.strip())));
                if (!chat.isCanceled())
                    server.getPlayerList().broadcastSystemMessage(Component.literal("<" + player.getScoreboardName() + "> ").append(chat.getMessage()), false);
            }
        }
    }

    /** Holds the key down for one tick. */
    private void press(KeyMapping key) {
        key.setDown(true);
        tick(1);
        key.setDown(false);
    }

    /** An entity by numeric id, or the nearest of a type ("telrelin:pinata" or "pinata"). */
    private Entity find(String what) {
        if (what.matches("\\d+")) return player.serverLevel().getEntity(Integer.parseInt(what));
        Entity best = null;
        for (Entity e : player.serverLevel().getAllEntities()) {
            String type = EntityType.getKey(e.getType()).toString();
            if (e != player && !e.isRemoved() && (type.equals(what) || type.endsWith(":" + what))
                    && (best == null || e.distanceToSqr(player) < best.distanceToSqr(player))) best = e;
        }
        return best;
    }
}
