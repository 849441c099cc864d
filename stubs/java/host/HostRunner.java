// The stand-in host (no such class in Minecraft or Fabric): loads the mod as Fabric Loader does, makes the integrated
// server with one flat world and one player, joins it, then plays the user's actions (one a line) and prints what the
// game shows. Tests use it in-process: boot(gameDir), then act(line) answers what that action printed.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import dev.architectury.event.events.client.ClientCommandRegistrationEvent;
import dev.architectury.event.events.client.ClientCommandRegistrationEvent.ClientCommandSourceStack;
import dev.architectury.event.events.client.ClientGuiEvent;
import dev.architectury.event.events.client.ClientPlayerEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.platform.Mod;
import dev.architectury.platform.Platform;
import dev.architectury.registry.client.keymappings.KeyMappingRegistry;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.SharedWorld;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class HostRunner {
    static Minecraft mc;
    static MinecraftServer server;
    static ServerLevel level;
    static ServerPlayer serverPlayer;
    static LocalPlayer player;
    static Commands commands;
    static final CommandDispatcher<ClientCommandSourceStack> clientCommands = new CommandDispatcher<>();
    static Path gameDir;
    /** The single player owns the integrated server with cheats on: the game gives the owner the highest level. */
    static final int OWNER_PERMISSION_LEVEL = 4;

    private HostRunner() {
    }

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args.length >= 2 && args[0].equals("--gameDir") ? args[1] : ".");
        boot(dir);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            System.out.print(act(line));
            System.out.flush();
            if (line.trim().equals("quit")) break;
        }
    }

    /** Loads the mod, makes the server, the world and the player, and joins it. */
    public static void boot(Path dir) throws Exception {
        gameDir = dir.toAbsolutePath().normalize();
        Files.createDirectories(gameDir);
        Bootstrap.bootStrap();
        mc = new Minecraft(gameDir.toFile());
        JsonObject entrypoints;
        try (Reader r = new InputStreamReader(HostRunner.class.getClassLoader().getResourceAsStream("fabric.mod.json"),
                StandardCharsets.UTF_8)) {
            entrypoints = JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("entrypoints");
        }
        for (Object main : entrypoints(entrypoints, "main")) ((ModInitializer) main).onInitialize();
        for (Object client : entrypoints(entrypoints, "client")) ((ClientModInitializer) client).onInitializeClient();

        SharedWorld world = new SharedWorld(pos -> (pos.getY() <= 63 ? Blocks.STONE : Blocks.AIR).defaultBlockState());
        server = new MinecraftServer(world);
        level = server.overworld();
        commands = new Commands(Commands.CommandSelection.INTEGRATED, new CommandBuildContext());
        serverPlayer = new ServerPlayer(server, level, "Player");
        serverPlayer.setPos(0, 64, 0);
        // Only instabuild is set, whereas the game's creative mode also lets the player fly and
        // makes them invulnerable.
        serverPlayer.getAbilities().instabuild = true;
        server.getPlayerList().placeNewPlayer(serverPlayer);

        ClientLevel clientLevel = new ClientLevel(world);
        ClientPacketListener connection = new ClientPacketListener(RegistryAccess.BUILT_IN,
                line -> commands.performPrefixedCommand(new CommandSourceStack(serverPlayer, OWNER_PERMISSION_LEVEL), line),
                packet -> {
                    if (packet instanceof ServerboundUseItemOnPacket p) {
                        Interact.useItemOn(serverPlayer, p.getHand(), p.getHitResult());
                    }
                });
        player = new LocalPlayer(clientLevel, connection, serverPlayer);
        clientLevel.addPlayer(player);
        mc.level = clientLevel;
        mc.player = player;
        mc.setConnection(connection);
        mc.setSingleplayerServer(server);
        ClientCommandRegistrationEvent.EVENT.invoker().register(clientCommands, new CommandBuildContext());
        PlayerEvent.PLAYER_JOIN.invoker().join(serverPlayer);
        Interact.updateHitResult();
    }

    private static List<Object> entrypoints(JsonObject entrypoints, String kind) throws Exception {
        List<Object> result = new ArrayList<>();
        if (entrypoints == null || !entrypoints.has(kind)) return result;
        for (JsonElement e : entrypoints.getAsJsonArray(kind)) {
            // Each entry is a plain string or an object whose "value" is read and whose "adapter"
            // is ignored, and the name must be a class with a no-argument constructor; Fabric
            // Loader's default adapter also accepts "Class::field" and "Class::method" references.
            String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
            result.add(Class.forName(name).getDeclaredConstructor().newInstance());
        }
        return result;
    }

    /** Plays one action and answers what it printed. */
    public static String act(String line) {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            run(line.trim().split("\\s+"), line.trim());
        } catch (Throwable t) {
            System.out.println("[error] " + t);
            t.printStackTrace();
        } finally {
            System.out.flush();
            System.setOut(out);
        }
        return captured.toString(StandardCharsets.UTF_8);
    }

    private static void run(String[] a, String line) throws Exception {
        Interact.updateHitResult();
        switch (a[0]) {
            case "", "#" -> { }
            case "hold", "offhand" -> {
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(a[1]));
                if (!BuiltInRegistries.ITEM.containsKey(ResourceLocation.tryParse(a[1]))) {
                    System.out.println("Unknown item: " + a[1]);
                    return;
                }
                int count = a.length > 2 ? Integer.parseInt(a[2]) : 1;
                player.setItemInHand(a[0].equals("hold") ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND,
                        new ItemStack(item, count));
            }
            case "aim" -> Interact.aim(blockPos(a, 1), a.length > 4 ? a[4] : "up");
            case "use" -> Interact.use(0);
            case "hold-use" -> Interact.use(Integer.parseInt(a[1]));
            case "attack" -> Interact.attack();
            case "break" -> Interact.breakBlock();
            case "pick" -> Interact.pickBlock();
            case "key" -> {
                String name = "key.mcteunofficial." + a[1];
                KeyMapping key = KeyMappingRegistry.getMappings().stream()
                        .filter(k -> k.getName().equals(name)).findFirst().orElse(null);
                if (key == null) {
                    System.out.println("Unknown key: " + name);
                    return;
                }
                key.click();
                mc.tick();
            }
            case "cmd" -> command(line.substring(3).trim());
            case "set" -> {
                BlockState state = parseState(a[4]);
                if (state != null) level.setBlock(blockPos(a, 1), state, 3);
            }
            case "region" -> region(blockPos(a, 1), blockPos(a, 4));
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "screen" -> Screens.print();
            case "press" -> Screens.press(Integer.parseInt(a[1]));
            case "type" -> Screens.type(Integer.parseInt(a[1]), line.split("\\s+", 3).length > 2 ? line.split("\\s+", 3)[2] : "");
            case "click" -> Screens.click(Double.parseDouble(a[1]), Double.parseDouble(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 0);
            case "esc" -> {
                if (mc.screen != null) mc.screen.keyPressed(256, 0, 0);
            }
            case "render" -> Frame.render();
            case "hud" -> {
                GuiGraphics graphics = new GuiGraphics();
                ClientGuiEvent.RENDER_HUD.invoker().renderHud(graphics, DeltaTracker.ZERO);
                graphics.drawnStrings().forEach(System.out::println);
            }
            case "dialog" -> dialog(line.substring(6).trim());
            case "config" -> {
                Mod.ConfigurationScreenProvider provider = Platform.getMod("mcteunofficial").getConfigurationScreen();
                if (provider == null) System.out.println("No configuration screen");
                else mc.setScreen(provider.provide(mc.screen));
            }
            case "tooltip" -> {
                ItemStack stack = player.getMainHandItem();
                List<Component> lines = new ArrayList<>();
                lines.add(stack.getHoverName());
                stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
                lines.forEach(c -> System.out.println(c.getString()));
            }
            case "gamemode" -> {
                boolean creative = a[1].equals("creative");
                // Only instabuild flips here, unlike the game's /gamemode, which changes the game
                // type and, with it, flying, invulnerability and the abilities sent to the client.
                serverPlayer.getAbilities().instabuild = creative;
                System.out.println("Set own game mode to " + (creative ? "Creative" : "Survival") + " Mode");
            }
            case "sneak" -> player.setShiftKeyDown(a[1].equals("on"));
            case "save" -> save();
            case "quit" -> {
                ClientPlayerEvent.CLIENT_PLAYER_QUIT.invoker().quit(player);
                mc.setScreen(null);
                save();
                // Only SERVER_STOPPED fires here and the server itself is not halted, while a real
                // shutdown fires Architectury's SERVER_STOPPING first and stops the server.
                LifecycleEvent.SERVER_STOPPED.invoker().stateChanged(server);
            }
            default -> System.out.println("Unknown action: " + a[0]);
        }
    }

    /** Client commands first (/bcl), then the server's. */
    static void command(String line) {
        String cmd = line.startsWith("/") ? line.substring(1) : line;
        if (!clientCommands.hasCommand(cmd.split(" ")[0])) {
            player.connection.sendCommand(cmd);
            return;
        }
        try {
            clientCommands.execute(cmd, new ClientCommandSourceStack() {
            });
        } catch (CommandSyntaxException e) {
            player.displayClientMessage(Component.literal(e.getMessage()), false);
        }
    }

    /** n ticks of the server and the client, at the game's pace (20 a second), so that work on other threads goes on. */
    static void tick(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            // In the game the integrated server ticks on its own thread alongside the client; here
            // both tick in turn on the calling thread after each 50 ms sleep.
            Thread.sleep(50);
            server.tick();
            mc.tick();
        }
    }

    static void save() {
        LifecycleEvent.SERVER_LEVEL_SAVE.invoker().act(level);
        level.save();
    }

    static void dialog(String path) throws Exception {
        String file = System.getenv("MCTE_DIALOG");
        if (file == null) {
            System.out.println("MCTE_DIALOG is not set");
            return;
        }
        Files.writeString(Path.of(file), gameDir.resolve(path).normalize() + "\n");
    }

    static void region(BlockPos a, BlockPos b) {
        int count = 0;
        for (int y = Math.min(a.getY(), b.getY()); y <= Math.max(a.getY(), b.getY()); y++) {
            for (int z = Math.min(a.getZ(), b.getZ()); z <= Math.max(a.getZ(), b.getZ()); z++) {
                for (int x = Math.min(a.getX(), b.getX()); x <= Math.max(a.getX(), b.getX()); x++) {
                    BlockState state = level.getBlockState(new BlockPos(x, y, z));
                    if (state.isAir()) continue;
                    System.out.println(x + " " + y + " " + z + " " + state);
                    count++;
                }
            }
        }
        System.out.println(count + " blocks");
    }

    /** minecraft:dirt or mcteunofficial:port_in[power=3]; an unknown block answers null. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static BlockState parseState(String text) {
        int bracket = text.indexOf('[');
        ResourceLocation id = ResourceLocation.tryParse(bracket < 0 ? text : text.substring(0, bracket));
        if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) {
            System.out.println("Unknown block: " + text);
            return null;
        }
        BlockState state = BuiltInRegistries.BLOCK.get(id).defaultBlockState();
        if (bracket < 0) return state;
        for (String kv : text.substring(bracket + 1, text.length() - 1).split(",")) {
            String[] p = kv.split("=", 2);
            for (Property property : state.getProperties()) {
                if (property.getName().equals(p[0])) {
                    Comparable value = (Comparable) property.getValue(p[1]).orElse(null);
                    if (value != null) state = state.setValue(property, value);
                }
            }
        }
        return state;
    }

    static BlockPos blockPos(String[] a, int from) {
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }
}
