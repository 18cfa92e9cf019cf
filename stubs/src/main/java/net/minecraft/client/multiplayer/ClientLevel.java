// Stand-in for Minecraft 1.21.1 (host): the client's view of a level: the server's blocks, copies of its entities.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final ServerLevel server;
    /** How many particles the client has spawned (nothing is drawn). */
    public int particles;

    /** server: the server level this client level shows. */
    public ClientLevel(ServerLevel server) {
        super(server.dimension(), true);
        this.server = server;
    }

    public ServerLevel serverLevel() { return server; }

    /**
     * Blocks and block entities are read straight from the server level, while Minecraft's client
     * reads its own copy of the chunks the server sent.
     */
    @Override
    public BlockState getBlockState(BlockPos pos) { return server.getBlockState(pos); }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return server.getBlockEntity(pos); }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        particles++;
    }

    /** Adds a client copy under its server entity id. */
    public void addEntity(Entity entity) { entities.put(entity.getId(), entity); }

    /** Mirrors the server level: time and weather, and a copy of every entity but the players. */
    public void sync() {
        gameTime = server.getGameTime();
        dayTime = server.getDayTime();
        raining = server.isRaining();
        thundering = server.isThundering();
        entities.keySet().removeIf(id -> server.getEntity(id) == null);
        for (Entity from : server.getAllEntities()) {
            if (from instanceof Player || from.isRemoved()) continue;
            Entity copy = entities.get(from.getId());
            if (copy == null || copy.getType() != from.getType()) {
                copy = from.getType().create(this);
                if (copy == null) continue;
                copy.setId(from.getId());
                copy.setUUID(from.getUUID());
                addEntity(copy);
            }
            copy(from, copy);
        }
    }

    private static void copy(Entity from, Entity to) {
        to.getEntityData().copyFrom(from.getEntityData());
        to.setPos(from.getX(), from.getY(), from.getZ());
        to.setDeltaMovement(from.getDeltaMovement());
        to.setYRot(from.getYRot());
        to.setXRot(from.getXRot());
        to.setOnGround(from.onGround());
        to.tickCount = from.tickCount;
        to.setCustomName(from.getCustomName());
        to.setRemainingFireTicks(from.getRemainingFireTicks());
        to.getTags().clear();
        to.getTags().addAll(from.getTags());
        if (from instanceof LivingEntity a && to instanceof LivingEntity b) {
            b.setHealth(a.getHealth());
            b.yBodyRot = a.yBodyRot;
            b.yHeadRot = a.yHeadRot;
            b.swinging = a.swinging;
            b.swingTime = a.swingTime;
        }
        if (from instanceof AgeableMob a && to instanceof AgeableMob b) b.setAge(a.getAge());
        if (from instanceof TamableAnimal a && to instanceof TamableAnimal b) {
            b.setTame(a.isTame(), false);
            b.setInSittingPose(a.isInSittingPose());
        }
    }
}
