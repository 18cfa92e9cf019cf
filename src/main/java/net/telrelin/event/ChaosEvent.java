package net.telrelin.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.telrelin.util.ChaosText;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Chaos event template. Concrete events extend this and implement {@link #start}. */
public abstract class ChaosEvent {

    private final ResourceLocation id;
    private final Tier tier;
    private final Polarity polarity;
    private final EventType type;
    private final Scope scope;
    private final Set<String> tags;

    /** Default weight of this event. */
    private int defaultWeight = 10;
    /** Default parameter values. */
    private final Map<String, Number> defaultParams = new LinkedHashMap<>();

    protected ChaosEvent(ResourceLocation id, Tier tier, Polarity polarity, EventType type, Scope scope, Set<String> tags) {
        this.id = id;
        this.tier = tier;
        this.polarity = polarity;
        this.type = type;
        this.scope = scope;
        // The tags are copied into an immutable set, so later changes to the caller's set do not
        // show, and tags() cannot be modified.
        this.tags = Set.copyOf(tags);
    }

    public ResourceLocation id() {
        return id;
    }

    public Tier tier() {
        return tier;
    }

    public Polarity polarity() {
        return polarity;
    }

    public EventType type() {
        return type;
    }

    public Scope scope() {
        return scope;
    }

    public Set<String> tags() {
        return tags;
    }

    public int defaultWeight() {
        return defaultWeight;
    }

    /**
     * This returns this so the call can be chained when the event is built.
     */
    public ChaosEvent weight(int weight) {
        this.defaultWeight = weight;
        return this;
    }

    /**
     * This is the live map, not a copy. Insertion order is kept.
     */
    public Map<String, Number> defaultParams() {
        return defaultParams;
    }

    /**
     * Reusing a key replaces the value but keeps the key's original position.
     */
    protected void param(String key, Number value) {
        defaultParams.put(key, value);
    }

    // ---- Conditions ----

    /** Whether this event is currently possible. By default it needs at least one target. */
    public boolean canRun(EventContext ctx) {
        // An empty target list makes the event impossible unless a subclass overrides this.
        return !ctx.targets().isEmpty();
    }

    // ---- Timing ----

    /** Duration in ticks; 0 by default. */
    public int rollDuration(EventContext ctx) {
        return 0;
    }

    // ---- Lifecycle ----

    /** Apply the event's effect. Called once when it starts. */
    public abstract void start(EventInstance instance, EventContext ctx);

    /** Called every server tick while active. */
    public void tick(EventInstance instance, MinecraftServer server) {
    }

    /** Called when the event ends. */
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
    }

    // ---- Game event hooks ----

    public void onEntityDeath(EventInstance instance, MinecraftServer server, LivingEntity entity, DamageSource source) {
    }

    public void onPlayerDamaged(EventInstance instance, ServerPlayer player, DamageSource source, float amount) {
    }

    public void onPlayerAttack(EventInstance instance, ServerPlayer player, LivingEntity victim, float amount) {
    }

    /** Hráč vsadil {@code amount} do kasina. */
    public void onCasinoWager(EventInstance instance, ServerPlayer player, long amount) {
    }

    /** Hráč odeslal chat zprávu. */
    public void onChat(EventInstance instance, ServerPlayer player, String message) {
    }

    /** Override to intercept a player's death. Return false to cancel it. */
    public boolean allowDeath(EventInstance instance, ServerPlayer player, DamageSource source) {
        return true;
    }

    public void onBlockBroken(EventInstance instance, ServerPlayer player, BlockPos pos, BlockState state) {
    }

    public void onEntityLoad(EventInstance instance, Entity entity, ServerLevel level) {
    }

    /** True if this event should live in the active list (everything except instant). */
    public boolean isLasting() {
        // Every type except INSTANT is lasting.
        return type != EventType.INSTANT;
    }

    /** Hráč se právě respawnul. */
    public void onPlayerRespawn(EventInstance instance, ServerPlayer player) {
    }

    /** Opt-in: whether this event needs {@link #onLateEnd} calls after it ends. */
    public boolean needsLateEnd() {
        return false;
    }

    /** Late-end hook for a player of this instance. */
    public void onLateEnd(EventInstance instance, ServerPlayer player) {
    }

    /** Called when a player joins. */
    public void onPlayerJoin(EventInstance instance, ServerPlayer player) {
    }

    // ---- Naming ----

    public String translationKey() {
        // toLanguageKey gives "event.<namespace>.<path>", e.g. telrelin:foo becomes
        // event.telrelin.foo, and the name key is event.telrelin.foo.name.
        return id.toLanguageKey("event");
    }

    public MutableComponent displayName() {
        return ChaosText.tr(translationKey() + ".name");
    }

    public MutableComponent description() {
        return ChaosText.tr(translationKey() + ".desc");
    }

    public Component coloredName() {
        // The colour comes from the tier, so every event of a tier shares it.
        return displayName().withColor(tier.color());
    }
}
