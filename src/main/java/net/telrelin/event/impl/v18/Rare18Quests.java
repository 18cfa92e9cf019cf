/*
 * Registers the v18 rare quests through the Quest18 builder, each with an id, a time limit in
 * seconds and a goal count, plus callbacks. Stat quests take a baseline at setup and report the
 * gain on each measure. Mini-game quests build blocks and entities during setup: blocks are
 * recorded in instance data through V18.put or V18.swap, and entities are registered with
 * V18.track. Measure then reads them back, and cleanup undoes them. Per-player state lives in the
 * data compound passed to every callback, while state shared by all participants, such as the
 * chosen potion or the current tagger, lives in instance.data().
 */
package net.telrelin.event.impl.v18;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.ToIntFunction;

import net.chaoscore.util.Nbt;
import net.telrelin.TelreLin;
import net.telrelin.event.EventInstance;
import net.telrelin.util.BlockSnapshot;
import net.telrelin.util.ChaosText;
import net.telrelin.util.LocationUtil;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.SpawnUtil;
import net.telrelin.util.StructureSpacing;
import net.telrelin.util.WorldUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** v18 rare quests: stat-tracker and mini-game challenges. */
final class Rare18Quests {
    /**
     * Only static registration code lives here, so the class is never instantiated.
     */
    private Rare18Quests() {
    }
    //region 공통 통계 도우미
    private static final List<Item> COOKED = List.of(Items.COOKED_BEEF, Items.COOKED_PORKCHOP, Items.COOKED_CHICKEN, Items.COOKED_MUTTON, Items.COOKED_RABBIT, Items.COOKED_COD, Items.COOKED_SALMON, Items.BAKED_POTATO, Items.DRIED_KELP);
    /**
     * Holds the smelted outputs that smelting_quest counts. They are summed through the
     * crafted-item statistic by stat().
     */
    private static final List<Item> INGOTS = List.of(Items.IRON_INGOT, Items.GOLD_INGOT, Items.COPPER_INGOT, Items.NETHERITE_SCRAP);
    /**
     * Runs parallel to POTION_KEYS: index i in both arrays names the same potion. One stored
     * "potion" index selects from both, so the two must keep the same length and order.
     */
    private static final List<Holder<Potion>> POTIONS = List.of(Potions.SWIFTNESS, Potions.NIGHT_VISION, Potions.FIRE_RESISTANCE, Potions.HEALING, Potions.STRENGTH, Potions.WATER_BREATHING, Potions.LEAPING, Potions.REGENERATION);
    private static final String[] POTION_KEYS = {"swiftness", "night_vision", "fire_resistance", "healing", "strength", "water_breathing", "leaping", "regeneration"};
    static final int WORDS = 12;
    static final int RIDDLES = 8;
    /**
     * Runs parallel to WOOL_KEYS. dance_off stores one index as "color" and uses it both to test
     * the floor block and to build the announcement key.
     */
    private static final List<Block> WOOL = List.of(Blocks.RED_WOOL, Blocks.BLUE_WOOL, Blocks.LIME_WOOL, Blocks.YELLOW_WOOL);
    private static final String[] WOOL_KEYS = {"red", "blue", "lime", "yellow"};

    /**
     * Sums the lifetime crafted count of every listed item. The result is an absolute total, so
     * callers subtract a baseline taken at setup.
     */
    private static int stat(ServerPlayer player, List<Item> items) {
        int sum = 0;
        for (Item item : items) {
            sum += player.getStats().getValue(Stats.ITEM_CRAFTED.get(item));
        }
        return sum;
    }

    /**
     * Reads one lifetime custom statistic, such as animals bred or items enchanted.
     */
    private static int custom(ServerPlayer player, ResourceLocation stat) {
        return player.getStats().getValue(Stats.CUSTOM.get(stat));
    }

    /**
     * Walks the whole item registry on every call and adds the use count of each BlockItem.
     * Placing a block counts as using its item, so the sum tracks blocks placed. The cost grows
     * with registry size and is paid on every bridge_quest measure.
     */
    private static int placedBlocks(ServerPlayer player) {
        int sum = 0;
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof BlockItem) {
                sum += player.getStats().getValue(Stats.ITEM_USED.get(item));
            }
        }
        return sum;
    }

    /** 미니게임 맵을 되돌린다(설정이 바꾼 블록들). */
    private static void restore(EventInstance instance, MinecraftServer server) {
        // Puts back the blocks that setup changed and recorded in instance data. It is shared as
        // the cleanup of several mini-games.
        BlockSnapshot.restoreAll(instance.data(), server, true);
    }

    /**
     * Setup saves the reader's value as "start", and measure returns the current value minus it.
     * For example, 40 cooked items at start and 47 now gives 7 toward the goal of 10. If "start"
     * is missing, the default 0 makes measure report the lifetime total.
     */
    private static void statQuest(String path, int seconds, int goal, ToIntFunction<ServerPlayer> reader) {
        Quest18.of(path, seconds, goal)
                .setup((quest, instance, player, data) -> data.putInt("start", reader.applyAsInt(player)))
                .measure((quest, instance, player, data, ticks) -> reader.applyAsInt(player) - Nbt.getInt(data, "start", 0));
    }
    //endregion
    static void register() {
        // Ten cooked foods in 180 seconds, counted across every item in COOKED.
        statQuest("cooking_quest", 180, 10, player -> stat(player, COOKED));
        // hide_and_seek: 숨은 닭을 찾아 가까이 간다.
        Quest18.of("hide_and_seek", 180, 1)
                .setup((quest, instance, player, data) -> {
                    // Each participant gets an own chicken, placed at a random surface spot found
                    // with bounds 20 and 40 around them.
                    ServerLevel level = PlayerUtil.level(player);
                    Optional<BlockPos> pos = LocationUtil.randomSurface(level, player.blockPosition(), 20, 40, new Random());
                    // With no spot, or when creation fails, no "chicken" key is stored. Measure
                    // then never finds a match and keeps returning -1 until time runs out.
                    if (pos.isEmpty()) {
                        return;
                    }
                    Mob chicken = EntityType.CHICKEN.create(level);
                    if (chicken == null) {
                        return;
                    }
                    chicken.moveTo(pos.get().getX() + 0.5, pos.get().getY(), pos.get().getZ() + 0.5, 0.0F, 0.0F);
                    // No AI keeps the chicken where it was placed, and invulnerability stops it
                    // from being killed before it is found.
                    chicken.setNoAi(true);
                    chicken.setInvulnerable(true);
                    chicken.setCustomName(ChaosText.tr("telrelin.hide_and_seek.name"));
                    level.addFreshEntity(chicken);
                    // Tracking lets measure find the chicken and lets cleanup through
                    // V18::removeSpawned remove it.
                    V18.track(instance, chicken);
                    // Measure uses this UUID to pick this player's chicken out of the list of
                    // entities tracked for the whole instance.
                    data.putString("chicken", chicken.getUUID().toString());
                })
                .measure((quest, instance, player, data, ticks) -> {
                    // Every tracked entity of the instance is scanned, but only the one whose UUID
                    // matches this player's stored chicken is acted on.
                    for (Entity entity : V18.tracked(instance, player.level().getServer())) {
                        if (!entity.getUUID().toString().equals(Nbt.getString(data, "chicken", ""))) {
                            continue;
                        }
                        // Squared distance under 9 means within 3 blocks. The chicken must also be
                        // in the same level. It is discarded on being found, and returning 1 meets
                        // the goal.
                        if (entity.level() == player.level() && entity.distanceToSqr(player) < 9.0) {
                            V18.discard(entity);
                            return 1;
                        }
                        // When the tick count is a multiple of 200, the chicken gives note
                        // particles and a loud cluck, so the player can home in on it.
                        if (ticks % 200 == 0 && entity.level() instanceof ServerLevel serverLevel) {
                            serverLevel.sendParticles(ParticleTypes.NOTE, entity.getX(), entity.getY() + 1.2, entity.getZ(), 3, 0.3, 0.3, 0.3, 1.0);
                            serverLevel.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.CHICKEN_AMBIENT, SoundSource.NEUTRAL, 2.0F, 1.0F);
                        }
                    }
                    // -1 reports no numeric progress while the chicken is still hidden.
                    return -1;
                })
                .cleanup(V18::removeSpawned);
        // Five animals bred in 240 seconds, measured from the bred-animals statistic.
        statQuest("breeding_quest", 240, 5, player -> custom(player, Stats.ANIMALS_BRED));
        // gold_rush: 주변 돌·심층암을 금광석으로 만든다.
        Quest18.of("gold_rush", 180, 12)
                .setup((quest, instance, player, data) -> {
                    ServerLevel level = PlayerUtil.level(player);
                    Random random = new Random();
                    int converted = 0;
                    // Makes at most 400 random probes and stops early once 24 blocks have been
                    // converted.
                    for (int i = 0; i < 400 && converted < 24; i++) {
                        // The x and z offsets range from -6 to 6 and the y offset from -6 to 2.
                        // The probed box therefore lies mostly below the player's feet.
                        BlockPos pos = player.blockPosition().offset(random.nextInt(13) - 6, random.nextInt(9) - 6, random.nextInt(13) - 6);
                        BlockState state = level.getBlockState(pos);
                        // Stone-type rock becomes gold ore and deepslate-type rock becomes
                        // deepslate gold ore, so each ore matches its host rock. These are plain
                        // setBlock calls, not V18.put, and gold_rush registers no cleanup, so the
                        // ore stays after the quest.
                        if (state.is(BlockTags.STONE_ORE_REPLACEABLES)) {
                            level.setBlock(pos, Blocks.GOLD_ORE.defaultBlockState(), Block.UPDATE_ALL);
                            converted++;
                        } else if (state.is(BlockTags.DEEPSLATE_ORE_REPLACEABLES)) {
                            level.setBlock(pos, Blocks.DEEPSLATE_GOLD_ORE.defaultBlockState(), Block.UPDATE_ALL);
                            converted++;
                        }
                    }
                    // Makes up any shortfall below the goal as items. For example, 9 conversions
                    // give 3 gold ore.
                    if (converted < 12) {
                        PlayerUtil.giveOrDrop(player, new ItemStack(Items.GOLD_ORE, 12 - converted));
                    }
                })
                .onBreak((quest, instance, player, data, pos, state) -> {
                    // Any gold ore the player breaks counts toward the total, not only the
                    // converted blocks.
                    if (state.is(Blocks.GOLD_ORE) || state.is(Blocks.DEEPSLATE_GOLD_ORE)) {
                        data.putInt("mined", Nbt.getInt(data, "mined", 0) + 1);
                        quest.progress(instance, player, Nbt.getInt(data, "mined", 0));
                        // The equality test pays the 15-chip bonus once, on the break that reaches
                        // exactly 12. Later breaks pass 12 and pay nothing.
                        if (Nbt.getInt(data, "mined", 0) == 12) {
                            V18.chips(player, 15);
                        }
                    }
                });
        // Three enchantments in 240 seconds.
        statQuest("enchant_quest", 240, 3, player -> custom(player, Stats.ENCHANT_ITEM));
        // 32 smelted ingots or scrap in 240 seconds.
        statQuest("smelting_quest", 240, 32, player -> stat(player, INGOTS));
        // Five villager trades in 240 seconds.
        statQuest("trade_quest", 240, 5, player -> custom(player, Stats.TRADED_WITH_VILLAGER));
        // 30 blocks placed in 120 seconds, measured through placedBlocks.
        statQuest("bridge_quest", 120, 30, Rare18Quests::placedBlocks);
        // archery_range: 과녁 5개에 화살을 명중.
        Quest18.of("archery_range", 120, 5)
                .setup((quest, instance, player, data) -> {
                    ServerLevel level = PlayerUtil.level(player);
                    ListTag targets = new ListTag();
                    Random random = new Random();
                    for (int i = 0; i < 5; i++) {
                        // Spreads the five targets evenly, 72 degrees apart, and adds up to 0.5
                        // radians of jitter to each angle.
                        double angle = 2.0 * Math.PI * i / 5 + random.nextDouble() * 0.5;
                        // Each target sits 8 to 13 blocks from the player.
                        int dist = 8 + random.nextInt(6);
                        BlockPos ground = V18.ground(level, player.getBlockX() + (int) (Math.cos(angle) * dist),
                                player.getBlockY(), player.getBlockZ() + (int) (Math.sin(angle) * dist));
                        // A column where V18.ground finds nothing is skipped, so that target is
                        // not built.
                        if (ground == null) {
                            continue;
                        }
                        // The target block sits 1 or 2 blocks above the ground position.
                        BlockPos target = ground.above(1 + random.nextInt(2));
                        V18.put(level, ground, Blocks.OAK_FENCE.defaultBlockState(), instance.data());
                        // When the target is two blocks up, a second fence fills the gap so the
                        // target rests on a post.
                        if (target.getY() > ground.getY() + 1) {
                            V18.put(level, ground.above(), Blocks.OAK_FENCE.defaultBlockState(), instance.data());
                        }
                        // A target is recorded only when its block was actually placed. Skipped
                        // columns and failed puts can leave fewer than five entries.
                        if (V18.put(level, target, Blocks.TARGET.defaultBlockState(), instance.data())) {
                            CompoundTag tag = new CompoundTag();
                            tag.putLong("p", target.asLong());
                            targets.add(tag);
                        }
                    }
                    data.put("targets", targets);
                    // Gives a bow and 16 arrows, which is three more arrows than the goal needs.
                    PlayerUtil.giveOrDrop(player, new ItemStack(Items.BOW));
                    PlayerUtil.giveOrDrop(player, new ItemStack(Items.ARROW, 16));
                })
                .period(2)
                .measure((quest, instance, player, data, ticks) -> {
                    ServerLevel level = PlayerUtil.level(player);
                    // Each entry holds the packed position "p" and, once scored, the flag "hit".
                    ListTag targets = Nbt.list(data, "targets");
                    for (int i = 0; i < targets.size(); i++) {
                        CompoundTag tag = Nbt.compound(targets, i);
                        if (Nbt.getBoolean(tag, "hit", false)) {
                            continue;
                        }
                        BlockPos pos = BlockPos.of(Nbt.getLong(tag, "p", 0L));
                        BlockState state = level.getBlockState(pos);
                        // A target block emits redstone power for a short time after a projectile
                        // hits it. Any power above 0 therefore counts as a fresh hit.
                        if (state.is(Blocks.TARGET) && state.getValue(BlockStateProperties.POWER) > 0) {
                            tag.putBoolean("hit", true);
                            data.putInt("hits", Nbt.getInt(data, "hits", 0) + 1);
                            level.sendParticles(ParticleTypes.FIREWORK, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 15, 0.3, 0.3, 0.3, 0.1);
                            // The hit flag and the hay block both keep the same target from being
                            // counted twice.
                            level.setBlock(pos, Blocks.HAY_BLOCK.defaultBlockState(), Block.UPDATE_ALL); // 맞은 과녁 표시
                        }
                    }
                    // Returns the running total of hits kept in data, not a count recomputed from
                    // the blocks.
                    return Nbt.getInt(data, "hits", 0);
                })
                .cleanup(Rare18Quests::restore);
        // simon_says: 매 주기 무작위 동작을 요구하고 시간 안에 실행한다.
        Quest18.of("simon_says", 70, 5)
                .period(1)
                .measure((quest, instance, player, data, ticks) -> simon(player, data, ticks));
        // word_scramble: 글자가 섞인 단어를 채팅으로 답한다.
        Quest18.chat("word_scramble", 60, 1)
                .setup((quest, instance, player, data) -> {
                    // WORDS must equal the number of "telrelin.word.<n>" keys, and RIDDLES the
                    // number of riddle keys. Otherwise nextInt picks a missing key.
                    int index = player.getRandom().nextInt(WORDS);
                    // The chosen word is the translated text of the indexed key.
                    String word = ChaosText.tr("telrelin.word." + index).getString();
                    data.putString("word", word);
                    // The index is stored so the chat check can resolve the same key again.
                    data.putInt("index", index);
                    // Shows the word as scramble() returns it: shuffled and upper-cased.
                    V18.say(player, "telrelin.word_scramble.ask", ChatFormatting.YELLOW, scramble(word, player.getRandom()));
                })
                .onChat((quest, instance, player, data, message) -> {
                    // Re-resolves the word from the stored index rather than reading the saved
                    // "word" string.
                    String word = ChaosText.tr("telrelin.word." + Nbt.getInt(data, "index", 0)).getString();
                    // The answer must match the whole word after trimming, ignoring case.
                    if (message.trim().equalsIgnoreCase(word)) {
                        quest.done(instance, player);
                    }
                });
        // riddle: 수수께끼 — 채팅으로 답(| 구분 정답 중 하나 포함하면 OK).
        Quest18.chat("riddle", 90, 1)
                .setup((quest, instance, player, data) -> {
                    // Each participant draws an own riddle index.
                    int index = player.getRandom().nextInt(RIDDLES);
                    data.putInt("index", index);
                    V18.say(player, "telrelin.riddle." + index, ChatFormatting.YELLOW);
                })
                .onChat((quest, instance, player, data, message) -> {
                    int index = Nbt.getInt(data, "index", 0);
                    // The answer text holds the accepted answers separated by '|'. split takes a
                    // regex, so the bar is escaped; a bare | would mean alternation.
                    String answers = ChaosText.tr("telrelin.riddle." + index + ".answer").getString();
                    for (String answer : answers.split("\\|")) {
                        // Only containment is needed, ignoring case. For example, "is it a clock?"
                        // matches the answer "clock".
                        if (message.trim().toLowerCase(Locale.ROOT).contains(answer.toLowerCase(Locale.ROOT))) {
                            quest.done(instance, player);
                            return;
                        }
                    }
                });
        // brewing_quest: 무작위 포션을 브루잉. 인벤토리의 포션(연장/강화 변형 포함 동일 계열)으로 판정.
        Quest18.of("brewing_quest", 300, 1)
                .setup((quest, instance, player, data) -> {
                    // The potion is chosen only by the first setup to run. It is stored in
                    // instance data, so every participant must brew the same one.
                    if (!instance.data().contains("potion")) {
                        instance.data().putInt("potion", player.getRandom().nextInt(POTIONS.size()));
                    }
                })
                .text(instance -> "telrelin.brewing_quest." + POTION_KEYS[Math.floorMod(Nbt.getInt(instance.data(), "potion", 0), POTION_KEYS.length)])
                .measure((quest, instance, player, data, ticks) -> {
                    // floorMod keeps the index in range. With 8 potions, a stored value of 9 would
                    // map to 1.
                    Holder<Potion> wanted = POTIONS.get(Math.floorMod(Nbt.getInt(instance.data(), "potion", 0), POTIONS.size()));
                    // Only the main inventory list is scanned, so a potion held in the offhand is
                    // not seen.
                    for (ItemStack stack : player.getInventory().items) {
                        PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
                        // sameBase also accepts the long and strong variants of the wanted potion.
                        if (contents != null && contents.potion().isPresent() && sameBase(contents.potion().get(), wanted)) {
                            return 1;
                        }
                    }
                    return -1;
                });
        // flawless: 피해 없이 적 5체 처치.
        Quest18.of("flawless", 300, 5)
                .onKill((quest, instance, player, data, victim) -> {
                    // Only victims that implement Enemy count as kills.
                    if (victim instanceof Enemy) {
                        // The new value is the quest's recorded progress for this player plus one.
                        quest.progress(instance, player, quest.progress(instance, player.getUUID()) + 1);
                    }
                })
                .onDamaged((quest, instance, player, data, source) -> {
                    // Any damage taken resets the count to zero. The reset message only shows when
                    // there was progress to lose.
                    if (quest.progress(instance, player.getUUID()) > 0) {
                        // Clears the "progress" key in the per-player data and then reports 0
                        // through progress().
                        quest.data(instance, player.getUUID()).putInt("progress", 0);
                        V18.actionBar(player, "telrelin.flawless.reset", ChatFormatting.RED);
                        quest.progress(instance, player, 0);
                    }
                });
        // peacekeeper: 어떤 대상도 공격하지 않는다(통과형, 규칙 위반 시 실패).
        Quest18.of("peacekeeper", 180, 0)
                .passOnExpire()
                .onAttack((quest, instance, player, data, victim) -> quest.failed(instance, player));
        // flower_quest: 처음에 없던 작은 꽃 8종을 모은다.
        Quest18.of("flower_quest", 240, 8)
                .setup((quest, instance, player, data) -> {
                    // Snapshots the small-flower species already held, so only species picked up
                    // later count.
                    ListTag had = new ListTag();
                    for (String flower : flowers(player)) {
                        had.add(StringTag.valueOf(flower));
                    }
                    data.put("had", had);
                })
                .measure((quest, instance, player, data, ticks) -> {
                    // Rebuilds the start set from the stored list on every measure.
                    Set<String> had = new HashSet<>();
                    ListTag list = Nbt.list(data, "had");
                    for (int i = 0; i < list.size(); i++) {
                        had.add(Nbt.getString(list, i, ""));
                    }
                    // Counts distinct new species, not item counts. For example, poppy and
                    // dandelion held at start, then poppy, dandelion, allium and cornflower later,
                    // gives 2.
                    int fresh = 0;
                    for (String flower : flowers(player)) {
                        if (!had.contains(flower)) {
                            fresh++;
                        }
                    }
                    return fresh;
                });
        // herding_quest: 양 3마리를 울타리 안에 가둔다.
        Quest18.of("herding_quest", 180, 3)
                .setup((quest, instance, player, data) -> {
                    ServerLevel level = PlayerUtil.level(player);
                    // Looks for a pen site with bounds 8 and 12 around the player. If none is
                    // found, no "pen" is stored and measure returns -1.
                    Optional<BlockPos> pos = SpawnUtil.findSpawnPos(level, player.blockPosition(), 8, 12, new Random());
                    if (pos.isEmpty()) {
                        return;
                    }
                    BlockPos center = StructureSpacing.place(level, pos.get(), 3, instance.totalTicks() + 20);
                    // Places posts only on the ring where |dx| or |dz| is 2, giving a 5 by 5
                    // outline of 16 blocks around an inner 3 by 3 area.
                    for (int dx = -2; dx <= 2; dx++) {
                        for (int dz = -2; dz <= 2; dz++) {
                            if (Math.abs(dx) == 2 || Math.abs(dz) == 2) {
                                BlockPos fence = center.offset(dx, 0, dz);
                                // The ring position at dx 0, dz -2 gets an open gate on the
                                // negative-z (north) side, so sheep can be led in.
                                if (dx == 0 && dz == -2) {
                                    V18.put(level, fence, Blocks.OAK_FENCE_GATE.defaultBlockState().setValue(BlockStateProperties.OPEN, true), instance.data());
                                } else {
                                    V18.put(level, fence, Blocks.OAK_FENCE.defaultBlockState(), instance.data());
                                }
                            }
                        }
                    }
                    data.putLong("pen", center.asLong());
                    for (int i = 0; i < 3; i++) {
                        // Spawns three sheep with bounds 3 and 6 around the player and tracks them
                        // for measure and cleanup.
                        V18.track(instance, V18.spawn(player, EntityType.SHEEP, 3, 6, new Random()));
                    }
                    // Wheat lures the sheep and leads pull them into the pen.
                    PlayerUtil.giveOrDrop(player, new ItemStack(Items.WHEAT, 8));
                    PlayerUtil.giveOrDrop(player, new ItemStack(Items.LEAD, 3));
                })
                .measure((quest, instance, player, data, ticks) -> {
                    if (!data.contains("pen")) {
                        return -1;
                    }
                    BlockPos pen = BlockPos.of(Nbt.getLong(data, "pen", 0L));
                    int inside = 0;
                    for (Entity entity : V18.tracked(instance, player.level().getServer())) {
                        // A sheep counts when its x and z lie within 2 of the pen block's centre;
                        // height is ignored. For a pen at x 100 that means 98.5 < x < 102.5. Every
                        // tracked sheep of the instance is checked, including other participants'
                        // sheep.
                        if (entity instanceof Sheep
                                && Math.abs(entity.getX() - pen.getX() - 0.5) < 2.0
                                && Math.abs(entity.getZ() - pen.getZ() - 0.5) < 2.0) {
                            inside++;
                        }
                    }
                    return inside;
                })
                .cleanup((instance, server) -> {
                    // Removes the sheep and then restores the fence blocks.
                    V18.removeSpawned(instance, server);
                    restore(instance, server);
                });
        // sneak_past: 순찰병에게 들키지 않고 보물 상자까지 접근.
        Quest18.of("sneak_past", 180, 1)
                .setup((quest, instance, player, data) -> {
                    ServerLevel level = PlayerUtil.level(player);
                    // The treasure site is found with bounds 18 and 24 around the player.
                    Optional<BlockPos> pos = SpawnUtil.findSpawnPos(level, player.blockPosition(), 18, 24, new Random());
                    if (pos.isEmpty()) {
                        return;
                    }
                    BlockPos chest = StructureSpacing.place(level, pos.get(), 2, instance.totalTicks() + 20);
                    // Loot is added only when the chest block was actually placed.
                    if (V18.put(level, chest, Blocks.CHEST.defaultBlockState(), instance.data())) {
                        PlayerUtil.placeLootChest(level, chest, TelreLin.lootTable("event/rare/quest_reward"));
                    }
                    // The position is stored even when the put failed, so measure still judges
                    // closeness to that spot.
                    data.putLong("chest", chest.asLong());
                    for (int i = 0; i < 2; i++) {
                        Mob guard = EntityType.VINDICATOR.create(level);
                        if (guard != null) {
                            // Places the two guards 3 blocks east and 3 blocks west of the chest,
                            // with yaw 0 and 180.
                            guard.moveTo(chest.getX() + 0.5 + (i == 0 ? 3 : -3), chest.getY(), chest.getZ() + 0.5, 180.0F * i, 0.0F);
                            // No AI keeps the guards still until they spot the player. Persistence
                            // stops them from despawning during the quest.
                            guard.setNoAi(true);
                            guard.setPersistenceRequired();
                            level.addFreshEntity(guard);
                            V18.track(instance, guard);
                        }
                    }
                    // The waypoint id joins the instance UUID and the player UUID, so each
                    // participant has an own marker. Cleanup removes it with the same key.
                    V18.waypoint(player, "sneak/" + instance.uuid() + player.getUUID(), chest, "telrelin.waypoint.chest");
                })
                .period(5)
                .measure((quest, instance, player, data, ticks) -> {
                    if (!data.contains("chest")) {
                        return -1;
                    }
                    BlockPos chest = BlockPos.of(Nbt.getLong(data, "chest", 0L));
                    for (Entity entity : V18.tracked(instance, player.level().getServer())) {
                        // Each measure turns every guard by 6 degrees, so a guard sweeps a full
                        // circle in 60 measures.
                        if (entity instanceof Mob guard && guard.level() == player.level()) {
                            guard.setYRot(guard.getYRot() + 6.0F); // 순찰
                            guard.setYHeadRot(guard.getYRot());
                            // The player is seen when within 8 blocks (squared 64), not sneaking
                            // and in line of sight. Sneaking alone is enough to pass unseen.
                            if (guard.distanceToSqr(player) < 64.0 && !player.isShiftKeyDown() && guard.hasLineOfSight(player)) {
                                V18.say(player, "telrelin.sneak_past.seen", ChatFormatting.RED);
                                // Being seen wakes every tracked mob of the instance and sets this
                                // player as its target, including guards placed for other
                                // participants.
                                for (Entity other : V18.tracked(instance, player.level().getServer())) {
                                    if (other instanceof Mob m) {
                                        m.setNoAi(false);
                                        m.setTarget(player);
                                    }
                                }
                                quest.failed(instance, player);
                                return -1;
                            }
                        }
                    }
                    // Success needs a squared block distance under 6 from the chest. An offset of
                    // (2,1,0) gives 5 and counts, while (2,1,1) gives 6 and does not.
                    return player.blockPosition().distSqr(chest) < 6.0 ? 1 : -1;
                })
                .cleanup((instance, server) -> {
                    V18.removeSpawned(instance, server);
                    restore(instance, server);
                    // Removes the marker for every participant, using the same key that setup
                    // built.
                    for (UUID uuid : instance.participants()) {
                        V18.removeWaypoint(server, "sneak/" + instance.uuid() + uuid);
                    }
                });
        // capture_the_flag: 깃발을 훔쳐 기지로 돌아온다.
        Quest18.of("capture_the_flag", 180, 2)
                .setup((quest, instance, player, data) -> {
                    ServerLevel level = PlayerUtil.level(player);
                    // Home is where the player stood at setup, and the flag must be carried back
                    // there.
                    data.putLong("home", player.blockPosition().asLong());
                    // The flag site is a random surface spot found with bounds 25 and 35.
                    Optional<BlockPos> pos = LocationUtil.randomSurface(level, player.blockPosition(), 25, 35, new Random());
                    if (pos.isEmpty()) {
                        return;
                    }
                    BlockPos flag = StructureSpacing.place(level, pos.get(), 1, instance.totalTicks() + 20);
                    V18.put(level, flag, Blocks.RED_BANNER.defaultBlockState(), instance.data());
                    data.putLong("flag", flag.asLong());
                    V18.waypoint(player, "flag/" + instance.uuid() + player.getUUID(), flag, "telrelin.waypoint.flag");
                })
                .period(5)
                .measure((quest, instance, player, data, ticks) -> {
                    if (!data.contains("flag")) {
                        return -1;
                    }
                    // First leg: before the flag is picked up, the player must come within a
                    // squared distance of 6 of it.
                    if (!Nbt.getBoolean(data, "carrying", false)) {
                        if (player.blockPosition().distSqr(BlockPos.of(Nbt.getLong(data, "flag", 0L))) < 6.0) {
                            // Carrying is only a flag in data; the banner block itself stays in
                            // place.
                            data.putBoolean("carrying", true);
                            // Glowing lasts for the rest of the event, so the carrier stays
                            // visible to others.
                            PlayerUtil.effect(player, MobEffects.GLOWING, instance.remainingTicks(), 0); // 깃발을 든 동안 발광
                            V18.removeWaypoint(player.level().getServer(), "flag/" + instance.uuid() + player.getUUID());
                            // Removes and re-adds the waypoint under the same id so that it points
                            // home.
                            V18.waypoint(player, "flag/" + instance.uuid() + player.getUUID(), BlockPos.of(Nbt.getLong(data, "home", 0L)), "telrelin.waypoint.home");
                            V18.say(player, "telrelin.capture_the_flag.got", ChatFormatting.GOLD);
                            // Returning 1 reports half of the goal of 2 for picking up the flag.
                            return 1;
                        }
                        return -1;
                    }
                    // Second leg: reaching home within a squared distance of 12 finishes through
                    // quest.race, not through a measured value.
                    if (player.blockPosition().distSqr(BlockPos.of(Nbt.getLong(data, "home", 0L))) < 12.0) {
                        V18.removeWaypoint(player.level().getServer(), "flag/" + instance.uuid() + player.getUUID());
                        quest.race(instance, player);
                    }
                    return -1;
                })
                .cleanup((instance, server) -> {
                    // Restores the banner site and removes every participant's waypoint.
                    restore(instance, server);
                    for (UUID uuid : instance.participants()) {
                        V18.removeWaypoint(server, "flag/" + instance.uuid() + uuid);
                    }
                });
        // tag: 술래를 피해 시간을 버틴다.
        Quest18.of("tag", 120, 0)
                .passOnExpire()
                .setup((quest, instance, player, data) -> {
                    // With several participants, the first setup to run picks one of them at
                    // random as the tagger. The choice is stored in instance data and shared by
                    // all.
                    if (instance.participants().size() > 1) {
                        if (!instance.data().contains("it")) {
                            // copyOf turns the participant collection into a list, so it can be
                            // indexed.
                            List<UUID> list = List.copyOf(instance.participants());
                            instance.data().putString("it", list.get(new Random().nextInt(list.size())).toString());
                        }
                    } else {
                        // A solo player instead faces a baby zombie tagger, spawned with bounds 6
                        // and 10 and tracked so cleanup removes it.
                        Mob tagger = V18.hostile(player, EntityType.ZOMBIE, 6, 10, new Random());
                        if (tagger != null) {
                            tagger.setBaby(true); // 술래는 꼬마 좀비
                            tagger.setCustomName(ChaosText.tr("telrelin.tag.tagger"));
                            instance.data().putString("it", tagger.getUUID().toString());
                            V18.track(instance, tagger);
                        }
                    }
                    V18.say(player, "telrelin.tag.start", ChatFormatting.YELLOW);
                })
                .onAttack((quest, instance, player, data, victim) -> {
                    // Only the current tagger can pass the tag on.
                    if (Nbt.getString(instance.data(), "it", "").equals(player.getUUID().toString())) {
                        // && binds tighter than ||, so the target must be a participating player
                        // or any tracked entity.
                        if (victim instanceof ServerPlayer other && instance.participants().contains(other.getUUID())
                                || V18.tracked(instance, player.level().getServer()).contains(victim)) {
                            instance.data().putString("it", victim.getUUID().toString()); // 태그를 넘긴다
                            V18.say(player, "telrelin.tag.passed", ChatFormatting.GREEN);
                        }
                    }
                })
                .onDamaged((quest, instance, player, data, source) -> {
                    Entity attacker = source.getEntity();
                    // Being hit by the current tagger, player or zombie, makes this player the
                    // tagger.
                    if (attacker != null && Nbt.getString(instance.data(), "it", "").equals(attacker.getUUID().toString())) {
                        instance.data().putString("it", player.getUUID().toString()); // 술래에게 맞으면 내가 술래
                        V18.say(player, "telrelin.tag.you", ChatFormatting.RED);
                    }
                })
                .measure((quest, instance, player, data, ticks) -> {
                    // Being the tagger with at most 20 ticks left fails the quest.
                    if (instance.remainingTicks() <= 20 && Nbt.getString(instance.data(), "it", "").equals(player.getUUID().toString())) {
                        quest.failed(instance, player); // 끝나는 순간 술래면 실패
                    }
                    // The current tagger gets a reminder whenever the tick count is a multiple of
                    // 100.
                    if (ticks % 100 == 0 && Nbt.getString(instance.data(), "it", "").equals(player.getUUID().toString())) {
                        V18.actionBar(player, "telrelin.tag.you", ChatFormatting.RED);
                    }
                    return -1; // 시간제 도전이라 수치 진행도는 쓰지 않는다
                })
                .cleanup(V18::removeSpawned);
        // build_snowman: 눈 블록 2개를 쌓아 눈골렘을 만든다.
        Quest18.of("build_snowman", 120, 1)
                .setup((quest, instance, player, data) -> {
                    ListTag known = new ListTag();
                    // Records the snow golems already within 48 blocks, so that only golems built
                    // later count.
                    for (SnowGolem golem : WorldUtil.nearby(PlayerUtil.level(player), player.position(), 48.0, SnowGolem.class)) {
                        known.add(StringTag.valueOf(golem.getUUID().toString()));
                    }
                    data.put("known", known);
                    // Gives exactly the two snow blocks and the pumpkin needed for one golem.
                    PlayerUtil.giveOrDrop(player, new ItemStack(Items.SNOW_BLOCK, 2));
                    PlayerUtil.giveOrDrop(player, new ItemStack(Items.CARVED_PUMPKIN));
                })
                .measure((quest, instance, player, data, ticks) -> {
                    ListTag known = Nbt.list(data, "known");
                    Set<String> old = new HashSet<>();
                    for (int i = 0; i < known.size(); i++) {
                        old.add(Nbt.getString(known, i, ""));
                    }
                    // Any golem within 12 blocks that is not in the start list counts, no matter
                    // who built it.
                    for (SnowGolem golem : WorldUtil.nearby(PlayerUtil.level(player), player.position(), 12.0, SnowGolem.class)) {
                        if (!old.contains(golem.getUUID().toString())) {
                            return 1;
                        }
                    }
                    return -1;
                });
        // dance_off: 바닥 양모 중 지정 색을 밟는다 — 주기마다 목표 색이 바뀐다.
        Quest18.of("dance_off", 70, 5)
                .setup((quest, instance, player, data) -> {
                    ServerLevel level = PlayerUtil.level(player);
                    // The dance floor is centred on the block under the player's feet. The centre
                    // block itself is left unchanged.
                    BlockPos center = player.blockPosition().below();
                    data.putLong("floor", center.asLong());
                    for (int dx = -1; dx <= 1; dx++) {
                        for (int dz = -1; dz <= 1; dz++) {
                            BlockPos pos = center.offset(dx, 0, dz);
                            if ((dx != 0 || dz != 0) && V18.swappable(level, pos)) {
                                // The colour index is floorMod(dx*3+dz, 4). It gives red at
                                // (-1,-1) and (1,1), blue at (0,1) and (-1,0), lime at (-1,1) and
                                // (1,-1), and yellow at (1,0) and (0,-1), so each colour covers
                                // two of the eight tiles.
                                V18.swap(level, pos, WOOL.get(Math.floorMod(dx * 3 + dz, WOOL.size())).defaultBlockState(), instance.data());
                            }
                        }
                    }
                })
                .period(1)
                .measure((quest, instance, player, data, ticks) -> {
                    // Rounds last 160 ticks. The colour is announced at phase 20 and judged at
                    // phase 100, which gives 80 ticks to move.
                    int round = ticks / 160;
                    int phase = ticks % 160;
                    if (phase == 20) {
                        // 라운드 시작 — 색을 발표한다
                        int color = player.getRandom().nextInt(WOOL.size());
                        data.putInt("color", color);
                        // Resetting "checked" opens this round for exactly one judgement.
                        data.putBoolean("checked", false);
                        V18.actionBar(player, "telrelin.dance_off.color." + WOOL_KEYS[color], ChatFormatting.LIGHT_PURPLE);
                        // The bell pitch rises with the colour index, from 1.0 for red to 1.6 for
                        // yellow.
                        V18.sound(player, SoundEvents.NOTE_BLOCK_BELL.value(), 1.0F, 1.0F + color * 0.2F);
                    }
                    // Because "checked" defaults to true, nothing is judged before the first
                    // announcement.
                    if (phase == 100 && !Nbt.getBoolean(data, "checked", true)) {
                        data.putBoolean("checked", true);
                        BlockState below = PlayerUtil.level(player).getBlockState(player.blockPosition().below());
                        // The stored colour index selects the wool block that must be under the
                        // player.
                        if (below.is(WOOL.get(Nbt.getInt(data, "color", 0)))) {
                            data.putInt("hits", Nbt.getInt(data, "hits", 0) + 1);
                            V18.sound(player, SoundEvents.PLAYER_LEVELUP, 0.6F, 1.6F);
                        } else {
                            V18.sound(player, SoundEvents.VILLAGER_NO, 1.0F, 1.0F);
                        }
                    }
                    return round >= 0 ? Nbt.getInt(data, "hits", 0) : -1;
                })
                .cleanup(Rare18Quests::restore);
        // chest_hunt: 근처 흩어진 상자 5개를 찾는다.
        Quest18.of("chest_hunt", 180, 5)
                .setup((quest, instance, player, data) -> {
                    ServerLevel level = PlayerUtil.level(player);
                    ListTag chests = new ListTag();
                    Random random = new Random();
                    for (int i = 0; i < 5; i++) {
                        // Each of the five chests looks for its own site with bounds 10 and 24. A
                        // failed search just skips that chest.
                        Optional<BlockPos> pos = SpawnUtil.findSpawnPos(level, player.blockPosition(), 10, 24, random);
                        if (pos.isEmpty()) {
                            continue;
                        }
                        BlockPos chest = StructureSpacing.place(level, pos.get(), 1, instance.totalTicks() + 20);
                        // Only chests that were actually placed get loot and are recorded.
                        if (V18.put(level, chest, Blocks.CHEST.defaultBlockState(), instance.data())) {
                            PlayerUtil.placeLootChest(level, chest, TelreLin.lootTable("event/rare/chest_hunt"));
                            CompoundTag tag = new CompoundTag();
                            tag.putLong("p", chest.asLong());
                            chests.add(tag);
                        }
                    }
                    data.put("chests", chests);
                })
                .period(10)
                .measure((quest, instance, player, data, ticks) -> {
                    ListTag chests = Nbt.list(data, "chests");
                    int found = 0;
                    for (int i = 0; i < chests.size(); i++) {
                        CompoundTag tag = Nbt.compound(chests, i);
                        BlockPos pos = BlockPos.of(Nbt.getLong(tag, "p", 0L));
                        // Coming within a squared distance of 6 marks a chest as found, and it
                        // stays found.
                        if (!Nbt.getBoolean(tag, "found", false) && player.blockPosition().distSqr(pos) < 6.0) {
                            tag.putBoolean("found", true);
                        }
                        if (Nbt.getBoolean(tag, "found", false)) {
                            found++;
                        } else if (ticks % 100 == 0) {
                            PlayerUtil.level(player).sendParticles(ParticleTypes.HAPPY_VILLAGER, pos.getX() + 0.5, pos.getY() + 1.5, pos.getZ() + 0.5, 6, 0.3, 0.5, 0.3, 0.0);
                        }
                    }
                    return found;
                })
                .cleanup(Rare18Quests::restore);
        // dye_quest: 양을 서로 다른 5가지 색으로 염색한다(다른 색 염료를 제공).
        Quest18.of("dye_quest", 180, 5)
                .setup((quest, instance, player, data) -> {
                    for (int i = 0; i < 5; i++) {
                        // Spawns five tracked sheep with bounds 3 and 6 around the player.
                        V18.track(instance, V18.spawn(player, EntityType.SHEEP, 3, 6, new Random()));
                    }
                    // One dye of each of five colours, enough for exactly five distinct colours.
                    for (Item dye : List.of(Items.RED_DYE, Items.BLUE_DYE, Items.YELLOW_DYE, Items.LIME_DYE, Items.PURPLE_DYE)) {
                        PlayerUtil.giveOrDrop(player, new ItemStack(dye));
                    }
                })
                .measure((quest, instance, player, data, ticks) -> {
                    Set<DyeColor> colors = new HashSet<>();
                    for (Entity entity : V18.tracked(instance, player.level().getServer())) {
                        // Counts distinct non-white colours among tracked sheep. Two sheep of the
                        // same colour add 1, and a tracked sheep that is already non-white counts
                        // too.
                        if (entity instanceof Sheep sheep && sheep.getColor() != DyeColor.WHITE) {
                            colors.add(sheep.getColor());
                        }
                    }
                    return colors.size();
                })
                .cleanup(V18::removeSpawned);
        // level_up: 현재 EXP 레벨에서 +5.
        statQuest("level_up", 240, 5, player -> player.experienceLevel);
    }
    //region 미니게임 도우미
    /** 포션 동일성 — 연장(long_)/강화(strong_) 변형을 같은 계열로 본다. */
    private static boolean sameBase(Holder<Potion> potion, Holder<Potion> wanted) {
        // An exact holder match passes at once. Otherwise the registry paths decide, and
        // namespaces are ignored.
        if (potion.equals(wanted)) {
            return true;
        }
        String id = potion.unwrapKey().map(k -> k.location().getPath()).orElse("");
        String want = wanted.unwrapKey().map(k -> k.location().getPath()).orElse("");
        // A wanted "swiftness" also accepts "long_swiftness" and "strong_swiftness".
        return id.equals("long_" + want) || id.equals("strong_" + want);
    }

    /**
     * Collects registry ids of small flowers in the main inventory as a set, so only species
     * matter, not amounts.
     */
    private static Set<String> flowers(ServerPlayer player) {
        Set<String> ids = new HashSet<>();
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(ItemTags.SMALL_FLOWERS)) {
                ids.add(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            }
        }
        return ids;
    }

    /** 글자를 섞는다(원래 단어와 다르게 나올 때까지 최대 10번 시도). */
    private static String scramble(String word, RandomSource random) {
        // Boxes the characters so the shuffle can swap list elements in place.
        List<Character> chars = new ArrayList<>();
        for (char c : word.toCharArray()) {
            chars.add(c);
        }
        // Each attempt shuffles the result of the previous one again with a Fisher–Yates pass. The
        // first arrangement that differs from the word is returned upper-cased.
        for (int attempt = 0; attempt < 10; attempt++) {
            for (int i = chars.size() - 1; i > 0; i--) {
                int j = random.nextInt(i + 1);
                Character tmp = chars.get(i);
                chars.set(i, chars.get(j));
                chars.set(j, tmp);
            }
            StringBuilder builder = new StringBuilder();
            for (char c : chars) {
                builder.append(c);
            }
            if (!builder.toString().equals(word)) {
                return builder.toString().toUpperCase(Locale.ROOT);
            }
        }
        // When all ten attempts give the word back, for example a one-letter word, it is returned
        // unshuffled, upper-cased.
        return word.toUpperCase(Locale.ROOT);
    }

    /**
     * The indices are stored in "order", and "telrelin.simon_says.<name>" is looked up from them.
     * Reordering this array changes what an in-progress order means.
     */
    private static final String[] SIMON = {"jump", "sneak", "look_up", "look_down", "freeze"};

    /** 사이먼 — 140틱마다 명령 1개, 50틱 안에 동작으로 응답. */
    private static int simon(ServerPlayer player, CompoundTag data, int ticks) {
        // Cycles last 140 ticks. The command comes at phase 10 and is judged in phases 11 to 60, a
        // 50-tick window.
        int phase = ticks % 140;
        if (phase == 10) {
            // The index into SIMON is saved so the judging phases know which action to check.
            int order = player.getRandom().nextInt(SIMON.length);
            data.putInt("order", order);
            // "ok" also closes the cycle: once it is true, no more checks run until the next
            // command.
            data.putBoolean("ok", false);
            // The position at command time is the reference for jump height and freeze movement.
            data.putDouble("x", player.getX());
            data.putDouble("z", player.getZ());
            data.putDouble("y", player.getY());
            V18.actionBar(player, "telrelin.simon_says." + SIMON[order], ChatFormatting.YELLOW);
            V18.sound(player, SoundEvents.NOTE_BLOCK_PLING.value(), 1.0F, 1.2F);
        } else if (phase > 10 && phase <= 60 && !Nbt.getBoolean(data, "ok", true)) {
            String order = SIMON[Nbt.getInt(data, "order", 0)];
            boolean ok = switch (order) {
                case "jump" -> player.getY() > Nbt.getDouble(data, "y", player.getY()) + 0.6; // y 는 명령 시점의 높이
                case "sneak" -> player.isShiftKeyDown();
                // Negative pitch means looking up, so this needs more than 55 degrees upward.
                // look_down mirrors it.
                case "look_up" -> player.getXRot() < -55.0F;
                case "look_down" -> player.getXRot() > 55.0F;
                // freeze falls here and stays false until phase 60.
                default -> false;
            };
            // freeze passes at phase 60 if the horizontal move since the command, squared, is
            // under 0.05 (about 0.22 blocks).
            if (order.equals("freeze") && phase == 60) {
                double dx = player.getX() - Nbt.getDouble(data, "x", 0.0);
                double dz = player.getZ() - Nbt.getDouble(data, "z", 0.0);
                ok = dx * dx + dz * dz < 0.05;
            }
            if (ok) {
                data.putBoolean("ok", true);
                // "done" only grows, and it is what simon returns as progress.
                data.putInt("done", Nbt.getInt(data, "done", 0) + 1);
                V18.sound(player, SoundEvents.PLAYER_LEVELUP, 0.5F, 1.8F);
            }
            // Before phase 60, moving more than the freeze limit sets "ok" without credit, which
            // ends the cycle early. At phase 60 only the success check above applies.
            if (order.equals("freeze") && phase < 60) { // 멈춤 중 움직이면 실패
                double dx = player.getX() - Nbt.getDouble(data, "x", 0.0);
                double dz = player.getZ() - Nbt.getDouble(data, "z", 0.0);
                if (dx * dx + dz * dz > 0.05) {
                    data.putBoolean("ok", true); // 이번 주기는 더 못 채운다
                }
            }
        }
        // Returns the number of commands met so far, compared against the goal of 5.
        return Nbt.getInt(data, "done", 0);
    }
    //endregion
}
