// Stand-in for Minecraft 1.21.1 (host): the warden and its anger at entities.
package net.minecraft.world.entity.monster.warden;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Warden extends Monster {
    private final Map<UUID, Integer> anger = new HashMap<>();

    public Warden(EntityType<? extends Warden> type, Level level) {
        super(type, level);
    }

    public void increaseAngerAt(Entity entity, int amount, boolean playSound) {
        // No cap and no sound here; Minecraft caps anger at 150 and may play a sound.
        int now = anger.merge(entity.getUUID(), amount, Integer::sum);
        if (now >= 80 && entity instanceof LivingEntity living) setTarget(living);
    }
}
