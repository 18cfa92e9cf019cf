/*
 * Turns synced event data into client-side presentation: localized names and tier labels, the
 * start banner, particle bursts and UI sounds. onEventStarted is the entry point. It stops any
 * roulette spin in ClientState, sets the title and subtitle, plays sounds if the client config
 * allows, and spawns particles around the local player. Epic and mythic tiers also add a screen
 * flash, and mythic adds a shake. Tier and polarity arrive as ordinals and are bounds-checked, so
 * a bad index falls back to a default instead of throwing.
 */
package net.telrelin.client;

import net.telrelin.client.config.ClientConfig;
import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.network.EventEntry;
import net.telrelin.network.EventStartedPayload;
import net.telrelin.network.ScreenShakePayload;
import net.telrelin.sound.ChaosSounds;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/** Purely cosmetic reactions to server state: banners, particles and sounds. */
public final class ClientEvents {
    private ClientEvents() {}

    public static Tier tier(EventEntry entry) {
        Tier[] values = Tier.values();
        // An ordinal outside Tier.values(), such as -1 or one past the last tier, becomes BASIC
        // instead of causing an array index error.
        return entry.tier() >= 0 && entry.tier() < values.length ? values[entry.tier()] : Tier.BASIC;
    }

    public static Polarity polarity(EventEntry entry) {
        Polarity[] values = Polarity.values();
        // Uses the same bounds check as tier(), but falls back to MIXED.
        return entry.polarity() >= 0 && entry.polarity() < values.length ? values[entry.polarity()] : Polarity.MIXED;
    }

    private static String key(EventEntry entry) {
        ResourceLocation id = ResourceLocation.tryParse(entry.id());
        // An unparseable id uses the "event.unknown" key. Otherwise "telrelin:blood_moon" becomes
        // "event.telrelin.blood_moon", which then gets ".name" or ".desc" appended.
        return id == null ? "event.unknown" : id.toLanguageKey("event");
    }

    /**
     * Names are colored by tier. Descriptions carry no color of their own and are styled gray by
     * the banner code.
     */
    public static MutableComponent name(EventEntry entry) {
        return Component.translatable(key(entry) + ".name").withColor(tier(entry).color());
    }

    public static MutableComponent description(EventEntry entry) {
        return Component.translatable(key(entry) + ".desc");
    }

    public static MutableComponent tierLabel(Tier tier) {
        return Component.translatable("telrelin.tier." + tier.key()).withColor(tier.color());
    }

    public static void onEventStarted(Minecraft mc, EventStartedPayload p) {
        // Clearing the roulette makes rouletteActive() false at once, so the spin ends when the
        // real event arrives instead of lingering for its trailing three seconds.
        ClientState.stopRoulette();
        EventEntry entry = p.event();
        Tier tier = tier(entry);

        // Show the event as a title banner; mythic events stay longer.
        mc.gui.setTimes(5, 60, 20);
        mc.gui.setTitle(name(entry).withStyle(ChatFormatting.BOLD));
        mc.gui.setSubtitle(Component.empty()
                .append(tierLabel(tier))
                .append(Component.literal(" \u2022 ").withStyle(ChatFormatting.DARK_GRAY))
                .append(description(entry).withStyle(ChatFormatting.GRAY)));

        if (ClientConfig.get().playSounds) playStartSound(mc, tier, polarity(entry));
        // Particles do not depend on the sound setting; burst skips them itself when there is no
        // level or player.
        burst(mc, tier, polarity(entry));

        switch (tier) {
            case EPIC -> {
                ClientState.flash(0x9B30FF, 25);
            }
            case MYTHIC -> {
                ClientState.flash(0xFFAA00, 50);
                // The shake goes through the same handler as a network shake payload, with
                // intensity 0.8 for 30 ticks.
                ClientState.onShake(new ScreenShakePayload(0.8f, 30));
                // This second setTimes replaces the 5/60/20 defaults set above: the banner fades
                // in over 10 ticks, stays 100 and fades out over 30.
                mc.gui.setTimes(10, 100, 30);
            }
            default -> {}
        }
    }

    private static void burst(Minecraft mc, Tier tier, Polarity polarity) {
        if (mc.level == null || mc.player == null) return;
        // Both switches are exhaustive over Tier with no default, so adding a tier will not
        // compile until a particle and a count are chosen for it.
        ParticleOptions particle = switch (tier) {
            case BASIC -> polarity == Polarity.NEGATIVE ? ParticleTypes.ANGRY_VILLAGER : ParticleTypes.HAPPY_VILLAGER;
            case RARE -> ParticleTypes.ENCHANT;
            case EPIC -> ParticleTypes.WITCH;
            case MYTHIC -> ParticleTypes.TOTEM_OF_UNDYING;
        };
        int count = switch (tier) {
            case BASIC -> 12;
            case RARE -> 40;
            case EPIC -> 60;
            case MYTHIC -> 120;
        };
        RandomSource random = mc.level.getRandom();
        double x = mc.player.getX();
        double y = mc.player.getY() + 1.0;
        double z = mc.player.getZ();
        // Each particle starts between 1.0 and 1.8 blocks above the player's feet and moves in a
        // random horizontal direction. Its speed is 0.1 to 0.35, or 0.1 to 0.7 for mythic, with an
        // upward push of up to 0.3.
        for (int i = 0; i < count; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            double speed = 0.1 + random.nextDouble() * (tier == Tier.MYTHIC ? 0.6 : 0.25);
            mc.level.addParticle(particle, x, y + random.nextDouble() * 0.8, z,
                    Math.cos(angle) * speed, random.nextDouble() * 0.3, Math.sin(angle) * speed);
        }
        if (tier == Tier.MYTHIC) {
            // Mythic adds 40 end rods scattered with a Gaussian spread around the player, each
            // rising at 0.15 to 0.35.
            for (int i = 0; i < 40; i++) {
                mc.level.addParticle(ParticleTypes.END_ROD, x + random.nextGaussian(), y,
                        z + random.nextGaussian(), 0, 0.15 + random.nextDouble() * 0.2, 0);
            }
        }
    }

    private static void playStartSound(Minecraft mc, Tier tier, Polarity polarity) {
        SoundManager sounds = mc.getSoundManager();
        // Two sounds are layered: the roulette stop cue at volume 0.6, then a tier sound at 0.9.
        // Only the basic tier chooses its sound by polarity: negative plays the bad cue, while
        // positive or mixed play the good one.
        sounds.play(SimpleSoundInstance.forUI(ChaosSounds.ROULETTE_STOP, 1.0f, 0.6f));
        sounds.play(SimpleSoundInstance.forUI(switch (tier) {
            case BASIC -> polarity == Polarity.NEGATIVE ? ChaosSounds.BASIC_BAD : ChaosSounds.BASIC_GOOD;
            case RARE -> ChaosSounds.RARE;
            case EPIC -> ChaosSounds.EPIC;
            case MYTHIC -> ChaosSounds.MYTHIC;
        }, 1.0f, 0.9f));
    }

    public static void playRouletteTick(Minecraft mc) {
        if (ClientConfig.get().playSounds) {
            mc.getSoundManager().play(SimpleSoundInstance.forUI(ChaosSounds.ROULETTE_TICK, 1.0f, 0.5f));
        }
    }

    public static void playCountdown(Minecraft mc, int secondsLeft) {
        if (ClientConfig.get().playSounds) {
            // The final second, when secondsLeft is 1, plays at pitch 1.5 to mark the end; earlier
            // seconds play at 1.0.
            mc.getSoundManager().play(SimpleSoundInstance.forUI(
                    ChaosSounds.COUNTDOWN, secondsLeft == 1 ? 1.5f : 1.0f, 0.5f));
        }
    }
}
