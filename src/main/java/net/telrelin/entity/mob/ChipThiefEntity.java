/*
 * Runs a timid mob that flees players and keeps a chip amount in an entity tag. On death it pays
 * that amount out through MobDrops and zeroes the tag.
 */
package net.telrelin.entity.mob;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Flees players; dying drops any stolen chips back into the world.
 */
public class ChipThiefEntity extends PathfinderMob {
    private static final String LOOT_TAG = "telrelin_stolen:";

    public ChipThiefEntity(EntityType<? extends ChipThiefEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 16.0)
                .add(Attributes.MOVEMENT_SPEED, 0.36)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Flees players within 16 blocks, using speed modifier 1.3 when walking away and 1.7 when
        // sprinting from close range.
        goalSelector.addGoal(1, new AvoidEntityGoal<>(this, Player.class, 16.0F, 1.3, 1.7));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
    }

    /** The stolen amount is kept in an entity tag. */
    public void setStolen(long chips) {
        // Old loot tags are removed first, so only the latest amount remains for stolen() to read.
        getTags().removeIf(t -> t.startsWith(LOOT_TAG));
        addTag(LOOT_TAG + chips);
    }

    public long stolen() {
        for (String t : getTags()) {
            if (t.startsWith(LOOT_TAG)) {
                try {
                    // Only the first loot tag is read, and text that is not a whole number counts
                    // as 0.
                    return Long.parseLong(t.substring(LOOT_TAG.length()));
                } catch (NumberFormatException ignored) {
                    return 0;
                }
            }
        }
        return 0;
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        long loot = stolen();
        if (loot > 0) {
            MobDrops.dropChips(this, loot);
        }
        // Zeroing the amount after the drop means a repeated call finds nothing to pay out.
        setStolen(0);
    }
}
