/*
 * Creates eight variable-range sound events and registers each in the built-in sound event
 * registry under TelreLin.id of its name. Each one is kept in a public static field. The fields
 * stay null until register() has run, so it must be called before anything plays these sounds.
 */
package net.telrelin.sound;

import net.telrelin.TelreLin;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/** Custom sound events, registered as variable-range sounds. */
public final class ChaosSounds {
    public static SoundEvent ROULETTE_TICK;
    public static SoundEvent ROULETTE_STOP;
    public static SoundEvent COUNTDOWN;
    public static SoundEvent BASIC_GOOD;
    public static SoundEvent BASIC_BAD;
    public static SoundEvent RARE;
    public static SoundEvent EPIC;
    public static SoundEvent MYTHIC;

    private ChaosSounds() {}

    public static void register() {
        ROULETTE_TICK = register("roulette_tick");
        ROULETTE_STOP = register("roulette_stop");
        COUNTDOWN = register("countdown");
        BASIC_GOOD = register("basic_good");
        BASIC_BAD = register("basic_bad");
        RARE = register("rare");
        EPIC = register("epic");
        MYTHIC = register("mythic");
    }

    /**
     * The same id is used both as the registry key and as the sound event's location.
     */
    private static SoundEvent register(String name) {
        ResourceLocation id = TelreLin.id(name);
        // The sound id and registry id are the same TelreLin.id(name).
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
