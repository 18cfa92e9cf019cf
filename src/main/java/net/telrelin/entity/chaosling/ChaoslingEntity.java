package net.telrelin.entity.chaosling;

import java.util.List;
import java.util.UUID;

import net.telrelin.ChaosServer;
import net.telrelin.advancement.ChaosAdvancements;
import net.telrelin.config.ChaosConfig;
import net.telrelin.event.ChaosEvent;
import net.telrelin.event.EventRegistry;
import net.telrelin.event.Polarity;
import net.telrelin.event.Scope;
import net.telrelin.event.Tier;
import net.telrelin.item.ChaosItems;
import net.telrelin.util.ChaosText;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * The Chaosling — a small familiar that, every so often, charges a spell and
 * points it at a nearby player.
 *
 * <p>Offering it a raw or cooked duck feeds it. After enough feeds, taming
 * becomes a roll rather than a guarantee; failed taming keeps the feed count.
 * A wild Chaosling casts negative Basic events; a tamed one casts positive
 * Basic events on its owner. Chaoslings cannot be bred.
 */
public class ChaoslingEntity extends TamableAnimal {

    /** Feeds needed before a taming roll is ever attempted. */
    public static final int FEEDS_BEFORE_TAMING = 3;

    /**
     * Prefix of the entity tag that holds the feed count; the number follows it directly.
     */
    private static final String FEEDS_TAG = "telrelin_feeds:";

    /** Ticks between charging starting and the event landing (3 s). */
    public static final int CHARGE_TICKS = 60;
    /**
     * Wait in ticks before searching again when no target is found (5 s).
     */
    private static final int RETRY_TICKS = 100;

    /**
     * -1 means not yet set; the first server tick replaces it with 400 to 799 ticks.
     */
    private int cooldown = -1;
    /**
     * -1 means not charging; otherwise the ticks left before the cast.
     */
    private int charging = -1;
    private UUID chargeTarget;
    private ChaosEvent lastCast;

    public ChaoslingEntity(EntityType<? extends ChaoslingEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 16)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.SAFE_FALL_DISTANCE, 256);
    }

    /** Spawns only in darkness, the same way monsters do, on solid ground. */
    public static boolean checkSpawnRules(EntityType<ChaoslingEntity> type, ServerLevelAccessor level,
                                          MobSpawnType reason, BlockPos pos, RandomSource random) {
        return Monster.isDarkEnoughToSpawn(level, pos, random) && level.getBlockState(pos.below()).isSolid();
    }

    /**
     * The taming roll, kept as a pure function so the odds can be reasoned about
     * without a world: require at least {@link #FEEDS_BEFORE_TAMING} feeds, then
     * roll 25% for a raw duck and 35% for a cooked one. Cooking is friendlier,
     * not guaranteed.
     */
    public static boolean tames(int feeds, boolean cookedDuck, RandomSource random) {
        // Feeds one and two never tame; from the third on, each offering rolls on its own, e.g. a
        // cooked duck on the third feed tames 35% of the time.
        return feeds >= FEEDS_BEFORE_TAMING && random.nextFloat() < (cookedDuck ? 0.35f : 0.25f);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new SitWhenOrderedToGoal(this));
        goalSelector.addGoal(3, new FollowOwnerGoal(this, 1.0, 10.0f, 2.0f));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 10.0f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    /** The feed count is stored in an entity tag. */
    private int feeds() {
        for (String tag : getTags()) {
            if (!tag.startsWith(FEEDS_TAG)) continue;
            try {
                // Only the first matching tag is read; a malformed number counts as zero feeds.
                return Integer.parseInt(tag.substring(FEEDS_TAG.length()));
            } catch (NumberFormatException ignored) {
                return 0;
            }
        }
        return 0;
    }

    private void setFeeds(int feeds) {
        // Clears every old count first so at most one feed tag exists.
        getTags().removeIf(tag -> tag.startsWith(FEEDS_TAG));
        addTag(FEEDS_TAG + feeds);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        boolean duck = stack.is(ChaosItems.RAW_DUCK) || stack.is(ChaosItems.COOKED_DUCK);

        if (!isTame() && duck) {
            if (!level().isClientSide()) feed(player, stack.is(ChaosItems.COOKED_DUCK));
            stack.consume(1, player);
            return InteractionResult.SUCCESS;
        }

        // A duck offered to a tamed Chaosling skips this and falls through to the default
        // handling.
        if (isTame() && isOwnedBy(player) && !duck) {
            if (!level().isClientSide()) setOrderedToSit(!isOrderedToSit());
            return InteractionResult.SUCCESS;
        }

        return super.mobInteract(player, hand);
    }

    /** One offering, accepted or not; returns whether it tamed the Chaosling. */
    public boolean feed(Player player, boolean cooked) {
        // The count rises before the roll, so the third offering is the first that can tame.
        int feeds = feeds() + 1;
        setFeeds(feeds);
        playSound(SoundEvents.GENERIC_EAT, 1.0f, 1.3f);

        if (tames(feeds, cooked, random)) {
            tame(player);
            if (player instanceof ServerPlayer serverPlayer) {
                ChaosAdvancements.grant(serverPlayer, "mobs/best_friend");
            }
            level().broadcastEntityEvent(this, (byte) 7); // tamed hearts
            cooldown = 1200 + random.nextInt(600);        // 60–90 s
            // Cancels a curse that was charging when taming succeeded.
            charging = -1;
            return true;
        }

        level().broadcastEntityEvent(this, (byte) 6); // smoke
        return false;
    }

    private int nextCooldown() {
        // Tamed: 2400 to 4799 ticks (2 to 4 min); wild: 1200 to 2399 ticks (1 to 2 min).
        return isTame() ? 2400 + random.nextInt(2400) : 1200 + random.nextInt(1200);
    }

    /** Sets the cooldown and cancels any charge in progress. */
    public void setCooldown(int ticks) {
        cooldown = ticks;
        charging = -1;
    }

    public ChaosEvent lastCast() {
        return lastCast;
    }

    @Override
    protected void customServerAiStep() {
        if (!(level() instanceof ServerLevel level)) {
            super.customServerAiStep();
            return;
        }
        super.customServerAiStep();

        // While charging, count down and cast once the charge completes.
        if (charging >= 0) {
            charge(level);
            return;
        }

        if (cooldown < 0) cooldown = 400 + random.nextInt(400);
        // Decrements before the test, so the search runs on the tick the count reaches zero.
        if (--cooldown > 0) return;

        ServerPlayer target = target(level);
        if (target == null) {
            cooldown = RETRY_TICKS;
            return;
        }

        chargeTarget = target.getUUID();
        charging = CHARGE_TICKS;
        // The overlay flag shows the warning above the hotbar rather than in chat.
        target.sendSystemMessage(ChaosText.tr(isTame()
                        ? "telrelin.chaosling.charging_gift" : "telrelin.chaosling.charging_curse")
                .withStyle(isTame() ? ChatFormatting.GREEN : ChatFormatting.DARK_PURPLE), true);
        playSound(isTame() ? SoundEvents.AMETHYST_BLOCK_CHIME : SoundEvents.EVOKER_PREPARE_ATTACK, 1.0f, 1.5f);
    }

    private void charge(ServerLevel level) {
        // Particles rise from the creature every tick while it charges.
        level.sendParticles(isTame() ? ParticleTypes.HAPPY_VILLAGER : ParticleTypes.WITCH,
                getX(), getY() + 0.6, getZ(), 3, 0.3, 0.4, 0.3, 0.02);
        // The cast lands when charging has counted down from CHARGE_TICKS to zero.
        if (--charging > 0) return;
        charging = -1;

        // The target is looked up again by UUID because the player may have left the server or
        // changed level during the charge.
        ServerPlayer target = chargeTarget == null ? null
                : level.getServer().getPlayerList().getPlayer(chargeTarget);
        // The 48-block limit is wider than the 24 or 32 used when picking a target, so a target
        // may move off a little during the charge and still be hit.
        if (target != null && (target.level() != level || target.distanceToSqr(this) > 48 * 48 || target.isSpectator())) {
            target = null;
        }

        // With no valid target or no castable event, retries after 100 ticks instead of a full
        // cooldown.
        cooldown = castEvent(target) == null ? RETRY_TICKS : nextCooldown();
    }

    /** Wild Chaosling picks the nearest player; a tamed one only ever serves its owner. */
    private ServerPlayer target(ServerLevel level) {
        if (isTame()) {
            // The owner must be in the same level, within 32 blocks and not spectating; otherwise
            // no one is targeted.
            return getOwner() instanceof ServerPlayer owner
                    && owner.level() == level && owner.distanceToSqr(this) < 32 * 32
                    && !owner.isSpectator() ? owner : null;
        }
        return level.getNearestPlayer(getX(), getY(), getZ(), 24, EntitySelector.NO_SPECTATORS) instanceof ServerPlayer player
                ? player : null;
    }

    /** Rolls and casts a Basic event on the current target; null if none qualifies. */
    public ChaosEvent castEvent() {
        return level() instanceof ServerLevel level ? castEvent(target(level)) : null;
    }

    /**
     * Rolls and casts an enabled Basic per-player event that can start for the
     * target. Tamed Chaosling draws from <em>positive</em> Basic events only;
     * wild draws from <em>negative</em> only.
     */
    public ChaosEvent castEvent(ServerPlayer target) {
        if (target == null || !(level() instanceof ServerLevel level)) return null;
        ChaosServer chaos = ChaosServer.get();
        if (chaos == null) return null;

        Polarity wanted = isTame() ? Polarity.POSITIVE : Polarity.NEGATIVE;
        List<ChaosEvent> options = EventRegistry.byTier(Tier.BASIC).stream()
                .filter(e -> e.polarity() == wanted
                        && e.scope() == Scope.PER_PLAYER
                        && ChaosConfig.isEnabled(e)
                        && chaos.events().canStart(e, List.of(target)))
                .toList();
        // When no event qualifies, nothing is cast and lastCast keeps its old value.
        if (options.isEmpty()) return null;

        // Uniform pick among the events that passed the filter.
        ChaosEvent event = options.get(random.nextInt(options.size()));
        level.sendParticles(isTame() ? ParticleTypes.HAPPY_VILLAGER : ParticleTypes.WITCH,
                getX(), getY() + 0.8, getZ(), 20, 0.4, 0.4, 0.4, 0.05);
        playSound(isTame() ? SoundEvents.ALLAY_ITEM_GIVEN : SoundEvents.WITCH_CELEBRATE, 1.0f, 1.6f);
        target.sendSystemMessage(ChaosText.tr(
                        isTame() ? "telrelin.chaosling.gift" : "telrelin.chaosling.curse",
                        event.coloredName())
                .withStyle(isTame() ? ChatFormatting.GREEN : ChatFormatting.DARK_PURPLE));
        chaos.events().start(event, List.of(target), true);
        lastCast = event;
        return event;
    }

    @Override
    public boolean isFood(ItemStack stack) {
        // No item counts as food, so vanilla feeding and breeding never apply; ducks are handled
        // only in mobInteract.
        return false;
    }

    /** Chaoslings cannot breed. */
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return null;
    }

    /** Wild, unnamed Chaoslings despawn when far away. */
    @Override
    public boolean removeWhenFarAway(double distance) {
        return !isTame() && !hasCustomName();
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.VEX_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.VEX_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.VEX_DEATH;
    }

    @Override
    public float getVoicePitch() {
        // Pitch falls between 1.4 and 1.6.
        return 1.4f + random.nextFloat() * 0.2f;
    }
}
