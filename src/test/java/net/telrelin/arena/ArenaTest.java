package net.telrelin.arena;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.telrelin.GameTest;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A mythic arena event: into the arena, what may be broken there, and back out. */
class ArenaTest extends GameTest {
    /** Where the first slot puts the player: 10 blocks before the slot centre (512, 100, 0). */
    private static final BlockPos FEET = new BlockPos(512, 100, -10);

    @BeforeEach
    void fresh() {
        input("/chaos pause", "/chaos stop all");
        // The console has no /clear or /gamemode.
        player().getInventory().clearContent();
        player().gameMode.changeGameModeForPlayer(GameType.SURVIVAL);
        LINES.clear();
    }

    @Test
    void theArenaTakesThePlayerInAndReleasesHimWithTheItemsLeftThere() {
        input("/give minecraft:amethyst_block 1", "/chaos trigger death_arena");
        assertEquals(ArenaManager.ARENA, player().level().dimension());
        assertEquals(FEET, player().blockPosition());
        // Place an amethyst block and break it: its drop lies in the arena.
        input("use 512 99 -9", "break 512 100 -9");
        assertTrue(player().level().getBlockState(FEET.offset(0, 0, 1)).isAir());
        assertEquals(0, player().getInventory().countItem(Blocks.AMETHYST_BLOCK.asItem()));
        input("/chaos stop death_arena");
        assertEquals(overworld(), player().level());
        assertTrue(printed("[teleport] Dev -> 0.5 64 0.5 in minecraft:overworld"));
        assertEquals(1, player().getInventory().countItem(Blocks.AMETHYST_BLOCK.asItem()));
    }

    @Test
    void theItemsLeftThereWaitForAPlayerWhoLoggedOutBeforeTheArenaEnded() throws Exception {
        // A fight of 10 seconds, so that it ends while the player is away.
        Files.writeString(configFile("events.json"), "{\"telrelin:death_arena\": {\"params\": {\"seconds\": 10}}}");
        try {
            input("/chaos reload", "/give minecraft:amethyst_block 1", "/chaos trigger death_arena", "use 512 99 -9",
                    "break 512 100 -9", "logout", "wait 220", "login");
            assertEquals(overworld(), player().level());
            assertEquals(1, player().getInventory().countItem(Blocks.AMETHYST_BLOCK.asItem()));
        } finally {
            Files.delete(configFile("events.json"));
            input("/chaos reload");
        }
    }

    @Test
    void onlyAmethystBreaksInTheArenaOutsideCreative() {
        input("/chaos trigger death_arena", "break 512 99 -10");
        assertFalse(player().level().getBlockState(FEET.below()).isAir());
        player().gameMode.changeGameModeForPlayer(GameType.CREATIVE);
        input("break 512 99 -10");
        assertTrue(player().level().getBlockState(FEET.below()).isAir());
        // Outside the arena the rule does not hold.
        input("/chaos stop all");
        player().gameMode.changeGameModeForPlayer(GameType.SURVIVAL);
        input("break 5 63 5");
        assertEquals(Blocks.AIR, overworld().getBlockState(new BlockPos(5, 63, 5)).getBlock());
    }
}
