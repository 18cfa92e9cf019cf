/*
 * Drops falling Chaos Box blocks around every target player when the event starts, and handles the
 * opening of a single box through the static open method. start picks one box count per run and
 * uses that same count for each player, skipping spots that are not air or lie outside the world
 * border. open plays effects, then rolls once: 40% rare loot, 30% chips, 30% a random BASIC event
 * for the player. When no BASIC event can start, it pays chips instead.
 */
package net.telrelin.event.impl.v12;

import java.util.List;
import java.util.Random;
import java.util.Set;

import net.telrelin.TelreLin;
import net.telrelin.ChaosServer;
import net.telrelin.block.ChaosBlocks;
import net.telrelin.config.ChaosConfig;
import net.telrelin.event.ChaosEvent;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventRegistry;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.event.Scope;
import net.telrelin.event.Tier;
import net.telrelin.util.PlayerUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Chaos boxes fall around each target player; opening one gives a rare drop,
 * chips, or starts a random BASIC event on the player.
 */
public class ChaosBoxEvent extends ChaosEvent {

	/**
	 * One shared generator serves open and startBasicEvent, because these static methods have no
	 * EventContext random to draw from.
	 */
	private static final Random RANDOM = new Random();

	public ChaosBoxEvent(String path) {
		super(TelreLin.id(path), Tier.EPIC, Polarity.MIXED, EventType.INSTANT, Scope.PER_PLAYER, Set.of());
		param("min_boxes", 6);
		param("max_boxes", 10);
	}

	@Override
	public void start(EventInstance instance, EventContext ctx) {
		int[] range = ctx.params().getRange("min_boxes", "max_boxes");
		// With the defaults of 6 and 10, nextInt(5) gives 0 to 4, so the count is 6 to 10.
		// Math.max keeps a negative configured minimum from producing a negative count.
		int count = Math.max(0, range[0] + ctx.random().nextInt(range[1] - range[0] + 1));
		for (ServerPlayer player : ctx.targets()) {
			ServerLevel level = PlayerUtil.level(player);
			for (int i = 0; i < count; i++) {
				// nextInt(17) - 8 gives an offset from -8 to 8, a 17 by 17 square centred on the
				// player.
				int x = player.getBlockX() + ctx.random().nextInt(17) - 8;
				int z = player.getBlockZ() + ctx.random().nextInt(17) - 8;
				// In a dimension with a ceiling the heightmap would find the roof, so the player's
				// own Y is used as the ground.
				int ground = level.dimensionType().hasCeiling()
					? player.getBlockY() : level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
				// Boxes start 14 blocks above the surface, or 2 above the player under a ceiling,
				// capped one block below the build limit.
				BlockPos pos = new BlockPos(x, Math.min(level.getMaxBuildHeight() - 1, ground
					+ (level.dimensionType().hasCeiling() ? 2 : 14)), z);
				// A blocked or out-of-border spot is simply skipped, so a player can receive fewer
				// boxes than count.
				if (level.getBlockState(pos).isAir() && level.getWorldBorder().isWithinBounds(pos))
					FallingBlockEntity.fall(level, pos, ChaosBlocks.CHAOS_BOX.defaultBlockState());
			}
		}
	}

	/** Open one Chaos Box. */
	public static void open(ServerPlayer player, BlockPos pos) {
		ServerLevel level = PlayerUtil.level(player);
		level.sendParticles(ParticleTypes.WITCH, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
			30, 0.4, 0.4, 0.4, 0.1);
		level.playSound(null, pos, SoundEvents.ENDER_CHEST_OPEN, SoundSource.BLOCKS, 1.0F, 1.3F);
		// roll is 0 to 9: 0 to 3 drops loot, 4 to 6 pays chips, 7 to 9 tries an event.
		int roll = RANDOM.nextInt(10);
		if (roll < 4) {
			PlayerUtil.dropLoot(level, pos.getCenter(), TelreLin.lootTable("event/rare/supply_drop"));
			return;
		}
		// Short-circuiting means a roll of 4 to 6 never tries an event, and a roll of 7 to 9 pays
		// 5 to 25 chips only when no event could start.
		if (roll < 7 || !startBasicEvent(player)) {
			V12.chips(player, 5 + RANDOM.nextInt(21));
		}
	}

	/**
	 * Returns true only after an event has started; with no running server or no eligible event it
	 * returns false.
	 */
	private static boolean startBasicEvent(ServerPlayer player) {
		ChaosServer chaos = ChaosServer.get();
		if (chaos == null)
			return false;
		// An event is eligible when it is BASIC, per-player, enabled in the config and able to
		// start for this one player.
		List<ChaosEvent> options = EventRegistry.byTier(Tier.BASIC).stream()
			.filter(e -> e.scope() == Scope.PER_PLAYER && ChaosConfig.isEnabled(e)
				&& chaos.events().canStart(e, List.of(player)))
			.toList();
		if (options.isEmpty())
			return false;
		ChaosEvent event = options.get(RANDOM.nextInt(options.size()));
		V12.say(player, "telrelin.chaos_box.event", ChatFormatting.LIGHT_PURPLE, event.coloredName());
		chaos.events().start(event, List.of(player), true);
		return true;
	}

}
