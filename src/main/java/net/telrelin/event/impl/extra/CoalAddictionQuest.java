/*
 * Epic quest with a goal of one: breaking any coal ore block counts as progress; reward grants
 * regeneration and punish deals capped magic damage.
 */
package net.telrelin.event.impl.extra;

import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.Tier;
import net.telrelin.quest.QuestEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.state.BlockState;

/** Coal Addiction (Epic): mine one coal ore; success gives regeneration, failure deals damage. */
public class CoalAddictionQuest extends QuestEvent {
    public CoalAddictionQuest(String path) {
        super(path, Tier.EPIC, 60);
    }

    @Override
    protected int rollGoal(EventContext ctx) {
        return 1;
    }

    @Override
    protected String objectiveItem(EventInstance instance) {
        return "minecraft:coal_ore";
    }

    @Override
    public void onBlockBroken(EventInstance instance, ServerPlayer player, BlockPos pos, BlockState state) {
        // Any block in the coal ores tag counts, so deepslate coal ore does too, though
        // objectiveItem names only plain coal ore.
        if (state.is(BlockTags.COAL_ORES)) {
            setProgress(instance, player, progress(instance, player.getUUID()) + 1);
        }
    }

    @Override
    protected void reward(EventInstance instance, ServerPlayer player) {
        // 2400 ticks, two minutes, of Regeneration at amplifier 0, that is level I.
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 20 * 120, 0));
    }

    @Override
    protected void punish(EventInstance instance, ServerPlayer player) {
        if (player.level() instanceof ServerLevel level) {
            // Damage is at most 8 and never takes health below 2: health 20 takes 8, health 6
            // takes 4, and at 2 or less no damage is dealt, though the particles still show.
            float dmg = Math.min(8f, player.getHealth() - 2f);
            if (dmg > 0) player.hurt(level.damageSources().magic(), dmg);
            level.sendParticles(ParticleTypes.DAMAGE_INDICATOR, player.getX(), player.getY() + 1, player.getZ(), 8, 0.3, 0.4, 0.3, 0.1);
        }
    }
}
