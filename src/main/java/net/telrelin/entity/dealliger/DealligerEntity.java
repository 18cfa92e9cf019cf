/*
 * Implements a wandering chip trader that offers either a casino or an item trade on click, then
 * removes itself after a random stay. The departure time lives in an entity tag: stayFor writes
 * it, leaveAt parses it, and tick checks it once per second on the server. A click on the client
 * only calls the openChoice hook. The player's answer comes back as a network payload to onChoice,
 * which rechecks the entity and opens the casino or the merchant screen. Offers combine fixed
 * deals, two shuffled pool deals and rare extras, and price turns each chip amount into a stack of
 * chips.
 */
package net.telrelin.entity.dealliger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.IntConsumer;

import net.chaoscore.casino.Casino;
import net.chaoscore.item.CoreItems;
import net.telrelin.item.ChaosItems;
import net.telrelin.network.DealligerChoicePayload;
import net.telrelin.util.ChaosText;
import net.minecraft.ChatFormatting;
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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.LookAtTradingPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TradeWithPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;

/**
 * Dealliger — торговец, который по клику предлагает казино или обмен.
 * Через 5–8 игровых минут исчезает из мира.
 */
public class DealligerEntity extends AbstractVillager {

    /** Номер варианта, возвращаемый {@link #variant()}. */
    public static final int VARIANT = 3;
    /** Минимум/максимум времени стояния на месте, в тиках. */
    public static final int MIN_STAY = 6000;
    /**
     * MIN_STAY of 6000 ticks is five minutes at 20 ticks per second; tick draws a stay from
     * MIN_STAY up to MAX_STAY minus one.
     */
    public static final int MAX_STAY = 9600;

    /**
     * This is a squared distance, so onChoice rejects players more than 8 blocks from the trader.
     */
    private static final double MAX_DISTANCE_SQ = 64.0;
    /**
     * Prefix of the entity tag that stores the absolute game time of departure, so the value is
     * kept with the entity's other tags.
     */
    private static final String LEAVE_TAG = "telrelin_leave_at:";

    /** Клиентский хук, открывающий экран выбора для сущности с данным id. */
    public static IntConsumer openChoice = id -> {};

    /**
     * The gold name is set at construction, so every new instance shows it above its head.
     */
    public DealligerEntity(EntityType<? extends DealligerEntity> type, Level level) {
        super(type, level);
        setCustomName(ChaosText.tr("entity.telrelin.dealliger").withStyle(ChatFormatting.GOLD));
        setCustomNameVisible(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.MOVEMENT_SPEED, 0.5).add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override
    protected void registerGoals() {
        // A lower number means higher priority; trading, panic and monster avoidance share
        // priority 1 and outrank wandering and looking around.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new TradeWithPlayerGoal(this));
        goalSelector.addGoal(1, new PanicGoal(this, 0.6D));
        goalSelector.addGoal(1, new AvoidEntityGoal<>(this, Monster.class, 8.0f, 0.6D, 0.8D));
        goalSelector.addGoal(2, new LookAtTradingPlayerGoal(this));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.4D));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));
    }

    public int variant() {
        return VARIANT;
    }

    /** Назначает момент ухода {@code ticks} тиков от текущего. Читается в {@link #leaveAt()}. */
    public void stayFor(int ticks) {
        // Drops any earlier departure tag first, because leaveAt returns the first matching tag it
        // finds and a stale one could win.
        getTags().removeIf(tag -> tag.startsWith(LEAVE_TAG));
        addTag(LEAVE_TAG + (level().getGameTime() + ticks));
    }

    /** Момент ухода в игровых тиках или -1, если метки нет или она повреждена. */
    public long leaveAt() {
        for (String tag : getTags()) {
            if (tag.startsWith(LEAVE_TAG)) {
                try {
                    // For example, "telrelin_leave_at:12345" gives 12345. A corrupt number reads
                    // as -1, and tick() then assigns a new stay.
                    return Long.parseLong(tag.substring(LEAVE_TAG.length()));
                } catch (NumberFormatException exception) {
                    return -1L;
                }
            }
        }
        return -1L;
    }

    @Override
    public void tick() {
        super.tick();
        // Departure logic runs only on the server; the client copy just ticks normally.
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        // Checks once per second, on every 20th tick, rather than on every tick.
        if (tickCount % 20 != 0) {
            return;
        }
        // An entity that never went through stayFor gets its stay here on its first check, for
        // example 6000 + 1800 = 7800 ticks.
        if (leaveAt() < 0) {
            stayFor(MIN_STAY + random.nextInt(MAX_STAY - MIN_STAY));
        }
        // A trader in an open trade is not removed; once the screen closes, the next
        // once-per-second check sends it away.
        if (!isTrading() && level.getGameTime() >= leaveAt()) {
            leave(level);
        }
    }

    /** Исчезает из мира с дымом и звуком. */
    public void leave(ServerLevel level) {
        // Twenty large smoke particles spread around body height mark the exit before the entity
        // is removed.
        level.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 1.0, getZ(), 20, 0.3, 0.6, 0.3, 0.02);
        playSound(SoundEvents.WANDERING_TRADER_DISAPPEARED, 1.0f, 0.8f);
        discard();
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // While a trade is in progress, or once the entity is dead, the click falls through to the
        // parent behaviour instead of reopening the choice screen.
        if (!isAlive() || isTrading()) {
            return super.mobInteract(player, hand);
        }
        // The server side opens nothing here and just returns SUCCESS; the action waits for the
        // payload that onChoice handles.
        if (level().isClientSide()) {
            openChoice.accept(getId());
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Серверная обработка выбора из сети: открывает казино (выбор 0) или экран обмена.
     * Сущность проверяется на этой стороне: она должна быть жива и рядом с игроком.
     */
    public static void onChoice(ServerPlayer player, DealligerChoicePayload payload) {
        // The id comes from the client, so it is resolved in the player's own level and must name
        // a Dealliger; anything else is ignored without a reply.
        if (!(player.level().getEntity(payload.entityId()) instanceof DealligerEntity dealliger)) {
            return;
        }
        if (!dealliger.isAlive() || player.distanceToSqr(dealliger) > MAX_DISTANCE_SQ) {
            return;
        }
        // Choice 0 opens the casino at the trader's block position, tied to its id; any other
        // value falls through to trading.
        if (payload.choice() == 0) {
            Casino.open(player, dealliger.blockPosition(), dealliger.getId(), 0);
            return;
        }
        // Only one player may trade at a time, and a trader with an empty offer list opens
        // nothing.
        if (dealliger.isTrading() || dealliger.getOffers().isEmpty()) {
            return;
        }
        // setTradingPlayer comes before the screen opens so that isTrading is true and tick will
        // not remove the trader mid-trade.
        dealliger.setTradingPlayer(player);
        dealliger.openTradingScreen(player, dealliger.getDisplayName(), 1);
    }

    // -- цены в фишках: самый крупный номинал, количество которого умещается в стак ----

    static ItemCost price(int chips) {
        // Picks the largest chip whose count fits in a stack of 64: 2500 gives 25 CHIP_100, 40
        // gives 4 CHIP_10 and 7 gives 7 CHIP_1; any other amount becomes CHIP_1 clamped to the
        // range 1 to 64.
        if (chips % 100 == 0 && chips / 100 <= 64) {
            return new ItemCost(CoreItems.CHIP_100, chips / 100);
        } else if (chips % 10 == 0 && chips / 10 <= 64) {
            return new ItemCost(CoreItems.CHIP_10, chips / 10);
        }
        return new ItemCost(CoreItems.CHIP_1, Math.clamp(chips, 1, 64));
    }

    private static MerchantOffer sell(int chips, ItemStack result, int uses) {
        // Uses is the number of trades before the offer locks; each offer also carries 1 XP and a
        // price multiplier of 0.05.
        return new MerchantOffer(price(chips), result, uses, 1, 0.05f);
    }

    private static MerchantOffer buy(Item item, int count, int chips) {
        // Pays chips / 10 of CHIP_10, so buy(Items.DIAMOND, 1, 40) gives 4 CHIP_10 for one
        // diamond, with 12 uses.
        return new MerchantOffer(new ItemCost(item, count), new ItemStack(CoreItems.CHIP_10, chips / 10), 12, 1, 0.05f);
    }

    /** Постоянные сделки: билеты на спины, слитки, алмаз и обмен ресурсов на фишки. */
    private static List<MerchantOffer> fixedOffers() {
        // Builds a fresh list on each call, so offers and allOffers can append to it.
        List<MerchantOffer> offers = new ArrayList<>();
        offers.add(sell(30, new ItemStack(CoreItems.FREE_SPIN_TICKET, 3), 12));
        offers.add(sell(40, new ItemStack(Items.IRON_INGOT, 8), 8));
        offers.add(sell(60, new ItemStack(Items.GOLD_INGOT, 6), 8));
        offers.add(sell(80, new ItemStack(Items.DIAMOND), 6));
        offers.add(buy(Items.DIAMOND, 1, 40));
        offers.add(buy(Items.EMERALD, 4, 40));
        return offers;
    }

    /** Утилитарные сделки, из пула которых в ротации берутся две. */
    private static List<MerchantOffer> poolOffers() {
        // Copied into an ArrayList because List.of is immutable and offers shuffles this list.
        return new ArrayList<>(List.of(
                sell(300, new ItemStack(Items.TOTEM_OF_UNDYING), 1),
                sell(400, new ItemStack(Items.ENCHANTED_GOLDEN_APPLE), 1),
                sell(40, new ItemStack(Items.NAME_TAG), 4),
                sell(40, new ItemStack(Items.EXPERIENCE_BOTTLE, 8), 8),
                sell(60, new ItemStack(Items.ENDER_PEARL, 4), 6),
                sell(100, new ItemStack(Items.SHULKER_SHELL), 2)));
    }

    /** Ротация на текущий визит: фиксированные + 2 из пула + редкий Elytra + редкий Legendary. */
    public static List<MerchantOffer> offers(RandomSource random) {
        List<MerchantOffer> offers = fixedOffers();
        List<MerchantOffer> pool = poolOffers();
        // The shuffle is seeded from the given RandomSource, and the first two entries after it
        // become this visit's pool picks.
        Collections.shuffle(pool, new Random(random.nextLong()));
        offers.addAll(pool.subList(0, 2));
        // The Elytra appears in 1 of 10 rotations and the legendary in 1 of 5, independently, so a
        // visit has 8 to 10 offers.
        if (random.nextInt(10) == 0) {
            offers.add(sell(1500, new ItemStack(Items.ELYTRA), 1));
        }
        if (random.nextInt(5) == 0) {
            offers.add(sell(2500, ChaosItems.randomLegendary(new Random(random.nextLong())), 1));
        }
        return offers;
    }

    /** Полный каталог всех возможных сделок. */
    public static List<MerchantOffer> allOffers() {
        // Lists every deal that offers could produce, with each legendary item instead of one
        // random pick.
        List<MerchantOffer> offers = fixedOffers();
        offers.addAll(poolOffers());
        offers.add(sell(1500, new ItemStack(Items.ELYTRA), 1));
        for (Item legendary : ChaosItems.legendaries()) {
            offers.add(sell(2500, new ItemStack(legendary), 1));
        }
        return offers;
    }

    @Override
    protected void updateTrades() {
        // Appends one rotation from offers to the trader's merchant list.
        getOffers().addAll(offers(getRandom()));
    }

    @Override
    protected void rewardTradeXp(MerchantOffer offer) {
        // опыт за сделки не начисляется
    }

    @Override
    public boolean showProgressBar() {
        // Hides the merchant level bar, since trades here give no experience.
        return false;
    }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        // Returning null means this trader produces no offspring.
        return null;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Distance never despawns it; removal comes through leave once the stay runs out.
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return isTrading() ? SoundEvents.VILLAGER_TRADE : SoundEvents.VILLAGER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.VILLAGER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.VILLAGER_DEATH;
    }

    public float getVoicePitch() {
        // Each call picks a voice pitch between 0.8 and 0.9.
        return 0.8f + random.nextFloat() * 0.1f;
    }
}
