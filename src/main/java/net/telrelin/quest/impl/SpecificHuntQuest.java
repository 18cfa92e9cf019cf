/*
 * Picks one mob type per instance at setup and stores its index in instance data. Each kill of
 * that type by a participant adds one point of progress, against a goal of 3.
 */
package net.telrelin.quest.impl;

import java.util.List;

import net.chaoscore.util.Nbt;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.Tier;
import net.telrelin.quest.QuestEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/** Kill three mobs of one randomly chosen type. */
public class SpecificHuntQuest extends QuestEvent {
    private static final List<EntityType<?>> TYPES = List.of(EntityType.ZOMBIE,
            EntityType.SKELETON, EntityType.SPIDER, EntityType.CREEPER);

    public SpecificHuntQuest(String path) {
        super(path, Tier.RARE, 180);
    }

    /**
     * floorMod keeps any stored index in range, so -1 maps to the last entry and 5 maps to 1.
     */
    private static EntityType<?> type(EventInstance instance) {
        return TYPES.get(Math.floorMod(Nbt.getInt(instance.data(), "type", 0), TYPES.size()));
    }

    @Override
    protected int rollGoal(EventContext ctx) {
        return 3;
    }

    @Override
    protected void setup(EventInstance instance, EventContext ctx) {
        instance.data().putInt("type", ctx.random().nextInt(TYPES.size()));
    }

    @Override
    protected String objectiveText(EventInstance instance) {
        return type(instance).getDescriptionId();
    }

    @Override
    public void onEntityDeath(EventInstance instance, MinecraftServer server, LivingEntity victim, DamageSource source) {
        if (victim.getType() != type(instance)) return;
        // source.getEntity() is the responsible entity, so a player's arrow kill counts. Kills by
        // other mobs or by non-participants add nothing.
        if (source.getEntity() instanceof ServerPlayer player && instance.participants().contains(player.getUUID())) {
            setProgress(instance, player, progress(instance, player.getUUID()) + 1);
        }
    }
}
