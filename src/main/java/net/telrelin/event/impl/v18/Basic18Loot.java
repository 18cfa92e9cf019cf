/*
 * Registers the basic positive loot events: a mooshroom_picnic action that spawns two mooshrooms,
 * gives bowls and stew and rolls a loot table, and one LootEvent for each name in KITS. Both kinds
 * exist only after register is called.
 */
package net.telrelin.event.impl.v18;

import java.util.List;

import net.telrelin.TelreLin;
import net.telrelin.event.EventRegistry;
import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.event.impl.basic.LootEvent;
import net.telrelin.util.PlayerUtil;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Basic grants, kits, and loot-table rolls. */
final class Basic18Loot {
    private Basic18Loot() {}

    /**
     * Each name here becomes its own basic-tier LootEvent in register.
     */
    static final List<String> KITS = List.of("surprise_bundle", "armor_trim_kit", "banner_kit", "golden_tools",
            "turtle_helmet", "ender_chest_gift", "flower_bouquet", "dye_box", "fruit_basket", "chef_kit",
            "lucky_egg", "name_tag_set", "crossbow_kit", "shield_kit", "wolf_armor", "sign_kit", "rail_kit",
            "goat_horn", "glass_kit");

    static void register() {
        // -------------------------------------------- mooshroom picnic
        V18.action("mooshroom_picnic", Tier.BASIC, Polarity.POSITIVE, (p, ctx) -> {
            for (int i = 0; i < 2; i++) {
                Mob cow = V18.spawn(p, EntityType.MOOSHROOM, 3, 6, ctx.random());
                // spawn may return null, so only a cow that was actually returned has the
                // event-mob tag removed.
                if (cow != null) {
                    cow.removeTag("telrelin_event_mob");
                }
            }
            PlayerUtil.giveOrDrop(p, new ItemStack(Items.BOWL, 4));
            PlayerUtil.giveOrDrop(p, new ItemStack(Items.MUSHROOM_STEW, 2));
            PlayerUtil.giveLoot(p, TelreLin.lootTable("event/basic/mooshroom_picnic"));
        });

        // Kits are registered straight into EventRegistry rather than through V18.
        for (String kit : KITS) {
            EventRegistry.register(new LootEvent(kit, Tier.BASIC));
        }
    }
}
