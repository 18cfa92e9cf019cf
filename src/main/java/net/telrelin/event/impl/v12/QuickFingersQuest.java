/*
 * Runs a typing race. setup builds a word from WORDS plus a random digit, stores it under "word",
 * and shows it to every target. onChat compares each chat message with the stored word, and the
 * first match from a player in state 0 goes to finishRace. The winner's only payout is the 20
 * chips from reward, and losers are not punished.
 */
package net.telrelin.event.impl.v12;

import java.util.List;
import java.util.Locale;

import net.chaoscore.util.Nbt;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.Tier;
import net.telrelin.quest.QuestEvent;
import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;

/** A word appears in chat; the first to type it back wins the race. */
public class QuickFingersQuest extends QuestEvent {

    /**
     * All entries are lowercase, because chat is lowercased before the comparison.
     */
    static final List<String> WORDS = List.of("creeper", "netherite", "obsidian", "chaos",
            "redstone", "enderman", "beacon", "axolotl", "trident", "elytra", "lodestone",
            "amethyst", "piglin", "warden", "shulker", "jackpot");

    public QuickFingersQuest(String path) {
        super(path, Tier.RARE, 30);
    }

    @Override protected int rollGoal(EventContext ctx) { return 0; }
    @Override protected boolean paysChips() { return false; }

    @Override
    protected void setup(EventInstance instance, EventContext ctx) {
        // For example, "beacon" followed by the digit 7 becomes "beacon7".
        StringBuilder word = new StringBuilder(WORDS.get(ctx.random().nextInt(WORDS.size())));
        word.append(ctx.random().nextInt(10)); // a random trailing digit that must be typed too
        instance.data().putString("word", word.toString());
        for (ServerPlayer p : ctx.targets()) {
            V12.say(p, "telrelin.quick_fingers.word", ChatFormatting.AQUA, word.toString());
        }
    }

    public static String word(EventInstance instance) { return Nbt.getString(instance.data(), "word", ""); }

    @Override
    protected String objectiveText(EventInstance instance) { return word(instance); }

    @Override
    public void onChat(EventInstance instance, ServerPlayer player, String message) {
        // Answers count only while this player's quest state is 0.
        if (state(instance, player.getUUID()) != 0) return;
        // Case and surrounding spaces are ignored, so "  Beacon7 " matches "beacon7".
        if (message.trim().toLowerCase(Locale.ROOT).equals(word(instance))) {
            finishRace(instance, player);
        }
    }

    @Override
    protected void reward(EventInstance instance, ServerPlayer player) {
        // paysChips returns false, so these 20 chips are the winner's only chip payout.
        V12.chips(player, 20);
    }

    @Override
    protected void punish(EventInstance instance, ServerPlayer player) { }
}
