/*
 * Forces night in the overworld at setup and fails any participant who dies. Running out of time
 * counts as success for those who are left.
 */
package net.telrelin.quest.impl;

import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.Tier;
import net.telrelin.quest.QuestEvent;
import net.telrelin.util.WorldUtil;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Survive the night: lasting until the quest expires counts as success.
 */
public class NightSurvivalQuest extends QuestEvent {
    public NightSurvivalQuest(String path) {
        super(path, Tier.RARE, 240);
    }

    @Override
    protected int rollGoal(EventContext ctx) {
        return 0;
    }

    @Override
    protected boolean successOnExpire() {
        return true;
    }

    @Override
    protected void setup(EventInstance instance, EventContext ctx) {
        // Always the overworld, whatever dimension the targets are in.
        WorldUtil.setNight(ctx.server().overworld());
    }

    @Override
    public void onEntityDeath(EventInstance instance, MinecraftServer server, LivingEntity victim, DamageSource source) {
        // Only participants fail; the deaths of other entities, non-participant players included,
        // are ignored.
        if (victim instanceof ServerPlayer player && instance.participants().contains(player.getUUID())) {
            fail(instance, player);
        }
    }
}
