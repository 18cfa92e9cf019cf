/*
 * Gives Strength II for 1800 ticks and counts each attacker's hits under "hits_<uuid>" in the
 * instance data. Each of the first HITS attacks sparks crit particles at the victim and pays 1
 * chip, and the last of them removes Strength early. Removing the event also removes the effect.
 */
package net.telrelin.event.impl.v12;

import java.util.Set;

import net.chaoscore.util.Nbt;
import net.telrelin.event.EventInstance;
import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.event.impl.basic.TimedPlayerEvent;
import net.telrelin.util.PlayerUtil;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/** Strength II for your first 10 attacks; each of them sparks crits and pays a chip. */
public class LuckyHitsEvent extends TimedPlayerEvent {
    static final int HITS = 10;

    public LuckyHitsEvent(String path) {
        super(path, Tier.RARE, Polarity.POSITIVE, 90, 90, Set.of());
        onApply((instance, player) ->
                PlayerUtil.effect(player, MobEffects.DAMAGE_BOOST, 1800, 1));
        onRemove((instance, player) -> player.removeEffect(MobEffects.DAMAGE_BOOST));
    }

    @Override
    public void onPlayerAttack(EventInstance instance, ServerPlayer attacker, LivingEntity victim, float amount) {
        String key = "hits_" + attacker.getUUID();
        int hits = Nbt.getInt(instance.data(), key, 0);
        // After HITS attacks this player's hits are ignored: no particles, no chips.
        if (hits >= HITS) {
            return;
        }
        // The incremented count is stored first and then checked, so the 10th hit is still paid
        // and it is the one that removes Strength.
        instance.data().putInt(key, ++hits);
        PlayerUtil.level(attacker).sendParticles(ParticleTypes.CRIT,
                victim.getX(), victim.getY() + victim.getBbHeight() / 2, victim.getZ(), 12, 0.3, 0.3, 0.3, 0.2);
        V12.chips(attacker, 1);
        if (hits >= HITS) {
            attacker.removeEffect(MobEffects.DAMAGE_BOOST);
        }
    }
}
