/*
 * Holds the mutable state of one running event: its identity, a tick countdown, the set of
 * participant UUIDs and a free-form data tag, all of which CODEC saves and restores. The public
 * constructor starts a fresh countdown with a random UUID, while the codec rebuilds through the
 * private one with the saved remaining count.
 */
package net.telrelin.event;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/**
 * A single running event, serializable via {@link #CODEC}.
 */
public final class EventInstance {

    public static final Codec<EventInstance> CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.CODEC.fieldOf("uuid").forGetter(EventInstance::uuid),
            ResourceLocation.CODEC.fieldOf("event").forGetter(EventInstance::eventId),
            Codec.INT.fieldOf("total").forGetter(EventInstance::totalTicks),
            Codec.INT.fieldOf("remaining").forGetter(EventInstance::remainingTicks),
            UUIDUtil.CODEC.listOf().fieldOf("participants").forGetter(e -> List.copyOf(e.participants)),
            CompoundTag.CODEC.optionalFieldOf("data", new CompoundTag()).forGetter(EventInstance::data)
    ).apply(i, EventInstance::new));

    private final UUID uuid;
    private final ResourceLocation eventId;
    private final int totalTicks;
    private int remainingTicks;
    private final Set<UUID> participants;
    private final CompoundTag data;

    public EventInstance(ResourceLocation eventId, int totalTicks) {
        this(UUID.randomUUID(), eventId, totalTicks, totalTicks, new ArrayList<>(), new CompoundTag());
    }

    private EventInstance(UUID uuid, ResourceLocation eventId, int totalTicks, int remainingTicks, List<UUID> participants, CompoundTag data) {
        this.uuid = uuid;
        this.eventId = eventId;
        this.totalTicks = totalTicks;
        this.remainingTicks = remainingTicks;
        this.participants = new HashSet<>(participants);
        // The tag is copied, so later edits to the caller's tag do not reach this instance.
        this.data = data.copy();
    }

    public UUID uuid() {
        return uuid;
    }

    public ResourceLocation eventId() {
        return eventId;
    }

    public int totalTicks() {
        return totalTicks;
    }

    public int remainingTicks() {
        return remainingTicks;
    }

    public void tickDown() {
        // Stops at zero, so ticking never drives the count negative.
        if (remainingTicks > 0) {
            remainingTicks--;
        }
    }

    public void finish() {
        this.remainingTicks = 0;
    }

    public boolean isFinished() {
        // <= also covers a zero or negative total: new EventInstance(id, 0) is finished at once.
        return remainingTicks <= 0;
    }

    /**
     * Returns the live set, so additions are kept and later serialized.
     */
    public Set<UUID> participants() {
        return participants;
    }

    public CompoundTag data() {
        return data;
    }
}
