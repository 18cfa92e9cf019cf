// Stand-in for Minecraft 1.21.1 (host): the wither.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class WitherBoss extends Monster {
    private int invulnerableTicks;

    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    /** The spawn charge-up: 220 ticks of invulnerability with half health. */
    public void makeInvulnerable() {
        invulnerableTicks = 220;
        setHealth(getMaxHealth() / 3.0F);
    }

    @Override
    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        // Any damage is refused while charging; Minecraft still lets damage tagged as bypassing
        // invulnerability through.
        return invulnerableTicks <= 0 && super.hurt(source, amount);
    }

    @Override
    public void tick() {
        super.tick();
        if (invulnerableTicks > 0 && --invulnerableTicks % 10 == 0) heal(10.0F);
    }
}
