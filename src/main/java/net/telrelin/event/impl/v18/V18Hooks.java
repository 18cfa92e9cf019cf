/*
 * Implements the combat and projectile side of per-player flags: it cancels or alters incoming
 * damage, reacts after damage lands, changes newly launched projectiles, and steers or detonates
 * tracked entities every server tick. Incoming damage passes through allowDamage, which may cancel
 * it, and landed damage through afterDamage, which may deal more damage through extra. extra
 * raises the shared dealingExtra flag so both damage hooks let its own hits through untouched.
 * Homing projectiles and skulls sit in two static lists, each guarded by its own lock. They are
 * added on spawn, pruned in tick, and emptied by clear.
 */
package net.telrelin.event.impl.v18;

import java.util.ArrayList;
import java.util.List;

import net.telrelin.util.ChaosText;
import net.telrelin.util.PlayerFlags;
import net.telrelin.util.WorldUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class V18Hooks {
    /**
     * Flag keys for PlayerFlags. BUBBLE and STORM are used as counters through count and add,
     * while the rest are only tested with has.
     */
    static final String THORNS = "thorns";
    static final String BUBBLE = "bubble";
    static final String BLAST_PROOF = "blast_proof";
    static final String PACIFIST = "pacifist";
    static final String WHIFF = "whiff";
    static final String TOPSY = "topsy";
    static final String LIFESTEAL = "lifesteal";
    static final String STORM = "storm";
    static final String TELEPORT_PUNCH = "teleport_punch";
    static final String GLASS_CANNON = "glass_cannon";
    static final String GLASS_BONES = "glass_bones";
    static final String HOMING = "homing";
    static final String WOBBLY = "wobbly";
    static final String EXPLOSIVE = "explosive_arrows";
    static final String RAPID = "rapid_fire";
    static final String CHIP_HUNTER = "chip_hunter";
    public static final String SOFT_BLAST_TAG = "telrelin_soft_blast";
    /**
     * Marks the rapid-fire copies, so onProjectile skips them when they join the level instead of
     * spawning two more copies from each copy.
     */
    private static final String EXTRA_TAG = "telrelin_extra_arrow";
    public static final String SAFE_SKULL_TAG = "telrelin_safe_skull";
    /**
     * Both lists hold live entity references until tick drops them or clear empties them.
     */
    private static final List<Projectile> HOMING_ARROWS = new ArrayList<>();
    private static final List<Entity> SKULLS = new ArrayList<>();
    // Set while extra damage is dealt, so the hooks ignore their own hits.
    private static boolean dealingExtra;

    private V18Hooks() {}

    public static void register() {
        NeoForge.EVENT_BUS.addListener(LivingIncomingDamageEvent.class, event -> {
            // Cancelling this event stops the damage entirely, before armor and other reductions
            // are applied.
            if (!event.getEntity().level().isClientSide() && !allowDamage(event.getEntity(), event.getSource(), event.getAmount())) event.setCanceled(true);
        });
        NeoForge.EVENT_BUS.addListener(LivingDamageEvent.Post.class, event -> {
            // getNewDamage is the amount that actually landed; the blocked argument is always
            // false from this caller.
            if (!event.getEntity().level().isClientSide()) afterDamage(event.getEntity(), event.getSource(), event.getNewDamage(), false);
        });
        NeoForge.EVENT_BUS.addListener(EntityJoinLevelEvent.class, event -> {
            // loadedFromDisk filters out projectiles restored with a chunk, so only newly spawned
            // ones are changed.
            if (event.getEntity() instanceof Projectile projectile && !event.loadedFromDisk() && event.getLevel() instanceof ServerLevel level) onProjectile(projectile, level);
        });
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, event -> tick(event.getServer()));
        // LOWEST priority with cancelled events excluded, so this runs last and only for deaths
        // that really happen; self-kills are ignored.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingDeathEvent.class, event -> {
            LivingEntity entity = event.getEntity();
            Entity attacker = event.getSource().getEntity();
            if (!(attacker instanceof ServerPlayer killer) || killer == entity) return;
            if (PlayerFlags.has(killer, CHIP_HUNTER)) V18.chips(killer, 1);
            if (entity instanceof Mob mob) Basic18Mobs.onDeath(mob, killer);
        });
    }

    /**
     * Returns false to cancel the hit. Checks on the attacker come before checks on the victim,
     * and the victim checks run in a fixed order. A bubble charge is therefore spent only when no
     * earlier rule has already cancelled the hit.
     */
    private static boolean allowDamage(LivingEntity entity, DamageSource source, float amount) {
        // Damage from extra always goes through, so the doubled or reflected hits are never
        // cancelled by these same rules.
        if (dealingExtra) return true;
        Entity attacker = source.getEntity();
        if (attacker instanceof ServerPlayer player && player != entity) {
            if (PlayerFlags.has(player, PACIFIST)) return false;
            // nextInt(4) == 0 gives a one-in-four chance of a miss, with the no-damage sound
            // played.
            if (PlayerFlags.has(player, WHIFF) && player.getRandom().nextInt(4) == 0) {
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_ATTACK_NODAMAGE, SoundSource.PLAYERS, 1F, 1F);
                return false;
            }
        }
        if (entity instanceof ServerPlayer player) {
            // A projectile from an owner tagged as an evil snowman adds 2 freeze damage and
            // Slowness II for 40 ticks. The original hit then carries on through the checks below.
            if (source.getDirectEntity() instanceof Projectile projectile && projectile.getOwner() != null && projectile.getOwner().getTags().contains("telrelin_evil_snowman")) {
                extra(player, player.level().damageSources().freeze(), 2F);
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
            }
            // Only hits with an attacker other than the player are cancelled, so falls, fire and
            // other sourceless damage still apply.
            if (PlayerFlags.has(player, PACIFIST) && attacker != null && attacker != player) return false;
            if (PlayerFlags.has(player, BLAST_PROOF) && source.is(DamageTypeTags.IS_EXPLOSION)) return false;
            // Turns the hit into healing of the same size: 6 incoming damage heals 6 and is
            // cancelled.
            if (PlayerFlags.has(player, TOPSY) && amount > 0F) {
                player.heal(amount);
                ((ServerLevel) player.level()).sendParticles(ParticleTypes.HEART, player.getX(), player.getY() + 1.8D, player.getZ(), 3, 0.3D, 0.2D, 0.3D, 0D);
                return false;
            }
            // Damage that bypasses invulnerability skips the bubble. With 3 charges, add returns
            // 2, which is shown as the number left.
            if (PlayerFlags.count(player, BUBBLE) > 0 && amount > 0F && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
                int left = PlayerFlags.add(player, BUBBLE, -1);
                ServerLevel level = (ServerLevel) player.level();
                level.sendParticles(ParticleTypes.BUBBLE_POP, player.getX(), player.getY() + 1D, player.getZ(), 30, 0.6D, 0.8D, 0.6D, 0.05D);
                level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BUBBLE_COLUMN_BUBBLE_POP, SoundSource.PLAYERS, 1.5F, 1F);
                player.sendSystemMessage(ChaosText.tr("telrelin.bubble_shield.left", left).withStyle(ChatFormatting.AQUA), true);
                return false;
            }
        }
        return true;
    }

    private static void afterDamage(LivingEntity entity, DamageSource source, float damage, boolean blocked) {
        // Extra hits, zero damage and client levels are ignored, so extra never chains into
        // further extra damage.
        if (dealingExtra || damage <= 0F || blocked || !(entity.level() instanceof ServerLevel level)) return;
        Entity attacker = source.getEntity();
        // A hit from a plague-tagged mob gives Nausea for 100 ticks and Weakness for 200 ticks.
        if (attacker instanceof Mob mob && mob.getTags().contains(Basic18Mobs.PLAGUE_TAG)) {
            entity.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 100, 0));
            entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 0));
        }
        if (entity instanceof ServerPlayer player) {
            // Thorns reflects half the landed damage to the attacker: 8 damage sends 4 back.
            if (PlayerFlags.has(player, THORNS) && attacker instanceof LivingEntity living && attacker != player) extra(living, level.damageSources().thorns(player), damage / 2F);
            // Deals the same damage again with the same source, so a glass-cannon player who takes
            // 5 ends up taking 10.
            if (PlayerFlags.has(player, GLASS_CANNON)) extra(player, source, damage);
            if (PlayerFlags.has(player, GLASS_BONES) && source.is(DamageTypeTags.IS_FALL)) extra(player, source, damage);
        }
        if (attacker instanceof ServerPlayer player && attacker != entity) {
            // Lifesteal heals a fifth of the damage dealt: 10 damage heals 2.
            if (PlayerFlags.has(player, LIFESTEAL)) player.heal(damage * 0.2F);
            // The glass-cannon attacker also doubles outgoing damage by hitting the victim again.
            if (PlayerFlags.has(player, GLASS_CANNON)) extra(entity, source, damage);
            // The counter rises on each landed hit, and a bolt strikes the victim whenever the new
            // value is a multiple of 3.
            if (PlayerFlags.has(player, STORM) && PlayerFlags.add(player, STORM, 1) % 3 == 0) {
                LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
                if (bolt != null) {
                    bolt.moveTo(entity.getX(), entity.getY(), entity.getZ(), 0F, 0F);
                    bolt.setCause(player);
                    level.addFreshEntity(bolt);
                }
            }
            if (PlayerFlags.has(player, TELEPORT_PUNCH) && entity.isAlive()) {
                // Makes up to 8 tries within plus or minus 8 blocks horizontally and -2 to +2
                // blocks vertically, since nextInt(5) gives 0 to 4. It stops at the first success,
                // and the target stays put if all tries fail.
                for (int attempt = 0; attempt < 8; attempt++) {
                    double x = entity.getX() + (player.getRandom().nextDouble() - 0.5D) * 16D;
                    double z = entity.getZ() + (player.getRandom().nextDouble() - 0.5D) * 16D;
                    if (entity.randomTeleport(x, entity.getY() + player.getRandom().nextInt(5) - 2D, z, true)) break;
                }
            }
        }
    }

    private static void extra(LivingEntity target, DamageSource source, float amount) {
        if (!(target.level() instanceof ServerLevel level)) return;
        dealingExtra = true;
        // Zeroing invulnerableTime keeps the damage cooldown from swallowing this second hit. The
        // finally block clears the flag even if hurt throws.
        try { target.invulnerableTime = 0; target.hurt(source, amount); } finally { dealingExtra = false; }
    }

    private static void onProjectile(Projectile projectile, ServerLevel level) {
        if (projectile.getTags().contains(EXTRA_TAG) || !(projectile.getOwner() instanceof ServerPlayer player)) return;
        // Only handles fresh projectiles. Ones that have already ticked are left alone, and
        // arrows loaded back with a chunk never get here.
        if (projectile.tickCount > 1) return;
        // Adds a random offset scaled to 35% of the current speed, with half the vertical spread,
        // so faster shots stray by the same share.
        if (PlayerFlags.has(player, WOBBLY)) {
            var motion = projectile.getDeltaMovement();
            double speed = motion.length();
            Vec3 wobble = new Vec3(player.getRandom().nextGaussian(), player.getRandom().nextGaussian() * 0.5D, player.getRandom().nextGaussian()).scale(speed * 0.35D);
            projectile.setDeltaMovement(motion.add(wobble));
        }
        if (PlayerFlags.has(player, EXPLOSIVE)) projectile.addTag(SOFT_BLAST_TAG);
        if (PlayerFlags.has(player, HOMING)) synchronized (HOMING_ARROWS) { HOMING_ARROWS.add(projectile); }
        // Only plain arrows are copied. Each of the two copies gets a small random sideways spread
        // and an upward nudge of 0.02 or 0.04, so the three arrows separate. Copies return early
        // from onProjectile, so the explosive tag is added to them here and they never home or
        // wobble.
        if (PlayerFlags.has(player, RAPID) && projectile.getType() == EntityType.ARROW) {
            for (int i = 1; i <= 2; i++) {
                Projectile copy = EntityType.ARROW.create(level);
                if (copy == null) continue;
                copy.addTag(EXTRA_TAG);
                copy.setOwner(player);
                var motion = projectile.getDeltaMovement();
                copy.moveTo(projectile.getX(), projectile.getY(), projectile.getZ(), projectile.getYRot(), projectile.getXRot());
                copy.setDeltaMovement(motion.add(player.getRandom().nextGaussian() * 0.05D, 0.02D * i, player.getRandom().nextGaussian() * 0.05D));
                // CREATIVE_ONLY keeps the copies from being picked up as items in survival.
                if (copy instanceof AbstractArrow arrow) arrow.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
                if (PlayerFlags.has(player, EXPLOSIVE)) copy.addTag(SOFT_BLAST_TAG);
                level.addFreshEntity(copy);
            }
        }
    }

    /**
     * Adds an entity to the per-tick detonation check in tickSkulls.
     */
    static void trackSkull(Entity skull) { synchronized (SKULLS) { SKULLS.add(skull); } }

    /**
     * Drops dead skulls. A skull detonates when its next position is inside a block with
     * collision, when any living entity is within 1.2 blocks of its box, or after 200 ticks. The
     * blast uses power 1.5 with no block interaction, then gives Wither for 100 ticks to living
     * entities within 2 blocks.
     */
    private static void tickSkulls() {
        synchronized (SKULLS) {
            var iterator = SKULLS.iterator();
            while (iterator.hasNext()) {
                Entity skull = iterator.next();
                if (!skull.isAlive() || !(skull.level() instanceof ServerLevel level)) { iterator.remove(); continue; }
                Vec3 next = skull.position().add(skull.getDeltaMovement());
                // Looks one velocity step ahead, so the skull bursts before it would enter a
                // block.
                boolean blocked = !level.getBlockState(BlockPos.containing(next)).getCollisionShape(level, BlockPos.containing(next)).isEmpty();
                boolean near = !level.getEntitiesOfClass(LivingEntity.class, skull.getBoundingBox().inflate(1.2D)).isEmpty();
                if (blocked || near || skull.tickCount > 200) {
                    level.explode(skull, skull.getX(), skull.getY(), skull.getZ(), 1.5F, Level.ExplosionInteraction.NONE);
                    for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, skull.getBoundingBox().inflate(2.0D))) living.addEffect(new MobEffectInstance(MobEffects.WITHER, 100, 0));
                    skull.discard();
                    iterator.remove();
                }
            }
        }
    }

    private static void tick(MinecraftServer server) {
        // Skulls are handled first, then homing projectiles, each under its own lock.
        tickSkulls();
        synchronized (HOMING_ARROWS) {
            var iterator = HOMING_ARROWS.iterator();
            while (iterator.hasNext()) {
                Projectile arrow = iterator.next();
                // Drops projectiles that are dead, older than 100 ticks, or slower than 0.2 blocks
                // per tick, since a squared length below 0.04 means a length below 0.2. The slow
                // case covers stuck arrows.
                if (!arrow.isAlive() || arrow.tickCount > 100 || arrow.getDeltaMovement().lengthSqr() < 0.04D || !(arrow.level() instanceof ServerLevel level)) { iterator.remove(); continue; }
                LivingEntity target = null;
                double best = Double.MAX_VALUE;
                // Picks the nearest living Enemy within 16 blocks, compared by squared distance.
                for (LivingEntity living : WorldUtil.nearby(level, arrow.position(), 16D, LivingEntity.class)) {
                    if (living instanceof Enemy && living.isAlive()) {
                        double distance = living.distanceToSqr(arrow);
                        if (distance < best) { best = distance; target = living; }
                    }
                }
                // With no target, the projectile stays in the list and keeps its course.
                if (target == null) continue;
                var motion = arrow.getDeltaMovement();
                Vec3 wanted = target.getBoundingBox().getCenter().subtract(arrow.position()).normalize().scale(motion.length());
                // The new velocity is 70% of the current one plus 30% of a vector of equal speed
                // aimed at the target's centre, so it turns gradually.
                arrow.setDeltaMovement(motion.scale(0.7D).add(wanted.scale(0.3D)));
                // hurtMarked makes the server send the changed velocity to clients.
                arrow.hurtMarked = true;
            }
        }
    }

    /**
     * Empties both tracking lists, each under its own lock.
     */
    public static void clear() {
        synchronized (HOMING_ARROWS) { HOMING_ARROWS.clear(); }
        synchronized (SKULLS) { SKULLS.clear(); }
    }
}
