// Stand-in for Minecraft 1.21.1 (host): the vanilla effects, registered as minecraft:<name>.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class MobEffects {
    private static final MobEffectCategory GOOD = MobEffectCategory.BENEFICIAL, BAD = MobEffectCategory.HARMFUL, NEUTRAL = MobEffectCategory.NEUTRAL;
    public static final Holder<MobEffect> MOVEMENT_SPEED = register("speed", new MobEffect(GOOD, 3402751)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, id("effect.speed"), 0.2, Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = register("slowness", new MobEffect(BAD, 9154528)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, id("effect.slowness"), -0.15, Operation.ADD_MULTIPLIED_TOTAL));
    /**
     * Haste and mining fatigue carry no attribute modifiers in this stub, while Minecraft's
     * versions change attack speed.
     */
    public static final Holder<MobEffect> DIG_SPEED = register("haste", new MobEffect(GOOD, 14270531));
    public static final Holder<MobEffect> DIG_SLOWDOWN = register("mining_fatigue", new MobEffect(BAD, 4866583));
    public static final Holder<MobEffect> DAMAGE_BOOST = register("strength", new MobEffect(GOOD, 16762624)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, id("effect.strength"), 3.0, Operation.ADD_VALUE));
    /**
     * Undead are healed like anyone else in this stub, whereas Minecraft hurts them with instant
     * health and heals them with instant damage.
     */
    public static final Holder<MobEffect> HEAL = register("instant_health", new MobEffect(GOOD, 16262179).instant((e, a) -> e.heal(4 << a)));
    public static final Holder<MobEffect> HARM = register("instant_damage", new MobEffect(BAD, 11101546)
            .instant((e, a) -> e.hurt(e.damageSources().magic(), 6 << a)));
    public static final Holder<MobEffect> JUMP = register("jump_boost", new MobEffect(GOOD, 16646020)
            .addAttributeModifier(Attributes.SAFE_FALL_DISTANCE, id("effect.jump_boost"), 1.0, Operation.ADD_VALUE));
    public static final Holder<MobEffect> CONFUSION = register("nausea", new MobEffect(BAD, 5578058));
    public static final Holder<MobEffect> REGENERATION = register("regeneration", new MobEffect(GOOD, 13458603).ticking(50, (e, a) -> e.heal(1.0F)));
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = register("resistance", new MobEffect(GOOD, 9520880));
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance", new MobEffect(GOOD, 16750848));
    public static final Holder<MobEffect> WATER_BREATHING = register("water_breathing", new MobEffect(GOOD, 10017472));
    public static final Holder<MobEffect> INVISIBILITY = register("invisibility", new MobEffect(GOOD, 16185078));
    public static final Holder<MobEffect> BLINDNESS = register("blindness", new MobEffect(BAD, 2039587));
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision", new MobEffect(GOOD, 12779366));
    public static final Holder<MobEffect> HUNGER = register("hunger", new MobEffect(BAD, 5797459).ticking(1, (e, a) -> {
        if (e instanceof net.minecraft.world.entity.player.Player p) p.getFoodData().addExhaustion(0.005F * (a + 1));
    }));
    public static final Holder<MobEffect> WEAKNESS = register("weakness", new MobEffect(BAD, 4738376)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, id("effect.weakness"), -4.0, Operation.ADD_VALUE));
    public static final Holder<MobEffect> POISON = register("poison", new MobEffect(BAD, 8889187).ticking(25, (e, a) -> {
        if (e.getHealth() > 1.0F) e.hurt(e.damageSources().magic(), 1.0F);
    }));
    public static final Holder<MobEffect> WITHER = register("wither", new MobEffect(BAD, 7561558).ticking(40, (e, a) -> e.hurt(e.damageSources().wither(), 1.0F)));
    /**
     * Absorption gives no extra hearts here, while Minecraft raises the maximum absorption and
     * fills it.
     */
    public static final Holder<MobEffect> ABSORPTION = register("absorption", new MobEffect(GOOD, 2445989));
    public static final Holder<MobEffect> GLOWING = register("glowing", new MobEffect(NEUTRAL, 9740385));
    public static final Holder<MobEffect> LEVITATION = register("levitation", new MobEffect(BAD, 13565951));
    public static final Holder<MobEffect> LUCK = register("luck", new MobEffect(GOOD, 5882118)
            .addAttributeModifier(Attributes.LUCK, id("effect.luck"), 1.0, Operation.ADD_VALUE));
    public static final Holder<MobEffect> UNLUCK = register("unluck", new MobEffect(BAD, 12624973)
            .addAttributeModifier(Attributes.LUCK, id("effect.unluck"), -1.0, Operation.ADD_VALUE));
    public static final Holder<MobEffect> SLOW_FALLING = register("slow_falling", new MobEffect(GOOD, 15978425));
    public static final Holder<MobEffect> DOLPHINS_GRACE = register("dolphins_grace", new MobEffect(GOOD, 8954814));
    public static final Holder<MobEffect> BAD_OMEN = register("bad_omen", new MobEffect(NEUTRAL, 745784));
    public static final Holder<MobEffect> DARKNESS = register("darkness", new MobEffect(BAD, 2696993));
    public static final Holder<MobEffect> TRIAL_OMEN = register("trial_omen", new MobEffect(NEUTRAL, 1484454));
    public static final Holder<MobEffect> RAID_OMEN = register("raid_omen", new MobEffect(NEUTRAL, 14565464));
    /**
     * Wind charged, weaving, oozing and infested do nothing in this stub, whereas in Minecraft
     * they act when the entity dies or is hurt.
     */
    public static final Holder<MobEffect> WIND_CHARGED = register("wind_charged", new MobEffect(BAD, 12438015));
    public static final Holder<MobEffect> WEAVING = register("weaving", new MobEffect(BAD, 7891290));
    public static final Holder<MobEffect> OOZING = register("oozing", new MobEffect(BAD, 10092451));
    public static final Holder<MobEffect> INFESTED = register("infested", new MobEffect(BAD, 9214860));

    private MobEffects() {}

    private static ResourceLocation id(String path) { return ResourceLocation.withDefaultNamespace(path); }

    private static Holder<MobEffect> register(String name, MobEffect effect) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, id(name), effect);
    }
}
