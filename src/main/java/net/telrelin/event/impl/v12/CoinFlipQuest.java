package net.telrelin.event.impl.v12;

import java.util.Locale;
import java.util.Random;

import net.chaoscore.util.Nbt;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.Tier;
import net.telrelin.quest.QuestEvent;
import net.telrelin.util.ChaosText;
import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;

/**
 * Coin flip: the player calls heads or tails in chat. A correct call pays 10 chips,
 * a wrong one costs 5. A player who never calls loses nothing.
 */
public class CoinFlipQuest extends QuestEvent {

	private final Random random = new Random();

	public CoinFlipQuest(String path) {
		super(path, Tier.BASIC, 30);
	}

	@Override
	protected boolean paysChips() {
		return false;
	}

	@Override
	protected int rollGoal(EventContext ctx) {
		return 0;
	}

	/** @return 0 for heads, 1 for tails, -1 when the message is not a call */
	static int parse(String message) {
		// Case and surrounding spaces are ignored, but the whole message must be one of the words.
		String text = message.trim().toLowerCase(Locale.ROOT);
		if (text.equals("heads") || text.equals("panna") || text.equals("hlava"))
			return 0;
		if (text.equals("tails") || text.equals("orel"))
			return 1;
		return -1;
	}

	@Override
	public void onChat(EventInstance instance, ServerPlayer player, String message) {
		// Messages are ignored unless the player's state is 0.
		if (state(instance, player.getUUID()) != 0)
			return;
		int call = parse(message);
		if (call < 0)
			return;
		int coin = random.nextInt(2);
		// Set before complete or fail, so punish can tell that this player made a call.
		playerData(instance, player.getUUID()).putBoolean("called", true);
		V12.sound(player, SoundEvents.CHAIN_PLACE, 1.0F, 1.8F);
		V12.say(player, "telrelin.coin_flip.result", ChatFormatting.YELLOW,
			ChaosText.tr("telrelin.coin_flip.side" + coin));
		if (coin == call)
			complete(instance, player);
		else
			fail(instance, player);
	}

	@Override
	protected void reward(EventInstance instance, ServerPlayer player) {
		V12.chips(player, 10);
	}

	@Override
	protected void punish(EventInstance instance, ServerPlayer player) {
		// Only a player who made a call loses chips
		if (instance != null && Nbt.getBoolean(playerData(instance, player.getUUID()), "called", false)) {
			// The loss message is sent only when some chips were actually taken.
			long taken = V12.takeChips(player, 5L);
			if (taken > 0)
				V12.say(player, "telrelin.coin_flip.lost", ChatFormatting.RED, taken);
		}
	}

}
