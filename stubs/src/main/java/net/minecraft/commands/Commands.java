// Stand-in for Minecraft 1.21.1 (host): the server's command dispatcher; running a command text reports errors to the sender.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public class Commands {
    public static final int LEVEL_GAMEMASTERS = 2;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** The vanilla commands the console needs, plainly: /give <item> [count] (to the sender), /setblock <x> <y> <z> <block> and /tp <x> <y> <z> (the sender). */
    public Commands() {
        ArgumentType<ResourceLocation> id = reader -> {
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ') reader.skip();
            ResourceLocation found = ResourceLocation.tryParse(reader.getString().substring(start, reader.getCursor()));
            if (found == null) throw reader.error("Invalid ID");
            return found;
        };
        // Unlike vanilla /give, which takes target players before the item, this gives only to the
        // sender, and the item is a bare id with no components.
        dispatcher.register(literal("give").requires(s -> s.hasPermission(LEVEL_GAMEMASTERS)).then(argument("item", id)
                .executes(c -> give(c, 1)).then(argument("count", IntegerArgumentType.integer(1, 6400))
                        .executes(c -> give(c, IntegerArgumentType.getInteger(c, "count"))))));
        // Vanilla /setblock takes a block position that allows relative ~ coordinates, a block
        // state with properties and an optional mode; here only absolute integers and a plain
        // block id are read.
        dispatcher.register(literal("setblock").requires(s -> s.hasPermission(LEVEL_GAMEMASTERS)).then(argument("x", IntegerArgumentType.integer())
                .then(argument("y", IntegerArgumentType.integer()).then(argument("z", IntegerArgumentType.integer()).then(argument("block", id).executes(c -> {
            Block block = lookup(BuiltInRegistries.BLOCK, c.getArgument("block", ResourceLocation.class));
            BlockPos pos = new BlockPos(IntegerArgumentType.getInteger(c, "x"), IntegerArgumentType.getInteger(c, "y"), IntegerArgumentType.getInteger(c, "z"));
            if (!c.getSource().getLevel().setBlock(pos, block.defaultBlockState(), 3)) throw new SimpleCommandExceptionType(new LiteralMessage("Could not set the block")).create();
            c.getSource().sendSuccess(() -> Component.literal("Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()), true);
            return 1;
        }))))));
        // Vanilla /tp also accepts targets and relative coordinates; this form reads only absolute
        // numbers and always moves the sender.
        dispatcher.register(literal("tp").requires(s -> s.hasPermission(LEVEL_GAMEMASTERS)).then(argument("x", DoubleArgumentType.doubleArg())
                .then(argument("y", DoubleArgumentType.doubleArg()).then(argument("z", DoubleArgumentType.doubleArg()).executes(c -> {
            ServerPlayer player = c.getSource().getPlayerOrException();
            double x = DoubleArgumentType.getDouble(c, "x"), y = DoubleArgumentType.getDouble(c, "y"), z = DoubleArgumentType.getDouble(c, "z");
            player.teleportTo(player.serverLevel(), x, y, z, player.getYRot(), player.getXRot());
            c.getSource().sendSuccess(() -> Component.literal("Teleported " + c.getSource().getTextName() + " to " + x + ", " + y + ", " + z), true);
            return 1;
        })))));
    }

    private static int give(CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
        Item item = lookup(BuiltInRegistries.ITEM, c.getArgument("item", ResourceLocation.class));
        ItemStack stack = new ItemStack(item, count);
        Component name = stack.getDisplayName();
        if (!c.getSource().getPlayerOrException().getInventory().add(stack)) c.getSource().getPlayerOrException().drop(stack, false);
        c.getSource().sendSuccess(() -> Component.literal("Gave " + count + " ").append(name).append(" to " + c.getSource().getTextName()), true);
        return count;
    }

    private static <T> T lookup(Registry<T> registry, ResourceLocation id) throws CommandSyntaxException {
        if (!registry.containsKey(id)) throw new SimpleCommandExceptionType(new LiteralMessage("Unknown " + registry.key().location().getPath() + " '" + id + "'")).create();
        return registry.get(id);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return LiteralArgumentBuilder.literal(name); }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs "/text" or "text" for the source; a syntax error or a crash in the command goes to the source as a failure. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String text = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(dispatcher.parse(text, source));
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
            e.printStackTrace();
        }
    }
}
