/*
 * Runs a paintball round among the participants. start gives each target two marked stacks of 16
 * snowballs. Each tick scans snowballs near every online, living, non-spectator participant and
 * scores only those thrown by another participant that will hit this victim. A scored ball is
 * removed, the victim glows and is splashed with paint, and the thrower earns 2 chips. end and
 * onLateEnd take the marked snowballs back.
 */
package net.telrelin.event.impl.v12;

import java.util.Set;
import java.util.UUID;

import net.telrelin.TelreLin;
import net.telrelin.event.ChaosEvent;
import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.event.Scope;
import net.telrelin.event.Tier;
import net.telrelin.util.PlayerUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/** Paintball between participants. Each gets two marked stacks of snowballs; hits apply Glowing and splash paint on the target. The thrower collects chips per confirmed hit. */
public class PaintballEvent extends ChaosEvent {

    /**
     * The same tag is passed to PlayerUtil.mark at start and to removeMarked at the end.
     */
    private static final String MARK = "paintball";

    public PaintballEvent(String path) {
        super(TelreLin.id(path), Tier.RARE, Polarity.MIXED, EventType.TIMED, Scope.PER_PLAYER, Set.of());
        param("seconds", 120);
    }

    /**
     * Needs at least two targets, because hitting yourself never scores.
     */
    @Override public boolean canRun(EventContext ctx) { return ctx.targets().size() >= 2; }
    /**
     * Seconds are floored at 10 and multiplied by 20 to give ticks.
     */
    @Override public int rollDuration(EventContext ctx) { return Math.max(10, ctx.params().getInt("seconds")) * 20; }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        for (ServerPlayer p : ctx.targets()) {
            PlayerUtil.giveOrDrop(p, PlayerUtil.mark(new ItemStack(Items.SNOWBALL, 16), MARK));
            PlayerUtil.giveOrDrop(p, PlayerUtil.mark(new ItemStack(Items.SNOWBALL, 16), MARK));
        }
    }

    @Override
    public void tick(EventInstance instance, MinecraftServer server) {
        for (UUID u : instance.participants()) {
            ServerPlayer victim = server.getPlayerList().getPlayer(u);
            if (victim == null || !victim.isAlive() || victim.isSpectator()) continue;
            ServerLevel level = PlayerUtil.level(victim);
            // The 4-block inflation only gathers candidates; the real hit test comes below.
            for (Projectile ball : level.getEntitiesOfClass(Projectile.class, victim.getBoundingBox().inflate(4), p ->
                    p.getType() == EntityType.SNOWBALL && p.isAlive())) {
                if (!(ball.getOwner() instanceof ServerPlayer thrower) || thrower == victim) continue;
                // Any snowball owned by a participant counts, whether or not it came from the
                // marked stacks.
                if (!instance.participants().contains(thrower.getUUID())) continue;
                // The test gets the ball's position and current motion, checked against the
                // victim's box grown by 0.3.
                if (!Rare12Events.hitsBox(ball.position(), ball.getDeltaMovement(), victim.getBoundingBox().inflate(0.3))) continue;
                // Discarding first makes the ball fail the isAlive filter, so it cannot score
                // again on a later tick or against another victim.
                ball.discard();
                // 100 ticks is five seconds of Glowing at amplifier 0.
                PlayerUtil.effect(victim, MobEffects.GLOWING, 100, 0);
                level.sendParticles(new DustParticleOptions(Vec3.fromRGB24(0xFF40C0).toVector3f(), 1.5f),
                        victim.getX(), victim.getY() + 1, victim.getZ(), 25, 0.3, 0.5, 0.3, 0);
                V12.sound(victim, SoundEvents.SLIME_SQUISH, 1f, 1.4f);
                V12.chips(thrower, 2);
                V12.actionBar(victim, "telrelin.paintball.hit", ChatFormatting.LIGHT_PURPLE, thrower.getDisplayName());
            }
        }
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        for (UUID u : instance.participants()) {
            ServerPlayer p = server.getPlayerList().getPlayer(u);
            // Participants who are offline here are skipped; the late-end hook below does the same
            // clean-up per player.
            if (p != null) PlayerUtil.removeMarked(p, MARK);
        }
    }

    /**
     * Returning true opts into onLateEnd, which removes the marked snowballs from the single
     * player it is given.
     */
    @Override public boolean needsLateEnd() { return true; }
    @Override public void onLateEnd(EventInstance instance, ServerPlayer player) { PlayerUtil.removeMarked(player, MARK); }
}
