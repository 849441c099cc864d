// Stand-in for Minecraft's net.minecraft.commands.Commands: the server's command dispatcher. It holds the plainest
// forms of the two vanilla commands the mod sends (give, kill), then fires Architectury's CommandRegistrationEvent.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import dev.architectury.event.events.common.CommandRegistrationEvent;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.AABB;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only give and kill are registered, each taking one greedy string parsed by hand, whereas the
 * game registers every vanilla command with typed arguments.
 */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands(CommandSelection selection, CommandBuildContext context) {
        dispatcher.register(literal("give").then(argument("args", StringArgumentType.greedyString())
                .executes(c -> give(c.getSource(), StringArgumentType.getString(c, "args")))));
        dispatcher.register(literal("kill").then(argument("args", StringArgumentType.greedyString())
                .executes(c -> kill(c.getSource(), StringArgumentType.getString(c, "args")))));
        CommandRegistrationEvent.EVENT.invoker().register(dispatcher, context, selection);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs a command line (leading slash optional); errors go to the source as the game shows them. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    // give @s <item>[minecraft:custom_data={...}]
    private static int give(CommandSourceStack source, String args) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // Only the @s target is read, and text after the item id (such as a count) is ignored,
        // whereas the game's give takes any player selector and a count.
        if (!args.startsWith("@s ")) throw new CommandSyntaxException("Only @s is served here");
        String rest = args.substring(3).trim();
        int end = 0;
        while (end < rest.length() && rest.charAt(end) != '[' && rest.charAt(end) != ' ') end++;
        ResourceLocation id = ResourceLocation.tryParse(rest.substring(0, end));
        Item item = id == null ? Items.AIR : BuiltInRegistries.ITEM.get(id);
        if (item == Items.AIR) throw new CommandSyntaxException("Unknown item '" + rest.substring(0, end) + "'");
        ItemStack stack = new ItemStack(item);
        if (end < rest.length() && rest.charAt(end) == '[') {
            String prefix = "[minecraft:custom_data=";
            // Only the custom_data component is accepted, where the game's give takes any item
            // component.
            if (!rest.startsWith(prefix, end)) throw new CommandSyntaxException("Only minecraft:custom_data is served here");
            Snbt snbt = new Snbt(rest, end + prefix.length());
            CompoundTag tag = snbt.compound();
            if (snbt.pos >= rest.length() || rest.charAt(snbt.pos) != ']') throw new CommandSyntaxException("Expected ]");
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
        int n = stack.getCount();
        Component name = stack.getHoverName();
        player.getInventory().add(stack);
        source.sendSuccess(() -> Component.literal("Gave " + n + " [" + name.getString() + "] to "
                + player.getName().getString()), true);
        return n;
    }

    // kill @e[x=,y=,z=,dx=,dy=,dz=,type=!player]: entities touching the volume, as the game's selector takes it
    private static int kill(CommandSourceStack source, String args) throws CommandSyntaxException {
        if (!args.startsWith("@e[") || !args.endsWith("]")) throw new CommandSyntaxException("Only @e[...] is served here");
        Map<String, String> opts = new HashMap<>();
        // Options other than x, y, z, dx, dy, dz and type are accepted and ignored, and a type
        // other than !player filters nothing, where the game applies or rejects each option.
        for (String part : args.substring(3, args.length() - 1).split(",")) {
            String[] kv = part.split("=", 2);
            if (kv.length != 2) throw new CommandSyntaxException("Unknown option '" + part + "'");
            opts.put(kv[0].trim(), kv[1].trim());
        }
        double x = num(opts, "x"), y = num(opts, "y"), z = num(opts, "z");
        AABB box = new AABB(x, y, z, x + num(opts, "dx") + 1, y + num(opts, "dy") + 1, z + num(opts, "dz") + 1);
        boolean noPlayers = "!player".equals(opts.get("type")) || "!minecraft:player".equals(opts.get("type"));
        List<Entity> found = source.getLevel().getEntities((Entity) null, box, e -> !(noPlayers && e instanceof Player));
        if (found.isEmpty()) throw new CommandSyntaxException("No entity was found");
        for (Entity e : found) e.kill();
        source.sendSuccess(() -> Component.literal(found.size() == 1 ? "Killed " + found.get(0).getName().getString()
                : "Killed " + found.size() + " entities"), true);
        return found.size();
    }

    private static double num(Map<String, String> opts, String key) throws CommandSyntaxException {
        try {
            return Double.parseDouble(opts.getOrDefault(key, "0"));
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid number for " + key);
        }
    }

    /** The SNBT the mod writes: {key:"string",key:1.5f,key:1b}. */
    private static final class Snbt {
        final String s;
        int pos;

        Snbt(String s, int pos) {
            this.s = s;
            this.pos = pos;
        }

        CompoundTag compound() throws CommandSyntaxException {
            expect('{');
            CompoundTag tag = new CompoundTag();
            while (peek() != '}') {
                int start = pos;
                while (pos < s.length() && s.charAt(pos) != ':') pos++;
                String key = s.substring(start, pos).trim();
                expect(':');
                value(tag, key);
                if (peek() == ',') pos++;
                else if (peek() != '}') throw new CommandSyntaxException("Expected , or } at " + pos);
            }
            pos++;
            return tag;
        }

        void value(CompoundTag tag, String key) throws CommandSyntaxException {
            if (peek() == '"') {
                int end = s.indexOf('"', pos + 1);
                if (end < 0) throw new CommandSyntaxException("Unclosed string at " + pos);
                tag.putString(key, s.substring(pos + 1, end));
                pos = end + 1;
                return;
            }
            // A number without a suffix parses only as an int, so 1.5 is rejected where the game
            // reads a double; lists, nested compounds, other suffixes, true/false and escaped
            // quotes are not read here.
            int start = pos;
            while (pos < s.length() && ",}".indexOf(s.charAt(pos)) < 0) pos++;
            String v = s.substring(start, pos).trim();
            try {
                switch (Character.toLowerCase(v.charAt(v.length() - 1))) {
                    case 'f' -> tag.putFloat(key, Float.parseFloat(v.substring(0, v.length() - 1)));
                    case 'b' -> tag.putByte(key, Byte.parseByte(v.substring(0, v.length() - 1)));
                    default -> tag.putInt(key, Integer.parseInt(v));
                }
            } catch (NumberFormatException e) {
                throw new CommandSyntaxException("Invalid value for " + key + ": " + v);
            }
        }

        char peek() throws CommandSyntaxException {
            while (pos < s.length() && s.charAt(pos) == ' ') pos++;
            if (pos >= s.length()) throw new CommandSyntaxException("Unexpected end of data");
            return s.charAt(pos);
        }

        void expect(char c) throws CommandSyntaxException {
            if (peek() != c) throw new CommandSyntaxException("Expected " + c + " at " + pos);
            pos++;
        }
    }

    /**
     * Only INTEGRATED exists here; the game also has ALL and DEDICATED.
     */
    public enum CommandSelection {
        INTEGRATED
    }
}
