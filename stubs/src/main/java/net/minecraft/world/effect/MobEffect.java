// Stand-in for Minecraft 1.21.1 (host): a status effect (category, colour, attribute modifiers, what it does each tick).
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    final Map<Holder<Attribute>, AttributeModifier> modifiers = new LinkedHashMap<>();
    /** Ticks between applications at amplifier 0 (0: never); halved per amplifier level. */
    private int interval;
    private Action action;
    private boolean instant;

    /**
     * Category and colour are dropped in this stub, while Minecraft's MobEffect keeps them for
     * getCategory and getColor.
     */
    protected MobEffect(MobEffectCategory category, int color) {
    }

    MobEffect ticking(int interval, Action action) { this.interval = interval; this.action = action; return this; }
    MobEffect instant(Action action) { instant = true; this.action = action; return this; }

    public MobEffect addAttributeModifier(Holder<Attribute> attribute, ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        modifiers.put(attribute, new AttributeModifier(id, amount, operation));
        return this;
    }

    public boolean isInstantenous() { return instant; }

    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        if (instant) return duration >= 1;
        int every = interval >> amplifier;
        return interval > 0 && (every <= 0 || duration % every == 0);
    }

    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        if (action != null) action.apply(entity, amplifier);
        return true;
    }

    public void addAttributeModifiers(LivingEntity entity, int amplifier) {
        // Minecraft skips attributes the entity lacks, but this stub calls getAttribute without a
        // null check.
        modifiers.forEach((attr, m) -> entity.getAttribute(attr).addOrUpdateTransientModifier(
                new AttributeModifier(m.id(), m.amount() * (amplifier + 1), m.operation())));
    }

    public void removeAttributeModifiers(LivingEntity entity) {
        modifiers.forEach((attr, m) -> entity.getAttribute(attr).removeModifier(m.id()));
    }

    @FunctionalInterface
    interface Action {
        void apply(LivingEntity entity, int amplifier);
    }
}
