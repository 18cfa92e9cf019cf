// Stand-in for Minecraft 1.21.1 (host): a dimension on the server: ticking, time, weather, particles and saved data.
package net.minecraft.server.level;

import host.Host;
import host.Resources;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements ServerLevelAccessor {
    public static final BlockPos END_SPAWN_POINT = new BlockPos(100, 50, 0);
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private int clearTime, rainTime;
    /** The entities read from the save, until the first tick adds them back. */
    private ListTag savedEntities;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        ResourceLocation id = dimension.location();
        Path world = Host.gameDir().resolve("world");
        dataStorage = new DimensionDataStorage(dimension.equals(OVERWORLD) ? world.resolve("data")
                : world.resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath()).resolve("data"), registryAccess());
        // What level.dat keeps: the clock and the border, saved with the level's data and read back at the next start;
        // with them what the chunks keep: the entities.
        dataStorage.computeIfAbsent(new SavedData.Factory<>(LevelData::new, (tag, registries) -> {
            gameTime = tag.getLong("time");
            dayTime = tag.getLong("day");
            getWorldBorder().load(tag.getDouble("x"), tag.getDouble("z"), tag.getDouble("size"));
            savedEntities = tag.getList("entities", Tag.TAG_COMPOUND);
            return new LevelData();
        }, null), "level");
    }

    /** Always saved, as level.dat is. */
    private final class LevelData extends SavedData {
        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            tag.putLong("time", gameTime);
            tag.putLong("day", dayTime);
            tag.putDouble("x", getWorldBorder().getCenterX());
            tag.putDouble("z", getWorldBorder().getCenterZ());
            tag.putDouble("size", getWorldBorder().getSize());
            tag.put("entities", saveEntities());
            return tag;
        }

        @Override
        public boolean isDirty() {
            return true;
        }
    }

    /** The living non-players (type, UUID, position, tags, custom name, health), and the saved ones not yet added back. */
    private ListTag saveEntities() {
        ListTag list = new ListTag();
        if (savedEntities != null) list.addAll(savedEntities);
        for (Entity e : entities.values()) {
            if (!(e instanceof LivingEntity living) || e instanceof Player || !living.isAlive()) continue;
            CompoundTag tag = new CompoundTag();
            tag.putString("type", EntityType.getKey(e.getType()).toString());
            tag.putString("uuid", e.getUUID().toString());
            tag.putDouble("x", e.getX());
            tag.putDouble("y", e.getY());
            tag.putDouble("z", e.getZ());
            ListTag tags = new ListTag();
            for (String name : e.getTags()) tags.add(StringTag.valueOf(name));
            tag.put("tags", tags);
            if (e.hasCustomName()) tag.putString("name", e.getCustomName().getString());
            tag.putFloat("health", living.getHealth());
            list.add(tag);
        }
        return list;
    }

    /** As the chunks load: each saved entity, made by its type, joins as loaded from disk (EntityJoinLevelEvent); a type that makes none is skipped. */
    private void loadEntities() {
        for (Tag saved : savedEntities) {
            CompoundTag tag = (CompoundTag) saved;
            Entity e = BuiltInRegistries.ENTITY_TYPE.getHolder(ResourceLocation.parse(tag.getString("type"))).map(type -> type.value().create(this)).orElse(null);
            if (e == null) continue;
            e.setUUID(UUID.fromString(tag.getString("uuid")));
            e.setPos(tag.getDouble("x"), tag.getDouble("y"), tag.getDouble("z"));
            for (Tag name : tag.getList("tags", Tag.TAG_STRING)) e.addTag(name.getAsString());
            if (tag.contains("name")) e.setCustomName(Component.literal(tag.getString("name")));
            if (e instanceof LivingEntity living) living.setHealth((float) tag.getDouble("health"));
            addEntity(e, true);
        }
        savedEntities = null;
    }

    /** Stand-in: the dimensions a server has: the vanilla three, then every data/<ns>/dimension/<path>.json on the classpath. */
    public static List<ResourceKey<Level>> dimensions() {
        List<ResourceKey<Level>> keys = new ArrayList<>(List.of(OVERWORLD, NETHER, END));
        for (String path : Resources.find("data/[^/]+/dimension/.+\\.json")) {
            String[] parts = path.split("/", 4);
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath(parts[1], parts[3].substring(0, parts[3].length() - 5)));
            if (!keys.contains(key)) keys.add(key);
        }
        return keys;
    }

    /** Where players appear: the top of the column at 0 0. */
    public BlockPos getSharedSpawnPos() {
        return getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, BlockPos.ZERO);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** One game tick: time, weather, then the entities (on the first tick, the saved ones join first). */
    public void tick(BooleanSupplier hasTimeLeft) {
        if (savedEntities != null) loadEntities();
        gameTime++;
        dayTime++;
        if (clearTime > 0) clearTime--;
        if (raining && rainTime > 0 && --rainTime == 0) {
            raining = thundering = false;
            Host.log("weather", "clear in " + dimension().location());
        }
        tickEntities();
    }

    public void setDayTime(long time) {
        dayTime = time;
        Host.log("time", "day time " + time + " in " + dimension().location());
    }

    /** Clear for clearTime ticks, or rain (and thunder) for weatherTime ticks. */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.clearTime = clearTime;
        this.rainTime = weatherTime;
        this.raining = raining;
        this.thundering = raining && thundering;
        Host.log("weather", (raining ? thundering ? "thunder" : "rain" : "clear") + " for " + (raining ? weatherTime : clearTime) + " ticks in " + dimension().location());
    }

    /** Particles are not shown by the stand-in; returns the count sent. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return count;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T type, boolean longDistance, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() {
        return (List<ServerPlayer>) super.players();
    }

    public Entity getEntity(UUID uuid) {
        for (Entity e : entities.values()) if (!e.isRemoved() && e.getUUID().equals(uuid)) return e;
        return null;
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities.values());
    }

    /** A player entering this level (login or respawn); no event, no line. */
    public void addNewPlayer(ServerPlayer player) {
        entities.put(player.getId(), player);
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        entities.remove(player.getId());
    }

    /** An entity leaving this level for another one (teleport); no line. */
    public void removeForTransfer(Entity entity) {
        entities.remove(entity.getId());
    }

    public void addForTransfer(Entity entity) {
        entities.put(entity.getId(), entity);
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().location() + "]";
    }
}
