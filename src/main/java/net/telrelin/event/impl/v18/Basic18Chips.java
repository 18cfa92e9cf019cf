package net.telrelin.event.impl.v18;

import java.util.Comparator;
import java.util.Set;

import net.chaoscore.economy.Chips;
import net.chaoscore.item.CoreItems;
import net.chaoscore.util.Nbt;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventRegistry;
import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.event.impl.basic.GlobalActionEvent;
import net.telrelin.event.impl.basic.TimedPlayerEvent;
import net.telrelin.util.ChaosText;
import net.telrelin.util.PlayerFlags;
import net.telrelin.util.PlayerUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * 기본 이벤트 — 칩 경제편.
 * <p>등록되는 이벤트: chip_interest, chip_hunter, lottery_ticket, small_change, fine, robin_hood, chip_vein,
 * scratch_card, day_job, investment, cashback, sale, buyer_frenzy, lost_wallet, on_the_house.
 */
final class Basic18Chips {

    private Basic18Chips() {
    }

    /**
     * 분실한 지갑의 마커(회수 감지용).
     */
    private static final String WALLET = "telrelin_lost_wallet";
    /**
     * 스크래치 카드의 당첨금 표(이 중 하나가 균등하게 뽑힌다).
     */
    private static final int[] SCRATCH_PRIZES = {0, 0, 5, 10, 10, 25, 50};

    static void register() {

        // [파밍·투자][Timed] 시작 시 보유 칩을 기록 — 만기 때 그 이상을 유지하고 있으면
        // 기록액의 10%(1~50칩)를 이자로 받고, 줄었으면 받지 못한다.
        V18.timed("chip_interest", Tier.BASIC, Polarity.POSITIVE, 300)
                .onApply((inst, p) -> Basic18Effects.data(inst, p).putLong("start", Chips.value(p)))
                .onRemove((inst, p) -> {
                    long start = Nbt.getLong(Basic18Effects.data(inst, p), "start", 0);
                    // A zero or missing record means nothing was held at the start, so no interest
                    // is paid and no message is shown.
                    if (start <= 0) return;
                    if (Chips.value(p) >= start) {
                        // Interest is a tenth of the recorded balance, clamped to 1..50: 7 chips
                        // pays 1, 300 pays 30, 900 pays 50. The clamp keeps the int cast in range.
                        V18.chips(p, (int) Math.max(1, Math.min(50, start / 10)));
                    } else {
                        V18.say(p, "telrelin.chip_interest.spent", ChatFormatting.GRAY);
                    }
                });

        // [파밍][Timed] 칩 사냥꾼 — 지속 시간 동안 chip_hunter 플래그를 켠다.
        V18.flag("chip_hunter", Tier.BASIC, Polarity.POSITIVE, 120, "chip_hunter");

        // [도박][Mixed][Action] 복권: 10칩을 내고 10% 확률로 100칩을 받는다. 기대값은 0칩 — 흥미용이지 주 소득이 아니다.
        V18.action("lottery_ticket", Tier.BASIC, Polarity.MIXED, (p, ctx) -> {
            // The draw goes ahead only when the full 10 was taken.
            if (V18.takeChips(p, 10) < 10) {
                V18.say(p, "telrelin.lottery_ticket.broke", ChatFormatting.GRAY);
                return;
            }
            // A 1 in 10 win of 100 equals the 10 stake on average.
            if (ctx.random().nextInt(10) == 0) {
                V18.chips(p, 100);
                V18.say(p, "telrelin.lottery_ticket.win", ChatFormatting.GOLD);
                V18.sound(p, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 1, 1);
            } else {
                V18.say(p, "telrelin.lottery_ticket.lose", ChatFormatting.GRAY);
            }
        });

        // [칩][Action] 잔돈 — 10원칩을 모두 같은 가치의 1원칩으로 바꿔 준다(가치는 같고 부피만 늘어난다).
        V18.action("small_change", Tier.BASIC, Polarity.MIXED, (p, ctx) -> {
            int tens = 0;
            for (ItemStack s : p.getInventory().items) {
                if (s.is(CoreItems.CHIP_10)) {
                    tens += s.getCount();
                    // Emptying the stack in place removes it from the inventory.
                    s.setCount(0);
                }
            }
            // Each 10-chip is worth ten 1-chips. Seven of them give 70, handed out as stacks of 64
            // and 6.
            int value = tens * 10;
            while (value > 0) {
                int n = Math.min(64, value);
                PlayerUtil.giveOrDrop(p, new ItemStack(CoreItems.CHIP_1, n));
                value -= n;
            }
            V18.sound(p, SoundEvents.CHAIN_PLACE, 1, 1.6f);
        });

        // [칩][Action] 벌금 — 소지금의 5%(상한 30)를 걷는다.
        V18.action("fine", Tier.BASIC, Polarity.NEGATIVE, (p, ctx) -> {
            // Five percent is a twentieth, capped at 30: 400 chips pays 20, 1000 pays 30, and
            // under 20 pays 0.
            long amount = Math.min(30L, Chips.value(p) / 20L);
            long paid = V18.takeChips(p, amount);
            V18.say(p, "telrelin.fine.paid", ChatFormatting.RED, paid);
        });

        // [칩][Global][Action] 로빈 후드 — 가장 부자인 플레이어의 칩 10%를 가장 가난한 플레이어에게 옮긴다.
        // 대상이 두 명 미만이면 각자 5칩을 받는다.
        EventRegistry.register(new GlobalActionEvent("robin_hood", Tier.BASIC, Polarity.MIXED, Set.of(), ctx -> {
            // Sorted in ascending order, so the first entry is the poorest player and the last is
            // the richest.
            var sorted = ctx.targets().stream().sorted(Comparator.comparingLong(Chips::value)).toList();
            if (sorted.size() < 2) {
                for (ServerPlayer p : sorted) {
                    V18.chips(p, 5);
                    V18.say(p, "telrelin.robin_hood.alone", ChatFormatting.GREEN);
                }
                return;
            }
            ServerPlayer poor = sorted.getFirst();
            ServerPlayer rich = sorted.getLast();
            // The tenth is rounded down, so a richest player holding under 10 chips gives 0.
            // Everyone still gets the message, with 0 as the amount.
            long taken = V18.takeChips(rich, Chips.value(rich) / 10);
            // Only the amount actually taken is passed on.
            if (taken > 0) Chips.give(poor, taken);
            for (ServerPlayer p : sorted) {
                V18.say(p, "telrelin.robin_hood.done", ChatFormatting.GREEN, rich.getDisplayName(), taken, poor.getDisplayName());
            }
        }));

        // [파밍·채굴][Timed] 칩 광맥 — 오버월드 기본 암석을 캐면 1/50 확률로 1원칩이 떨어진다.
        V18.timed("chip_vein", Tier.BASIC, Polarity.POSITIVE, 180).onBreak((inst, p, pos, state) -> {
            // The tag check comes first, so breaking other blocks never rolls the 1 in 50.
            if (!state.is(BlockTags.BASE_STONE_OVERWORLD) || p.getRandom().nextInt(50) != 0) return;
            ServerLevel level = PlayerUtil.level(p);
            level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, new ItemStack(CoreItems.CHIP_1)));
            level.sendParticles(ParticleTypes.WAX_ON, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 8, 0.3, 0.3, 0.3, 0.05);
        });

        // [도박][TimedPlayerEvent] 스크래치 카드 — 채팅으로 1~3 중 하나를 말하면 한 번 긁어
        // 당첨금 표에서 즉석으로 결과가 나온다.
        EventRegistry.register(new TimedPlayerEvent("scratch_card", Tier.BASIC, Polarity.POSITIVE, 30, 30, Set.of("chat")) {
            @Override
            public void onChat(EventInstance inst, ServerPlayer p, String msg) {
                String choice = msg.trim();
                // Only an exact 1, 2 or 3 after trimming counts. Which number is picked does not
                // change the prize.
                if (!choice.equals("1") && !choice.equals("2") && !choice.equals("3")) return;
                CompoundTag data = Basic18Effects.data(inst, p);
                // The flag is set before the prize is drawn, so each player scratches only once
                // per event instance.
                if (Nbt.getBoolean(data, "scratched", false)) return;
                data.putBoolean("scratched", true);
                // Every entry has the same chance, so 2 in 7 cards lose. The mean prize is 100 /
                // 7, about 14 chips.
                int prize = SCRATCH_PRIZES[p.getRandom().nextInt(SCRATCH_PRIZES.length)];
                if (prize > 0) V18.chips(p, prize);
                // The result message is queued on the server executor instead of being sent
                // directly from the chat handler.
                p.level().getServer().execute(() -> V18.say(p, prize > 0 ? "telrelin.scratch_card.win" : "telrelin.scratch_card.lose", prize > 0 ? ChatFormatting.GOLD : ChatFormatting.GRAY, prize));
            }
        }.onApply((inst, p) -> V18.say(p, "telrelin.scratch_card.pick", ChatFormatting.YELLOW)));

        // [파밍][Timed] 아르바이트 — 블록을 50개 캘 때마다 5칩.
        V18.timed("day_job", Tier.BASIC, Polarity.POSITIVE, 300).onBreak((inst, p, pos, state) -> {
            CompoundTag data = Basic18Effects.data(inst, p);
            int mined = Nbt.getInt(data, "mined", 0) + 1;
            data.putInt("mined", mined);
            // Pays on the 50th, 100th and later breaks. The count is kept per player per instance.
            if (mined % 50 == 0) V18.chips(p, 5);
        });

        // [파밍·도박][Timed] 투자 — 20칩을 넣으면 만기 때 0~60칩을 돌려받는다.
        // 기대 수익은 +10칩으로 복권(0칩)보다 낫다.
        V18.timed("investment", Tier.BASIC, Polarity.MIXED, 300)
                .onApply((inst, p) -> {
                    // The investment counts only if the full 20 was taken.
                    boolean invested = V18.takeChips(p, 20) == 20;
                    Basic18Effects.data(inst, p).putBoolean("invested", invested);
                    V18.say(p, invested ? "telrelin.investment.made" : "telrelin.investment.broke", ChatFormatting.YELLOW);
                })
                .onRemove((inst, p) -> {
                    CompoundTag data = Basic18Effects.data(inst, p);
                    if (!Nbt.getBoolean(data, "invested", false)) return;
                    // The flag is cleared before paying, so a repeated remove call cannot pay
                    // twice.
                    data.putBoolean("invested", false);
                    // The payout is uniform over 0..60 with a mean of 30, which is +10 on the 20
                    // stake. It shows green when at least the stake comes back.
                    int payout = p.getRandom().nextInt(61);
                    if (payout > 0) V18.chips(p, payout);
                    V18.say(p, "telrelin.investment.result", payout >= 20 ? ChatFormatting.GREEN : ChatFormatting.RED, payout);
                });

        // [칩][상점] 캐시백 — 지속 시간 동안 shop_cashback 플래그를 켠다.
        V18.flag("cashback", Tier.BASIC, Polarity.POSITIVE, 180, "shop_cashback");
        // [칩][상점] 세일 — 지속 시간 동안 shop_sale 플래그를 켠다.
        V18.flag("sale", Tier.BASIC, Polarity.POSITIVE, 180, "shop_sale");
        // [칩][상점] 구매 열풍 — 지속 시간 동안 shop_frenzy 플래그를 켠다.
        V18.flag("buyer_frenzy", Tier.BASIC, Polarity.POSITIVE, 180, "shop_frenzy");

        // [칩][Timed] 분실물 — 15~29블록 떨어진 곳에 빛나는 지갑이 떨어진다. 주우면 20~60칩.
        // 이벤트가 끝나면 남은 지갑은 사라진다.
        V18.timed("lost_wallet", Tier.BASIC, Polarity.POSITIVE, 60)
                .onApply((inst, p) -> {
                    ServerLevel level = PlayerUtil.level(p);
                    double angle = p.getRandom().nextDouble() * Math.PI * 2;
                    // The distance is 15..29 blocks. The int casts below truncate toward zero.
                    int dist = 15 + p.getRandom().nextInt(15);
                    BlockPos pos = V18.ground(level, p.getBlockX() + (int) (Math.cos(angle) * dist),
                            p.getBlockY(), p.getBlockZ() + (int) (Math.sin(angle) * dist));
                    // Falls back to the player's own position when no ground is found.
                    if (pos == null) pos = p.blockPosition();
                    ItemStack wallet = PlayerUtil.mark(new ItemStack(Items.BUNDLE), WALLET);
                    wallet.set(DataComponents.CUSTOM_NAME, ChaosText.tr("telrelin.lost_wallet.item"));
                    ItemEntity e = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.2, pos.getZ() + 0.5, wallet);
                    e.setGlowingTag(true);
                    level.addFreshEntity(e);
                    V18.track(inst, e);
                    V18.say(p, "telrelin.lost_wallet.hint", ChatFormatting.YELLOW);
                })
                .onTick((inst, p, age) -> {
                    // Looks at the inventory only every 10 ticks.
                    if (age % 10 != 0) return;
                    // Pays one bonus of 20..60 per check whenever any marked wallet was removed,
                    // however many there were.
                    if (PlayerUtil.removeMarked(p, WALLET) > 0) {
                        int bonus = 20 + p.getRandom().nextInt(41);
                        V18.chips(p, bonus);
                        V18.sound(p, SoundEvents.PLAYER_LEVELUP, 1, 1.4f);
                    }
                })
                .onEnd((inst, server) -> {
                    // Any wallets still in the world are removed when the event ends.
                    for (Entity e : V18.tracked(inst, server)) e.discard();
                });

        // [칩][상점] 공짜 상점 — 이벤트 동안 shop_free 플래그를 계속 갱신하고, 끝나면 해제한다.
        V18.timed("on_the_house", Tier.BASIC, Polarity.POSITIVE, 600)
                .onApply((inst, p) -> PlayerFlags.set(p, "shop_free", 40))
                .onTick((inst, p, age) -> {
                    // The flag is renewed for 40 more only at age 0 or while it is still set. Once
                    // it lapses mid-event it stays off.
                    if (age == 0 || PlayerFlags.has(p, "shop_free")) {
                        PlayerFlags.set(p, "shop_free", 40);
                    }
                })
                .onRemove((inst, p) -> PlayerFlags.clear(p, "shop_free"));
    }
}
