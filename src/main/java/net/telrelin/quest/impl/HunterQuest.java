/*
 * Rolls a kill goal between two parameters and adds one progress for each hostile mob a
 * participating player kills.
 */
package net.telrelin.quest.impl;

import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.Tier;
import net.telrelin.quest.QuestEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;

/**
 * The player must kill a random number of hostile mobs (5-10 by default) within the time limit.
 */
public class HunterQuest extends QuestEvent {

    public HunterQuest(String path) {
        super(path, Tier.RARE, 180);
        // Defaults for the goal range, read back through ctx.params() in rollGoal.
        param("min_kills", 5);
        param("max_kills", 10);
    }

    @Override
    protected int rollGoal(EventContext ctx) {
        int[] kills = ctx.params().getRange("min_kills", "max_kills");
        // The range is inclusive: with 5 and 10 it is 5 + nextInt(6), so the goal falls between 5
        // and 10.
        return kills[0] + ctx.random().nextInt(kills[1] - kills[0] + 1);
    }

    @Override
    public void onEntityDeath(EventInstance instance, MinecraftServer server, LivingEntity victim,
            DamageSource source) {
        // The victim must implement Enemy, the damage source's causing entity must be a
        // ServerPlayer, and that player must be a participant.
        if (!(victim instanceof Enemy)
                || !(source.getEntity() instanceof ServerPlayer player)
                || !instance.participants().contains(player.getUUID())) {
            return;
        }
        setProgress(instance, player, progress(instance, player.getUUID()) + 1);
    }
}
