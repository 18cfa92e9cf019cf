/*
 * Spawns a glowing, gold-named, persistent villager next to each living target and stores its UUID
 * in that player's quest data. Every 300 ticks, tick spawns 2-3 random attackers 8-14 blocks from
 * each unresolved online player and sets them on that player's VIP. A wave comes only if the VIP
 * is found alive in the player's current level. onEntityDeath fails any participant whose VIP
 * died. successOnExpire makes survival to expiry count as completion.
 */
package net.telrelin.quest.impl;

import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.chaoscore.util.Nbt;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.Tier;
import net.telrelin.quest.QuestEvent;
import net.telrelin.util.ChaosText;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.SpawnUtil;
import net.telrelin.util.WorldUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;

/**
 * Spawns a VIP villager (gold name, glowing) for each player. Enemies ping in every 15 seconds to
 * attack the VIP. Losing the VIP fails the quest; surviving until expiry completes it.
 */
public class EscortQuest extends QuestEvent {

    private static final List<EntityType<? extends Mob>> ATTACKERS = List.of(
            EntityType.ZOMBIE, EntityType.HUSK, EntityType.ZOMBIE_VILLAGER, EntityType.VINDICATOR);

    /**
     * A class-held Random, since tick receives no EventContext to draw from.
     */
    private final Random random = new Random();

    public EscortQuest(String path) {
        super(path, Tier.RARE, 120);
    }

    @Override
    protected int rollGoal(EventContext ctx) {
        return 0;
    }

    @Override
    protected boolean successOnExpire() {
        return true;
    }

    @Override
    protected void setup(EventInstance instance, EventContext ctx) {
        for (ServerPlayer player : ctx.targets()) {
            // Dead targets get no VIP and so never receive waves or a VIP-death failure.
            if (!player.isAlive()) {
                continue;
            }
            Mob vip = WorldUtil.spawnFriendly(player, EntityType.VILLAGER, villager -> {
                villager.setCustomName(ChaosText.tr("entity.telrelin.vip").withStyle(ChatFormatting.GOLD));
                villager.setGlowingTag(true);
                villager.setPersistenceRequired();
            });
            // spawnFriendly may return null; the player then has no "vip" key, and both tick and
            // onEntityDeath find nothing to match.
            if (vip != null) {
                playerData(instance, player.getUUID()).putString("vip", vip.getUUID().toString());
            }
        }
    }

    @Override
    public void tick(EventInstance instance, MinecraftServer server) {
        // 300 ticks is 15 seconds. The second clause skips the very first tick: 120 s is 2400
        // ticks, a multiple of 300, so a wave would otherwise arrive instantly.
        if (instance.remainingTicks() % 300 != 0
                || instance.remainingTicks() == instance.totalTicks()) {
            return;
        }
        for (UUID uuid : instance.participants()) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player == null || state(instance, uuid) != 0) {
                continue;
            }
            // Looked up only in the player's current level, so a VIP in another dimension or an
            // unloaded chunk yields null and no wave.
            Entity vip = vip(instance, uuid, PlayerUtil.level(player));
            if (!(vip instanceof Mob villager) || !villager.isAlive()) {
                continue;
            }
            // nextInt(2) returns 0 or 1, giving 2 or 3 attackers.
            int count = 2 + random.nextInt(2);
            for (int i = 0; i < count; i++) {
                Mob attacker = SpawnUtil.spawnNear(PlayerUtil.level(player),
                        ATTACKERS.get(random.nextInt(ATTACKERS.size())), player, 8, 14,
                        MobSpawnType.EVENT, random);
                // spawnNear can return null when no spot is found; those attempts are simply
                // skipped.
                if (attacker != null) {
                    attacker.setTarget(villager);
                }
            }
        }
    }

    private Entity vip(EventInstance instance, UUID player, ServerLevel level) {
        CompoundTag data = playerData(instance, player);
        String id = Nbt.getString(data, "vip", "");
        // The empty check avoids UUID.fromString on "", which would throw.
        return id.isEmpty() ? null : level.getEntity(UUID.fromString(id));
    }

    @Override
    public void onEntityDeath(EventInstance instance, MinecraftServer server, LivingEntity victim,
            DamageSource source) {
        for (UUID uuid : instance.participants()) {
            // Compares UUID strings. The loop does not stop at the first match, so every
            // participant whose VIP matches is handled.
            if (!victim.getUUID().toString().equals(Nbt.getString(playerData(instance, uuid), "vip", ""))) {
                continue;
            }
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            // An owner who is offline when the VIP dies is not failed here.
            if (player != null) {
                fail(instance, player);
            }
        }
    }
}
