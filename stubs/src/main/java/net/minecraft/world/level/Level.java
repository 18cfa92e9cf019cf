// Stand-in for Minecraft 1.21.1 (host): a dimension's blocks (changes over a flat generator), block entities and entities.
package net.minecraft.world.level;

import host.Host;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final DimensionType dimensionType;
    protected final RandomSource random = RandomSource.create();
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    /** The entities in this level by id, in the order they were added. */
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final WorldBorder border;
    private DamageSources damageSources;
    private int highestSet = Integer.MIN_VALUE;
    protected long gameTime, dayTime;
    protected boolean raining, thundering;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.dimensionType = DimensionType.of(dimension);
        this.border = new WorldBorder(dimension);
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name));
    }

    /** Coordinates as printed: whole numbers without decimals, else one decimal. */
    private static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.1f", v);
    }

    private String at(double x, double y, double z) {
        return fmt(x) + " " + fmt(y) + " " + fmt(z) + " in " + dimension.location();
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    @Override
    public boolean isClientSide() {
        return clientSide;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    public MinecraftServer getServer() {
        return null;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.HOST;
    }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }

    public WorldBorder getWorldBorder() {
        return border;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        // One fixed biome for each dimension, whatever the position; Minecraft reads the biome
        // stored in the chunk.
        ResourceKey<Biome> biome = dimension.equals(OVERWORLD) ? Biomes.PLAINS : dimension.equals(NETHER) ? Biomes.NETHER_WASTES
                : dimension.equals(END) ? Biomes.THE_END : Biomes.THE_VOID;
        return registryAccess().registryOrThrow(Registries.BIOME).getHolderOrThrow(biome);
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Fixed normal difficulty, zero inhabited time and half moon brightness; Minecraft takes
        // these from the world setting, the chunk and the moon phase.
        return new DifficultyInstance(Difficulty.NORMAL, getDayTime(), 0, 0.5F);
    }

    // ---- blocks ----

    public int getMinBuildHeight() {
        return dimensionType.minY();
    }

    public int getMaxBuildHeight() {
        return dimensionType.minY() + dimensionType.height();
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight();
    }

    public boolean isLoaded(BlockPos pos) {
        // Any position inside the build height counts as loaded, unlike Minecraft, which checks
        // that its chunk is loaded.
        return !isOutsideBuildHeight(pos);
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    /** Every chunk is there at once; nothing to load. */
    public void getChunk(int chunkX, int chunkZ) {
    }

    /** The flat generator: what a block space holds until it is changed. */
    protected BlockState generate(int y) {
        Block block = Blocks.AIR;
        if (dimension.equals(OVERWORLD)) {
            block = y == -64 ? Blocks.BEDROCK : y < -64 ? Blocks.AIR : y <= 59 ? Blocks.STONE : y <= 62 ? Blocks.DIRT : y == 63 ? Blocks.GRASS_BLOCK : Blocks.AIR;
        } else if (dimension.equals(NETHER)) {
            block = y >= 0 && y <= 63 ? Blocks.NETHERRACK : Blocks.AIR;
        } else if (dimension.equals(END)) {
            block = y >= 0 && y <= 48 ? Blocks.END_STONE : Blocks.AIR;
        }
        return block.defaultBlockState();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        BlockState state = blocks.get(pos.asLong());
        return state != null ? state : generate(pos.getY());
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos.asLong());
    }

    /** Sets the block and prints "[block] id at x y z in dim"; false when outside the world or unchanged. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored, so no neighbour updates, block callbacks or client sync follow,
        // unlike Minecraft's setBlock.
        return change(pos, state, true);
    }

    protected boolean change(BlockPos pos, BlockState state, boolean print) {
        BlockState old = getBlockState(pos);
        if (isOutsideBuildHeight(pos) || old == state) return false;
        long key = pos.asLong();
        blocks.put(key, state);
        highestSet = Math.max(highestSet, pos.getY());
        if (old.getBlock() != state.getBlock()) {
            blockEntities.remove(key);
            if (state.getBlock() instanceof EntityBlock block) {
                BlockEntity entity = block.newBlockEntity(pos, state);
                entity.setLevel(this);
                blockEntities.put(key, entity);
            }
        }
        if (print && !clientSide) Host.log("block", state + " at " + at(pos.getX(), pos.getY(), pos.getZ()));
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    /** Replaces the block by air, dropping its drops and any container contents when asked. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) {
            if (this instanceof net.minecraft.server.level.ServerLevel server)
                Block.getDrops(state, server, pos, getBlockEntity(pos), breaker, ItemStack.EMPTY).forEach(drop -> Block.popResource(this, pos, drop));
            if (getBlockEntity(pos) instanceof net.minecraft.world.Container container) {
                for (int i = 0; i < container.getContainerSize(); i++) Block.popResource(this, pos, container.getItem(i));
            }
        }
        // No break sound or particles are sent, unlike Minecraft, which fires the block-break
        // level event before removing the block.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** One above the highest block of the column that the heightmap counts. */
    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = Math.min(getMaxBuildHeight() - 1, Math.max(highestSet, 64));
        for (int y = top; y >= getMinBuildHeight(); y--) {
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) return y + 1;
        }
        return getMinBuildHeight();
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    @Override
    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
    }

    /** Whether the entity's box is free of blocks with collision. */
    public boolean noCollision(Entity entity) {
        AABB box = entity.getBoundingBox();
        // Any block in the box with a non-empty collision shape counts, even where that shape
        // misses the box; Minecraft tests the actual shapes and also counts hard-colliding
        // entities and the world border.
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX - 1.0E-7, box.maxY - 1.0E-7, box.maxZ - 1.0E-7))) {
            if (!getBlockState(p).getCollisionShape(this, p).isEmpty()) return false;
        }
        return true;
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        return addEntity(entity, false);
    }

    /** Posts EntityJoinLevelEvent; unless cancelled, adds the entity and prints "[entity] + type #id at x y z in dim". */
    protected boolean addEntity(Entity entity, boolean loadedFromDisk) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, loadedFromDisk)).isCanceled()) return false;
        entities.put(entity.getId(), entity);
        if (!clientSide) Host.log("entity", "+ " + entity.describe() + " at " + at(entity.getX(), entity.getY(), entity.getZ()));
        return true;
    }

    public Entity getEntity(int id) {
        Entity entity = entities.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) found.add(e);
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof Player p && !p.isRemoved()) players.add(p);
        return players;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    /** The nearest player within the distance (any distance when negative) that passes the filter. */
    public Player getNearestPlayer(double x, double y, double z, double distance, Predicate<Entity> filter) {
        Player best = null;
        double bestSq = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Player p : players()) {
            double d = p.distanceToSqr(x, y, z);
            if (d < bestSq && (filter == null || filter.test(p))) {
                best = p;
                bestSq = d;
            }
        }
        return best;
    }

    public Player getNearestPlayer(Entity entity, double distance) {
        // The null filter lets spectators count; Minecraft's version of this call leaves
        // spectators out.
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, null);
    }

    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    /** Ticks every entity, then forgets the removed ones. */
    public void tickEntities() {
        for (Entity e : List.copyOf(entities.values())) {
            if (!e.isRemoved() && !e.isPassenger()) e.tick();
        }
        entities.values().removeIf(Entity::isRemoved);
    }

    // ---- effects ----

    /** Breaks blocks in the radius (unless NONE), hurts living entities within twice the radius; prints one line. */
    public void explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        if (clientSide) return;
        Host.log("explosion", "power " + fmt(radius) + " at " + at(x, y, z) + (interaction == ExplosionInteraction.NONE ? " (no block damage)" : ""));
        // Every value but NONE breaks blocks, including TRIGGER, which in Minecraft only triggers
        // blocks such as buttons, and MOB, which there obeys the mobGriefing rule.
        if (interaction != ExplosionInteraction.NONE) {
            int r = (int) Math.ceil(radius);
            BlockPos c = BlockPos.containing(x, y, z);
            for (BlockPos p : BlockPos.betweenClosed(c.offset(-r, -r, -r), c.offset(r, r, r))) {
                BlockState state = getBlockState(p);
                float hardness = state.getDestroySpeed(this, p);
                // Blocks are picked by the distance of their centres and by hardness (unbreakable
                // or 50 and up survive), not by Minecraft's rays and blast resistance, and they
                // drop nothing.
                if (Vec3.atCenterOf(p).distanceToSqr(x, y, z) > radius * radius || state.isAir() || hardness < 0 || hardness >= 50) continue;
                // Each broken block becomes fire with a one-in-three chance; in Minecraft, fire
                // goes only where a blown space is air above a solid block.
                change(p, (fire && random.nextInt(3) == 0 ? Blocks.FIRE : Blocks.AIR).defaultBlockState(), false);
            }
        }
        double reach = radius * 2;
        for (LivingEntity e : getEntitiesOfClass(LivingEntity.class, new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach))) {
            // Line of sight is not checked, so walls give no cover, unlike Minecraft's exposure
            // factor.
            double impact = 1 - Math.sqrt(e.distanceToSqr(x, y, z)) / reach;
            if (impact <= 0) continue;
            e.hurt(damageSources().explosion(source, source), (float) ((impact * impact + impact) / 2 * 7 * reach + 1));
            // The push ignores knockback resistance and exposure, unlike Minecraft.
            Vec3 push = e.position().subtract(x, y, z).normalize().scale(impact);
            e.setDeltaMovement(e.getDeltaMovement().add(push));
        }
    }

    public void explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        explode(source, x, y, z, radius, false, interaction);
    }

    /** Prints "[sound] id at x y z in dim" (server side). */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (!clientSide) Host.log("sound", sound.getLocation() + " at " + at(x, y, z));
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    // ---- time and weather ----

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public boolean isRaining() {
        return raining;
    }

    public boolean isThundering() {
        return thundering;
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }
}
