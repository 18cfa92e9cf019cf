// Stand-in for Minecraft 1.21.1 (host): a living entity (health, attributes, effects, damage and death, equipment).
package net.minecraft.world.entity;

import host.Host;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    protected boolean dead;
    protected float lastHurt;
    public int invulnerableTime, hurtTime;
    public float yBodyRot, yHeadRot;
    public boolean swinging;
    public int swingTime;
    private LivingEntity lastHurtByMob;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        if (supplier != null) supplier.values().forEach((attr, base) -> attributes.put(attr, new AttributeInstance(attr, base)));
        health = getMaxHealth();
    }

    /** The attributes every living entity has. */
    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.SCALE).add(Attributes.STEP_HEIGHT).add(Attributes.GRAVITY)
                .add(Attributes.SAFE_FALL_DISTANCE).add(Attributes.JUMP_STRENGTH);
    }

    // ---- attributes ----
    /** The instance of an attribute; one the type lacks is made on first use from the default value. */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        // Vanilla returns null for an attribute the type was not given; this stub makes one from
        // the default.
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a, a.value().getDefaultValue()));
    }
    public double getAttributeValue(Holder<Attribute> attribute) { return getAttribute(attribute).getValue(); }
    public float getScale() { return (float) getAttributeValue(Attributes.SCALE); }
    @Override public float getBbWidth() { return super.getBbWidth() * getScale(); }
    @Override public float getBbHeight() { return super.getBbHeight() * getScale(); }
    @Override protected double getDefaultGravity() { return getAttributeValue(Attributes.GRAVITY); }

    // ---- health ----
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0, Math.min(health, getMaxHealth())); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    @Override public boolean isAlive() { return !isRemoved() && health > 0; }

    /** Heals and prints "[heal] name +n -> h/max". */
    public void heal(float amount) {
        // No LivingHealEvent is posted here; NeoForge lets listeners change or cancel the amount
        // first.
        if (health <= 0 || amount <= 0) return;
        float before = health;
        setHealth(health + amount);
        if (health != before) Host.log("heal", getName().getString() + " +" + fmt(health - before) + " -> " + fmt(health) + "/" + fmt(getMaxHealth()));
    }

    /** Damage: the incoming event (cancellable, amount settable), the health change, the post event, then death at 0 health. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide() || isInvulnerableTo(source) || health <= 0) return false;
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) return false;
        amount = incoming.getAmount();
        // Every source meets this cooldown; vanilla lets damage types tagged to bypass cooldown
        // skip it.
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            float extra = amount - lastHurt;
            lastHurt = amount;
            amount = extra;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            hurtTime = 10;
        }
        if (amount <= 0) return false;
        if (source.getEntity() instanceof LivingEntity attacker) lastHurtByMob = attacker;
        float before = health;
        // Applied raw here, unlike vanilla: no armor, Resistance, protection enchantments,
        // absorption, shield blocking or LivingDamageEvent.Pre.
        setHealth(health - amount);
        hurtMarked = true;
        Host.log("damage", getName().getString() + " took " + fmt(amount) + " (" + source.getMsgId() + ") -> " + fmt(health) + "/" + fmt(getMaxHealth()));
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount));
        if (health <= 0) die(source);
        return true;
    }

    static String fmt(float v) { return Entity.fmt(v); }

    /** Death: the cancellable event (cancelled keeps it alive), the line, the loot, then removal (players stay). */
    public void die(DamageSource source) {
        if (dead || isRemoved()) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            // Restoring 1 health is stub behaviour; NeoForge leaves health alone, so a listener
            // must raise it.
            if (health <= 0) setHealth(1);
            return;
        }
        dead = true;
        Host.log("death", getName().getString() + " (" + source.getMsgId() + ")");
        if (level() instanceof ServerLevel server) dropAllDeathLoot(server, source);
        // Removed at once; vanilla keeps the body for a 20-tick death animation first.
        if (!(this instanceof Player)) remove(RemovalReason.KILLED);
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        // Unlike NeoForge, there is no doMobLoot rule, LivingDropsEvent or experience drop, and
        // recentlyHit comes from the killing source, not the last player hit.
        ResourceKey<LootTable> table = getLootTable();
        if (table == null || level.getServer() == null) { dropCustomDeathLoot(level, source, source.getEntity() instanceof Player); return; }
        LootParams params = new LootParams.Builder(level).withParameter(LootContextParams.THIS_ENTITY, this)
                .withParameter(LootContextParams.ORIGIN, position()).create(LootContextParamSets.ENTITY);
        for (ItemStack stack : level.getServer().reloadableRegistries().getLootTable(table).getRandomItems(params)) spawnAtLocation(stack);
        dropCustomDeathLoot(level, source, source.getEntity() instanceof Player);
    }

    /** Drops beyond the loot table (held equipment of mobs). */
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {}

    public ResourceKey<LootTable> getLootTable() { return getType().getDefaultLootTable(); }

    public ItemEntity spawnAtLocation(ItemStack stack) {
        if (stack.isEmpty()) return null;
        // Half a block up; vanilla's one-argument form spawns at the entity's feet.
        ItemEntity item = new ItemEntity(level(), getX(), getY() + 0.5, getZ(), stack);
        item.setDefaultPickUpDelay();
        level().addFreshEntity(item);
        return item;
    }

    public void setLastHurtByMob(LivingEntity mob) { lastHurtByMob = mob; }

    public void knockback(double strength, double x, double z) {
        // No LivingKnockBackEvent here, and a zero direction gives no push, where vanilla picks a
        // small random one.
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0) return;
        hurtMarked = true;
        Vec3 m = getDeltaMovement();
        Vec3 push = new Vec3(x, 0, z).normalize().scale(strength);
        setDeltaMovement(m.x / 2 - push.x, onGround() ? Math.min(0.4, m.y / 2 + strength) : m.y, m.z / 2 - push.z);
    }

    /** Teleports to the first standing spot at or below y in the column; false when there is none. */
    public boolean randomTeleport(double x, double y, double z, boolean particles) {
        BlockPos pos = BlockPos.containing(x, y, z);
        int floor = level().getMinBuildHeight();
        while (pos.getY() > floor && !isSolid(pos.below())) pos = pos.below();
        // Only these blocks are checked; vanilla tests the whole box for collisions and liquid,
        // and the particles flag is ignored.
        if (pos.getY() <= floor || isSolid(pos) || isSolid(pos.above())) return false;
        teleportTo(x, pos.getY(), z);
        return true;
    }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        double dist = from.distanceTo(to);
        if (dist > 128) return false;
        for (double d = 0.5; d < dist; d += 0.5) {
            Vec3 p = from.add(to.subtract(from).scale(d / dist));
            if (isSolid(BlockPos.containing(p.x, p.y, p.z))) return false;
        }
        return true;
    }

    // ---- effects ----
    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }

    /** Adds or upgrades an effect; prints "[effect] + id amplifier duration -> name". */
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        // No MobEffectEvent.Applicable or Added is posted, unlike NeoForge.
        if (!canBeAffected(effect)) return false;
        MobEffectInstance old = effects.get(effect.getEffect());
        if (old != null && !old.update(effect)) return false;
        if (old == null) effects.put(effect.getEffect(), old = new MobEffectInstance(effect));
        effect.getEffect().value().addAttributeModifiers(this, old.getAmplifier());
        Host.log("effect", "+ " + effect.getEffect().getRegisteredName() + " " + effect.getAmplifier() + " " + effect.getDuration() + "t -> " + getName().getString());
        return true;
    }
    /**
     * Always true here; vanilla refuses some effects by entity type tag, such as poison and
     * regeneration for undead.
     */
    public boolean canBeAffected(MobEffectInstance effect) { return true; }
    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect); }
    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }

    /** Removes an effect; prints "[effect] - id -> name". */
    public boolean removeEffect(Holder<MobEffect> effect) {
        if (effects.remove(effect) == null) return false;
        effect.value().removeAttributeModifiers(this);
        Host.log("effect", "- " + effect.getRegisteredName() + " -> " + getName().getString());
        return true;
    }
    public boolean removeAllEffects() {
        if (effects.isEmpty()) return false;
        for (Holder<MobEffect> e : List.copyOf(effects.keySet())) removeEffect(e);
        return true;
    }

    // ---- equipment ----
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }

    @Override public void setYHeadRot(float rot) { yHeadRot = rot; }
    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYBodyRot(float rot) { yBodyRot = rot; }
    public void swing(InteractionHand hand) { swinging = true; swingTime = 0; }
    public float getAttackAnim(float partialTick) { return swinging ? Math.min(1, (swingTime + partialTick) / 6F) : 0; }
    public boolean isBaby() { return false; }
    public float getVoicePitch() { return 1.0F; }
    protected SoundEvent getHurtSound(DamageSource source) { return null; }
    protected SoundEvent getDeathSound() { return null; }
    public boolean canDrownInFluidType(net.neoforged.neoforge.fluids.FluidType type) { return true; }

    // ---- ticking ----
    @Override
    public void tick() {
        super.tick();
        if (invulnerableTime > 0) invulnerableTime--;
        if (hurtTime > 0) hurtTime--;
        if (swinging && ++swingTime >= 6) swinging = false;
        tickEffects();
        if (!isRemoved()) aiStep();
        if (level().isClientSide() || isRemoved()) return;
        if (isOnFire() && tickCount % 20 == 0) hurt(damageSources().onFire(), 1);
        if (getTicksFrozen() > 0) {
            if (tickCount % 40 == 0 && isFullyFrozen()) hurt(damageSources().freeze(), 1);
            setTicksFrozen(Math.max(0, getTicksFrozen() - 2));
        }
        if (isUnderWater() && !hasEffect(net.minecraft.world.effect.MobEffects.WATER_BREATHING)) {
            setAirSupply(getAirSupply() - 1);
            if (getAirSupply() <= -20) { setAirSupply(0); hurt(damageSources().drown(), 2); }
        } else if (getAirSupply() < getMaxAirSupply()) {
            setAirSupply(Math.min(getMaxAirSupply(), getAirSupply() + 4));
        }
    }

    private void tickEffects() {
        for (MobEffectInstance e : List.copyOf(effects.values())) {
            if (!e.tick(this) && effects.get(e.getEffect()) == e) {
                effects.remove(e.getEffect());
                e.getEffect().value().removeAttributeModifiers(this);
            }
        }
    }

    /** Movement each tick (AI lives in Mob). */
    public void aiStep() {
        if (!isAlive()) return;
        travel(Vec3.ZERO);
    }

    /** A jump: upward motion from the jump strength attribute. */
    protected void jumpFromGround() {
        Vec3 m = getDeltaMovement();
        // Uses the attribute alone; vanilla scales it by the block's jump factor, adds Jump Boost
        // and a sprint push, and NeoForge posts LivingJumpEvent.
        setDeltaMovement(m.x, getAttributeValue(Attributes.JUMP_STRENGTH), m.z);
        setOnGround(false);
    }

    public void travel(Vec3 input) {
        MobEffectInstance levitation = effects.get(net.minecraft.world.effect.MobEffects.LEVITATION);
        if (levitation != null) {
            Vec3 m = getDeltaMovement();
            setDeltaMovement(m.x, m.y + (0.05 * (levitation.getAmplifier() + 1) - m.y) * 0.2 + getGravity(), m.z);
        }
        applyMotion();
    }

    @Override
    public double getGravity() {
        double g = super.getGravity();
        return getDeltaMovement().y <= 0 && hasEffect(net.minecraft.world.effect.MobEffects.SLOW_FALLING) ? Math.min(g, 0.01) : g;
    }

    @Override
    protected void checkFallDamage(float distance) {
        double safe = getAttributeValue(Attributes.SAFE_FALL_DISTANCE);
        // No LivingFallEvent and no fall damage multiplier from the attribute or landing block,
        // unlike NeoForge and vanilla.
        if (distance > safe && !level().isClientSide()) hurt(damageSources().fall(), (float) Math.ceil(distance - safe));
    }
}
