/*
 * Spawns a configurable number of zombie clones near each target player. Each clone wears a head
 * showing that player's skin, copies of their chest, leg and foot armour and their main-hand item,
 * and a visible dark-red name. A spawn that fails is skipped, so a player can get fewer clones
 * than count.
 */
package net.telrelin.event.impl.v12;

import java.util.Set;

import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.event.impl.epic.EpicEvent;
import net.telrelin.util.ChaosText;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.SpawnUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;

/**
 * "Evil Clones" - zombie copies of the player (their head, their armor and held item)
 * spawn around the player.
 */
public class EvilClonesEvent extends EpicEvent {

	/**
	 * Despite the name, this array also holds MAINHAND. HEAD is left out because it is set
	 * separately to the player head.
	 */
	private static final EquipmentSlot[] ARMOR = {EquipmentSlot.CHEST, EquipmentSlot.LEGS,
		EquipmentSlot.FEET, EquipmentSlot.MAINHAND};

	public EvilClonesEvent(String path) {
		super(path, Polarity.NEGATIVE, EventType.INSTANT, Set.of());
		param("count", 3);
	}

	@Override
	public void start(EventInstance instance, EventContext ctx) {
		// The count is clamped to 1 to 10, so a config of 0 still spawns one clone and 25 spawns
		// ten.
		int count = Math.clamp(ctx.params().getInt("count"), 1, 10);
		for (ServerPlayer player : ctx.targets()) {
			ServerLevel level = PlayerUtil.level(player);
			for (int i = 0; i < count; i++) {
				Mob clone = SpawnUtil.spawnNear(level, EntityType.ZOMBIE, player, 4, 8,
					MobSpawnType.EVENT, ctx.random());
				if (clone == null)
					continue;
				ItemStack head = new ItemStack(Items.PLAYER_HEAD);
				// The player's game profile on the head makes it show that player's skin.
				head.set(DataComponents.PROFILE, new ResolvableProfile(player.getGameProfile()));
				clone.setItemSlot(EquipmentSlot.HEAD, head);
				// Each stack is copied, so the clone wears its own items and the player's
				// equipment is left unchanged.
				for (EquipmentSlot slot : ARMOR)
					clone.setItemSlot(slot, player.getItemBySlot(slot).copy());
				// Clones drop none of their gear
				for (EquipmentSlot slot : EquipmentSlot.values())
					clone.setDropChance(slot, 0.0F);
				clone.setCustomName(ChaosText.tr("telrelin.evil_clones.name", player.getDisplayName())
					.withStyle(ChatFormatting.DARK_RED));
				clone.setCustomNameVisible(true);
				// A zombie that spawned as a baby is made adult so it matches the player's size.
				clone.setBaby(false);
			}
		}
	}

}
