// Stand-in for Minecraft 1.21.1 (host): an animal a player can tame and order to sit.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal {
    private UUID owner;
    private boolean tame, orderedToSit, inSittingPose;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public boolean isTame() { return tame; }
    public void setTame(boolean tame, boolean applyTameSideEffects) { this.tame = tame; }
    public void tame(Player player) {
        tame = true;
        owner = player.getUUID();
    }
    public LivingEntity getOwner() {
        return owner == null ? null : level().getPlayerByUUID(owner);
    }
    public boolean isOwnedBy(LivingEntity entity) { return entity != null && entity.getUUID().equals(owner); }
    public boolean isOrderedToSit() { return orderedToSit; }
    /**
     * This also sets the sitting pose, while in Minecraft it sets only the order and the pose is
     * set on its own.
     */
    public void setOrderedToSit(boolean sit) { orderedToSit = sit; inSittingPose = sit; }
    public boolean isInSittingPose() { return inSittingPose; }
    public void setInSittingPose(boolean sitting) { inSittingPose = sitting; }
}
