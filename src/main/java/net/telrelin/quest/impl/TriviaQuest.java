/*
 * Picks a random question index at setup, stores it in instance data and asks every target in
 * chat. onChat compares each message from a player in state 0 with the matching entry of ANSWERS.
 * The first exact match completes the quest for that player.
 */
package net.telrelin.quest.impl;

import java.util.List;
import java.util.Locale;

import net.chaoscore.util.Nbt;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.Tier;
import net.telrelin.quest.QuestEvent;
import net.telrelin.util.ChaosText;
import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;

/** A numeric question asked in chat; the exact answer completes it. */
public class TriviaQuest extends QuestEvent {
    /**
     * Entry i is the answer to the question whose key ends in q followed by i + 1.
     */
    public static final List<Integer> ANSWERS = List.of(4, 64, 8, 3, 9, 14, 16, 5, 12, 3, 1, 8, 20, 7, 2);

    public TriviaQuest(String path) {
        super(path, Tier.RARE, 60);
    }

    @Override
    protected int rollGoal(EventContext ctx) {
        return 0;
    }

    @Override
    protected void setup(EventInstance instance, EventContext ctx) {
        int question = ctx.random().nextInt(ANSWERS.size());
        instance.data().putInt("question", question);
        for (ServerPlayer player : ctx.targets()) {
            player.sendSystemMessage(ChaosText.tr("telrelin.trivia.ask", ChaosText.tr(questionKey(question)))
                    .withStyle(ChatFormatting.AQUA));
        }
    }

    private static String questionKey(int question) {
        // Indexes start at 0 but keys start at 1, so index 0 reads key q1.
        return "quest.telrelin.trivia.q" + (question + 1);
    }

    @Override
    protected String objectiveText(EventInstance instance) {
        return questionKey(Nbt.getInt(instance.data(), "question", 0));
    }

    @Override
    public void onChat(EventInstance instance, ServerPlayer player, String message) {
        if (state(instance, player.getUUID()) != 0) return;
        int answer = ANSWERS.get(Nbt.getInt(instance.data(), "question", 0));
        // The trimmed text must equal the number's decimal form exactly, so " 12 " matches 12 but
        // "012" does not.
        if (message.trim().toLowerCase(Locale.ROOT).equals(String.valueOf(answer))) {
            complete(instance, player);
        } else if (message.trim().matches("-?\\d+")) {
            player.sendSystemMessage(ChaosText.tr("telrelin.quiz.wrong").withStyle(ChatFormatting.RED));
        }
    }
}
