/*
 * Spawns an iron golem near each living target at start and records its UUID string in instance
 * data. end looks each UUID up across all levels and removes any golem it finds with a puff of
 * particles, for every end reason. Golems are marked player-created so they do not turn on
 * players.
 */
package net.telrelin.event.impl.rare;

import java.util.Set;
import java.util.UUID;

import net.chaoscore.util.Nbt;
import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.SpawnUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;

/**
 * A friendly iron golem spawns near each player for a while. The golems despawn with the event.
 */
public class IronGuardianEvent extends RareEvent {

    /**
     * Instance-data key for the ListTag of golem UUID strings read back by end.
     */
    private static final String GOLEMS = "golems";

    public IronGuardianEvent(String path) {
        super(path, Polarity.POSITIVE, EventType.TIMED, Set.of("guardian"));
        param("seconds", 180);
    }

    @Override
    public int rollDuration(EventContext ctx) {
        // At least 10 seconds; the default 180 becomes 3600 ticks.
        return Math.max(10, ctx.params().getInt("seconds")) * 20;
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        ListTag golems = new ListTag();
        for (ServerPlayer player : ctx.targets()) {
            if (!player.isAlive()) {
                continue;
            }
            ServerLevel level = PlayerUtil.level(player);
            // If no spawn spot is found, the golem appears on the player's own block.
            BlockPos pos = SpawnUtil.findSpawnPos(level, player.blockPosition(), 2, 4, ctx.random())
                    .orElse(player.blockPosition());
            IronGolem golem =
                    EntityType.IRON_GOLEM.create(level);
            if (golem == null) {
                continue;
            }
            golem.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
            golem.setPlayerCreated(true); // player-built golems don't attack players
            // Tags the golem so other code can recognise it as an event guardian.
            golem.addTag("telrelin_guardian");
            level.addFreshEntity(golem);
            golems.add(StringTag.valueOf(golem.getUUID().toString()));
        }
        instance.data().put(GOLEMS, golems);
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        // Unlike the champion event, golems are removed whatever the end reason.
        ListTag golems = Nbt.list(instance.data(), GOLEMS);
        for (int i = 0; i < golems.size(); i++) {
            String id = Nbt.getString(golems, i, "");
            if (id.isEmpty()) {
                continue;
            }
            UUID uuid = UUID.fromString(id);
            // Searches every level, since a golem may have changed dimension.
            for (ServerLevel level : server.getAllLevels()) {
                Entity entity = level.getEntity(uuid);
                if (entity != null) {
                    ((ServerLevel) entity.level()).sendParticles(ParticleTypes.POOF,
                            entity.getX(), entity.getY() + 1, entity.getZ(), 20, 0.5, 1, 0.5, 0.02);
                    // Twenty poof particles spread about a block are sent before the golem is
                    // removed.
                    entity.discard();
                }
            }
        }
    }
}
