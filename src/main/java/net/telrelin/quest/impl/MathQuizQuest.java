/*
 * Sends every target one arithmetic problem built at random in chat, and completes the quest for
 * the first participant whose trimmed chat message equals the stored answer.
 */
package net.telrelin.quest.impl;

import net.chaoscore.util.Nbt;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.Tier;
import net.telrelin.quest.QuestEvent;
import net.telrelin.util.ChaosText;
import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;

/**
 * A simple problem in chat; the first correct answer completes it.
 */
public class MathQuizQuest extends QuestEvent {
    public MathQuizQuest(String path) {
        super(path, Tier.RARE, 45);
    }

    @Override
    protected int rollGoal(EventContext ctx) {
        return 0;
    }

    @Override
    protected void setup(EventInstance instance, EventContext ctx) {
        // a runs 3–19, b 2–10 and c 1–30, so answers range from 7 to 220; for a=7, b=4, c=5 the
        // problem is "7 × 4 + 5" and the answer is 33.
        int a = 3 + ctx.random().nextInt(17);
        int b = 2 + ctx.random().nextInt(9);
        int c = 1 + ctx.random().nextInt(30);
        instance.data().putString("problem", a + " × " + b + " + " + c);
        instance.data().putInt("answer", a * b + c);
        for (ServerPlayer player : ctx.targets()) {
            player.sendSystemMessage(ChaosText.tr("telrelin.math.ask", a + " × " + b + " + " + c)
                    .withStyle(ChatFormatting.AQUA));
        }
    }

    public static int answer(EventInstance instance) {
        return Nbt.getInt(instance.data(), "answer", 0);
    }

    @Override
    protected String objectiveText(EventInstance instance) {
        return Nbt.getString(instance.data(), "problem", "");
    }

    @Override
    public void onChat(EventInstance instance, ServerPlayer player, String message) {
        // Players who are already finished (state not 0) are ignored.
        if (state(instance, player.getUUID()) != 0) return;
        String text = message.trim();
        // The answer is compared as text, so " 33 " counts but "033" or "+33" does not; other
        // integer messages get the wrong-answer notice, while ordinary chat gets no reply.
        if (text.equals(String.valueOf(answer(instance)))) {
            complete(instance, player);
        } else if (text.matches("-?\\d+")) {
            player.sendSystemMessage(ChaosText.tr("telrelin.quiz.wrong")
                    .withStyle(ChatFormatting.RED));
        }
    }
}
