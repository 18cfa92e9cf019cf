/*
 * Fails a participant on the first damage callback, whatever its source or amount, and counts
 * reaching expiry without damage as success.
 */
package net.telrelin.quest.impl;

import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.Tier;
import net.telrelin.quest.QuestEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

/**
 * Stay untouched until the quest expires. Any damage taken fails you.
 */
public class NoDamageQuest extends QuestEvent {
    public NoDamageQuest(String path) {
        super(path, Tier.RARE, 60);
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
    public void onPlayerDamaged(EventInstance instance, ServerPlayer player, DamageSource source, float amount) {
        // Neither the amount nor the source is checked, so any hit reported here fails the player.
        fail(instance, player);
    }
}
