/*
 * A quest event whose behaviour is plugged in as lambdas through chainable setters, after one of
 * the static factories has registered it. When an instance starts, setup runs the PlayerSetup for
 * each target against that player's per-instance data tag. While the instance runs, tick samples
 * progress every period ticks through Measure, and the overridden game hooks pass block breaks,
 * kills, damage taken, attacks and chat to the matching callback only while running reports state
 * 0. Ending runs the base end logic and then the optional cleanup. Punishment goes to onPunish
 * unless the instance data sets no_punishment.
 */
package net.telrelin.event.impl.v18;

import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.chaoscore.util.Nbt;
import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventRegistry;
import net.telrelin.event.Tier;
import net.telrelin.quest.QuestEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Reusable objective event: initialize player instance data, measure progress, resolve, and punish. */
class Quest18 extends QuestEvent {
    /**
     * Every callback receives the quest itself, so a lambda can call progress, done, failed or
     * race without capturing a reference to the event.
     */
    interface PlayerSetup { void run(Quest18 quest, EventInstance instance, ServerPlayer player, CompoundTag data); }
    /**
     * Returns the new progress value, where age is the number of ticks elapsed; a negative return
     * leaves progress untouched because tick only stores values of zero or more.
     */
    interface Measure { int measure(Quest18 quest, EventInstance instance, ServerPlayer player, CompoundTag data, int age); }
    interface BreakHook { void run(Quest18 quest, EventInstance instance, ServerPlayer player, CompoundTag data, BlockPos pos, BlockState state); }
    interface DeathHook { void run(Quest18 quest, EventInstance instance, ServerPlayer player, CompoundTag data, LivingEntity entity); }
    interface DamageHook { void run(Quest18 quest, EventInstance instance, ServerPlayer player, CompoundTag data, DamageSource source); }
    interface AttackHook { void run(Quest18 quest, EventInstance instance, ServerPlayer player, CompoundTag data, LivingEntity target); }
    interface ChatHook { void run(Quest18 quest, EventInstance instance, ServerPlayer player, CompoundTag data, String message); }

    /**
     * Returned by rollGoal for every context, so each instance of this event has the same target.
     */
    private final int goal;
    /**
     * Ticks between Measure calls; it must be positive because tick takes age modulo it.
     */
    private int period = 20;
    private boolean successOnExpire;
    /**
     * setup defaults to a no-op so the setup override needs no null check, while the optional
     * hooks default to null and each caller tests them; text defaults to an empty objective line.
     */
    private PlayerSetup setup = (q, i, p, d) -> {};
    private Measure measure;
    private BreakHook onBreak;
    private DeathHook onKill;
    private DamageHook onDamaged;
    private AttackHook onAttack;
    private ChatHook onChat;
    private BiConsumer<EventInstance, MinecraftServer> cleanup;
    private Function<EventInstance, String> text = instance -> "";
    private BiConsumer<EventInstance, ServerPlayer> onPunish;

    Quest18(String id, Tier tier, int seconds, int goal) { super(id, tier, seconds); this.goal = goal; }
    Quest18(String id, Tier tier, int seconds, int goal, Set<String> tags) { super(id, tier, seconds, tags); this.goal = goal; }
    /**
     * The factories register the new event and return it so setter chains can follow; of and chat
     * give RARE and epic gives EPIC, and chat also tags the event with quest and chat.
     */
    static Quest18 of(String id, int seconds, int goal) { return EventRegistry.register(new Quest18(id, Tier.RARE, seconds, goal)); }
    static Quest18 epic(String id, int seconds, int goal) { return EventRegistry.register(new Quest18(id, Tier.EPIC, seconds, goal)); }
    static Quest18 chat(String id, int seconds, int goal) { return EventRegistry.register(new Quest18(id, Tier.RARE, seconds, goal, Set.of("quest", "chat"))); }
    Quest18 setup(PlayerSetup setup) { this.setup = setup; return this; }
    Quest18 measure(Measure measure) { this.measure = measure; return this; }
    Quest18 period(int period) { this.period = period; return this; }
    Quest18 onBreak(BreakHook onBreak) { this.onBreak = onBreak; return this; }
    Quest18 onKill(DeathHook onKill) { this.onKill = onKill; return this; }
    Quest18 onDamaged(DamageHook onDamaged) { this.onDamaged = onDamaged; return this; }
    Quest18 onAttack(AttackHook onAttack) { this.onAttack = onAttack; return this; }
    Quest18 onChat(ChatHook onChat) { this.onChat = onChat; return this; }
    Quest18 onPunish(BiConsumer<EventInstance, ServerPlayer> onPunish) { this.onPunish = onPunish; return this; }
    Quest18 passOnExpire() { this.successOnExpire = true; return this; }
    Quest18 cleanup(BiConsumer<EventInstance, MinecraftServer> cleanup) { this.cleanup = cleanup; return this; }
    Quest18 text(Function<EventInstance, String> text) { this.text = text; return this; }
    CompoundTag data(EventInstance instance, UUID player) { return playerData(instance, player); }
    /**
     * Treats state 0 as still in progress; every hook and tick checks it, so callbacks stop once a
     * player's state changes.
     */
    boolean running(EventInstance instance, ServerPlayer player) { return state(instance, player.getUUID()) == 0; }
    void progress(EventInstance instance, ServerPlayer player, int value) { setProgress(instance, player, value); }
    void done(EventInstance instance, ServerPlayer player) { complete(instance, player); }
    void failed(EventInstance instance, ServerPlayer player) { fail(instance, player); }
    /**
     * With several participants the player finishes through finishRace; a lone participant just
     * completes.
     */
    void race(EventInstance instance, ServerPlayer player) {
        if (instance.participants().size() > 1) finishRace(instance, player);
        else complete(instance, player);
    }

    @Override protected void punish(EventInstance instance, ServerPlayer player) {
        // Falls back to the inherited punishment when no custom one is set or when the instance
        // data flags no_punishment, which defaults to false.
        if (onPunish == null || Nbt.getBoolean(instance.data(), "no_punishment", false)) super.punish(instance, player);
        else onPunish.accept(instance, player);
    }
    @Override protected int rollGoal(EventContext ctx) { return goal; }
    @Override protected boolean successOnExpire() { return successOnExpire; }
    @Override protected String objectiveText(EventInstance instance) { return text.apply(instance); }

    @Override protected void setup(EventInstance instance, EventContext ctx) {
        for (ServerPlayer player : ctx.targets()) setup.run(this, instance, player, playerData(instance, player.getUUID()));
    }

    @Override public void tick(EventInstance instance, MinecraftServer server) {
        if (measure == null) return;
        // For example, total 1200 and remaining 1140 give age 60; with period 20, 60 % 20 is 0 so
        // players are measured, while at age 61 the method returns early.
        int age = instance.totalTicks() - instance.remainingTicks();
        if (age % period != 0) return;
        for (UUID id : instance.participants()) {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            // Offline players (getPlayer returns null), dead players and players no longer running
            // are skipped without a measurement.
            if (player == null || !player.isAlive() || !running(instance, player)) continue;
            int value = measure.measure(this, instance, player, playerData(instance, id), age);
            // running is checked again because Measure may itself call done or failed, and
            // progress is then not written after that change.
            if (value >= 0 && running(instance, player)) setProgress(instance, player, value);
        }
    }
    @Override public void onBlockBroken(EventInstance instance, ServerPlayer player, BlockPos pos, BlockState state) {
        if (onBreak != null && running(instance, player)) onBreak.run(this, instance, player, playerData(instance, player.getUUID()), pos, state);
    }
    @Override public void onEntityDeath(EventInstance instance, MinecraftServer server, LivingEntity victim, DamageSource source) {
        // Only a kill whose damage source entity is a participating ServerPlayer still running
        // counts; other deaths are ignored.
        if (onKill != null && source.getEntity() instanceof ServerPlayer killer && instance.participants().contains(killer.getUUID()) && running(instance, killer))
            onKill.run(this, instance, killer, playerData(instance, killer.getUUID()), victim);
    }
    @Override public void onPlayerDamaged(EventInstance instance, ServerPlayer player, DamageSource source, float amount) {
        if (onDamaged != null && running(instance, player)) onDamaged.run(this, instance, player, playerData(instance, player.getUUID()), source);
    }
    @Override public void onPlayerAttack(EventInstance instance, ServerPlayer attacker, LivingEntity target, float amount) {
        if (onAttack != null && running(instance, attacker)) onAttack.run(this, instance, attacker, playerData(instance, attacker.getUUID()), target);
    }
    @Override public void onChat(EventInstance instance, ServerPlayer player, String message) {
        if (onChat != null && running(instance, player))
            player.level().getServer().execute(() -> {
                // The state is checked again because the player may have finished or failed before
                // the queued task runs.
                if (running(instance, player)) onChat.run(this, instance, player, playerData(instance, player.getUUID()), message);
            });
    }
    @Override public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        // Base end logic runs before cleanup, so cleanup sees the instance after the inherited end
        // handling.
        super.end(instance, server, reason);
        if (cleanup != null) cleanup.accept(instance, server);
    }
}
