// Stand-in for the chaoscore library: the dice slime, which rolls a face from 1 to 6 when a player hits it.
package net.chaoscore.entity;

import net.chaoscore.util.Listeners;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;

public class DiceSlimeEntity extends PathfinderMob {
    public static final Listeners<Rolled> ROLLED = new Listeners<>();

    public interface Rolled { void onRolled(DiceSlimeEntity die, ServerPlayer player, int face); }

    public DiceSlimeEntity(EntityType<? extends DiceSlimeEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes();
    }

    /** A hit from a player rolls the die instead of hurting it. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (source.getEntity() instanceof ServerPlayer player) {
            roll(player);
            return false;
        }
        return super.hurt(source, amount);
    }

    public int roll(ServerPlayer player) {
        int face = 1 + getRandom().nextInt(6);
        player.sendSystemMessage(Component.literal("The dice slime rolls a " + face));
        ROLLED.fire(l -> l.onRolled(this, player, face));
        return face;
    }
}
