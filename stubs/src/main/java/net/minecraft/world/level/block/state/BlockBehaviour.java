// Stand-in for Minecraft 1.21.1 (host): what a block is like (hardness, collision, ...) and the hooks its states call.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected final Properties properties;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private BlockState defaultState;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>((Block) this);
        createBlockStateDefinition(builder);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : builder.properties) values.put(p, p.getPossibleValues().get(0));
        defaultState = stateWith(values);
    }

    /** Subclasses add their properties here; each starts at its first possible value. */
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        defaultState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    BlockState stateWith(Map<Property<?>, Comparable<?>> values) {
        // Minecraft builds every state of a block up front; here each combination is made on first
        // request and cached.
        return states.computeIfAbsent(values, v -> new BlockState((Block) this, v));
    }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    /**
     * Minecraft also takes the placement context and refuses replacement by the same block's item;
     * this stub checks the flag only.
     */
    protected boolean canBeReplaced(BlockState state) {
        return properties.replaceable;
    }

    protected boolean isRandomlyTicking(BlockState state) {
        return properties.randomTicks;
    }

    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public static class Properties {
        float destroyTime;
        boolean hasCollision = true, replaceable, ignitedByLava, randomTicks, isAir, fullShape = true, requiresTool;

        public static Properties of() {
            return new Properties();
        }

        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties p = block.properties, copy = new Properties();
            copy.destroyTime = p.destroyTime;
            copy.hasCollision = p.hasCollision;
            copy.replaceable = p.replaceable;
            copy.ignitedByLava = p.ignitedByLava;
            copy.randomTicks = p.randomTicks;
            copy.isAir = p.isAir;
            copy.fullShape = p.fullShape;
            copy.requiresTool = p.requiresTool;
            return copy;
        }

        /**
         * Unlike Minecraft, explosionResistance is ignored; only destroyTime is kept.
         */
        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties noCollission() {
            hasCollision = false;
            fullShape = false;
            return this;
        }

        public Properties replaceable() {
            replaceable = true;
            return this;
        }

        public Properties ignitedByLava() {
            ignitedByLava = true;
            return this;
        }

        public Properties randomTicks() {
            randomTicks = true;
            return this;
        }

        public Properties air() {
            isAir = true;
            return this;
        }

        /** Stand-in: the block's shape is less than a full cube (fences, slabs, lanterns ...). */
        public Properties partialShape() {
            fullShape = false;
            return this;
        }
    }
}
