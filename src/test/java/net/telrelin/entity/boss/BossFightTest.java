/*
 * Triggers boss events from the console and checks them without a whole fight. Health is set
 * directly, either to cross a phase threshold or to leave a single blow for the kill. count looks
 * in a 20-block box around a given entity for living entities of one exact type, which shows the
 * zombies a phase calls in. The boss-hunt test finds its boss through the UUID kept in the running
 * event's data. It then matches the item line printed on the kill against the broadcast.
 */
package net.telrelin.entity.boss;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.chaoscore.economy.Chips;
import net.chaoscore.util.Nbt;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import net.telrelin.ChaosServer;
import net.telrelin.GameTest;

import org.junit.jupiter.api.Test;

/** Boss events in the overworld: the boss, its phases and the reward for the kill. */
class BossFightTest extends GameTest {
    static long count(EntityType<?> type, Entity around) {
        // Compares the EntityType exactly, so a boss of its own type is never counted as a zombie.
        return overworld().getEntitiesOfClass(Entity.class, new AABB(around.blockPosition()).inflate(20),
                e -> e.isAlive() && e.getType() == type).size();
    }

    @Test
    void zombieTitanChangesPhaseWithHealthAndPaysForTheKill() {
        input("/chaos trigger zombie_titan");
        assertTrue(printed("[broadcast] Zombie Titan has arrived!"));
        ZombieTitan titan = (ZombieTitan) overworld().getEntitiesOfClass(ZombieTitan.class, new AABB(player().blockPosition()).inflate(20)).getFirst();
        assertEquals(300, titan.getMaxHealth());
        assertSame(player(), titan.getTarget());
        game.tick(1);
        assertEquals(1, titan.phase());
        // The zombies present in phase 1 serve as the baseline for the later counts.
        long zombies = count(EntityType.ZOMBIE, titan);

        // 190 of 300 is below 200, two thirds of max health.
        titan.setHealth(190); // below two thirds: a whole fight is not what is tested
        game.tick(1);
        assertEquals(2, titan.phase());
        assertEquals(zombies + 2, count(EntityType.ZOMBIE, titan), "phase 2 calls two zombies");
        // 90 is below 100, one third; phase 3 calls three more, which makes the baseline plus 5.
        titan.setHealth(90);
        game.tick(1);
        assertEquals(3, titan.phase());
        assertEquals(zombies + 5, count(EntityType.ZOMBIE, titan));
        titan.setHealth(300);
        game.tick(1);
        assertEquals(3, titan.phase(), "phases never go back");

        titan.setHealth(1);
        long chips = Chips.value(player());
        input("attack " + titan.getId());
        assertTrue(titan.isRemoved());
        // The kill pays 60 chips straight into the player's inventory.
        assertEquals(chips + 60, Chips.value(player()));
        assertTrue(printed("[broadcast] Dev defeated Zombie Titan!"));
        assertFalse(overworld().getEntitiesOfClass(ItemEntity.class, new AABB(titan.blockPosition()).inflate(3)).isEmpty(), "loot");
        game.tick(1);
        // One tick after the kill, the event has left the running list.
        assertTrue(ChaosServer.get().events().running().isEmpty());
    }

    @Test
    void bossHuntNamesTheLegendaryItGivesTheKiller() {
        input("/chaos trigger boss_hunt");
        // The event keeps the boss's UUID as a string under "boss" in its data.
        LivingEntity champion = (LivingEntity) overworld().getEntity(UUID.fromString(Nbt.getString(running("boss_hunt").data(), "boss", "")));
        champion.setHealth(1);
        input("attack " + champion.getId());
        // Takes the first captured line of the form "[item] +1 <telrelin id> -> ..." and keeps the
        // id; orElseThrow fails the test if no item was handed out.
        Matcher given = LINES.stream().map(Pattern.compile("\\[item] \\+1 (telrelin:\\S+) -> Dev")::matcher).filter(Matcher::find).findFirst().orElseThrow();
        // Turns the id into its display name, which the broadcast must contain.
        String name = BuiltInRegistries.ITEM.get(ResourceLocation.parse(given.group(1))).getDescription().getString();
        assertTrue(printed("[broadcast] Dev slew the boss and won " + name + "!"), name);
    }
}
