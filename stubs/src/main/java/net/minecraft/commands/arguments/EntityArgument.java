// Stand-in for Minecraft 1.21.1 (host): entity and player arguments: the selectors @a @p @s @e @r or a player name.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    private static final SimpleCommandExceptionType NO_PLAYERS = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    private static final SimpleCommandExceptionType ONLY_PLAYERS = new SimpleCommandExceptionType(new LiteralMessage("Only players may be affected by this command, but the provided selector includes entities"));
    private static final SimpleCommandExceptionType UNKNOWN = new SimpleCommandExceptionType(new LiteralMessage("Unknown selector type"));
    private final boolean single, playersOnly;

    private EntityArgument(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    public static EntityArgument players() { return new EntityArgument(false, true); }

    /** A parsed selector: its kind ('a', 'p', 's', 'e', 'r') or a player name. */
    public record Selector(char kind, String name) {
        List<Entity> find(CommandSourceStack source) {
            List<? extends ServerPlayer> players = source.getServer().getPlayerList().getPlayers();
            List<Entity> found = new ArrayList<>();
            switch (kind) {
                case 'a' -> found.addAll(players);
                case 's' -> { if (source.getEntity() != null) found.add(source.getEntity()); }
                case 'p' -> players.stream().min(Comparator.comparingDouble(p -> p.distanceToSqr(source.getPosition()))).ifPresent(found::add);
                case 'r' -> { if (!players.isEmpty()) found.add(players.get(source.getLevel().getRandom().nextInt(players.size()))); }
                case 'e' -> { for (ServerLevel level : source.getServer().getAllLevels()) level.getAllEntities().forEach(e -> { if (e.isAlive()) found.add(e); }); }
                default -> players.stream().filter(p -> p.getScoreboardName().equalsIgnoreCase(name)).forEach(found::add);
            }
            return found;
        }
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            // Reads only the kind letter: bracketed selector arguments such as a type or distance
            // filter are not parsed here, unlike in Minecraft.
            char kind = reader.canRead() ? reader.read() : ' ';
            if ("apsre".indexOf(kind) < 0) throw UNKNOWN.create();
            if (playersOnly && kind == 'e') throw ONLY_PLAYERS.create();
            if (single && (kind == 'a' || kind == 'e')) throw new SimpleCommandExceptionType(new LiteralMessage("Only one entity is allowed, but the provided selector allows more than one")).create();
            return new Selector(kind, null);
        }
        // Any unquoted word is taken as a player name, while Minecraft would also accept an entity
        // UUID here.
        return new Selector(' ', reader.readUnquotedString());
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : context.getArgument(name, Selector.class).find(context.getSource())) if (e instanceof ServerPlayer p) players.add(p);
        if (players.isEmpty()) throw NO_PLAYERS.create();
        return players;
    }
}
