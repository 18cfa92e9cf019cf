/*
 * Triggers the chaos_boxes event and reads where each box landed from the block lines the console
 * prints. It then breaks the boxes one by one and works out which of the three outcomes each one
 * gave. Events, entities, inventory and effects are reset between boxes, so each outcome is
 * measured from an empty state. History length shows a started event, and otherwise either loot on
 * the ground or the chip balance decides the outcome.
 */
package net.telrelin.event.impl.v12;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.chaoscore.economy.Chips;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import net.telrelin.ChaosServer;
import net.telrelin.GameTest;

import org.junit.jupiter.api.Test;

/** Chaos boxes: they fall from the chaos_boxes event, and breaking one gives loot, chips or a basic event. */
class ChaosBoxTest extends GameTest {
    /**
     * Groups 1 to 3 are the x, y and z of a landed box, and they may be negative.
     */
    private static final Pattern LANDED = Pattern.compile("\\[block] telrelin:chaos_box at (-?\\d+) (-?\\d+) (-?\\d+) ");

    @Test
    void boxesFallAroundThePlayerAndEachOpensToOneSurprise() {
        input("/chaos trigger chaos_boxes");
        // 60 ticks give the boxes time to fall and land.
        game.tick(60);
        List<BlockPos> boxes = LINES.stream().map(LANDED::matcher).filter(Matcher::find)
                .map(m -> new BlockPos(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)))).toList();
        assertTrue(boxes.size() >= 6 && boxes.size() <= 10, "6..10 boxes, got " + boxes.size());
        for (BlockPos box : boxes) {
            // The coordinates are absolute, so this assumes the player stands near the origin.
            assertTrue(Math.abs(box.getX()) <= 8 && Math.abs(box.getZ()) <= 8, "within 8 blocks: " + box);
            // Cleared for each box, so printed() sees only this box's lines.
            LINES.clear();
            // A started event adds exactly one entry to the history.
            int history = ChaosServer.get().data().history.size();
            input("break " + box.getX() + " " + box.getY() + " " + box.getZ());
            game.tick(1);
            assertTrue(overworld().getBlockState(box).isAir());
            boolean event = printed("[chat] Dev: The box released ");
            List<ItemEntity> loot = overworld().getEntitiesOfClass(ItemEntity.class, new AABB(box).inflate(2), Entity::isAlive);
            long chips = Chips.value(player());
            if (event) assertEquals(history + 1, ChaosServer.get().data().history.size(), "a basic event started");
            else assertTrue(!loot.isEmpty() ^ (chips >= 5 && chips <= 25), "loot or 5..25 chips, not both: " + loot.stream().map(ItemEntity::getItem).toList() + " " + chips);
            input("/chaos stop all");
            overworld().getEntitiesOfClass(Entity.class, new AABB(box).inflate(30), e -> e != player()).forEach(Entity::discard);
            player().getInventory().clearContent();
            player().removeAllEffects();
        }
    }
}
