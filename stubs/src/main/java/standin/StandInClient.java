// The stand-in client, in place of the game and its loaders: loads the mod as Fabric or NeoForge
// would, then takes one typed action a line from standard input and prints what came of it.
// Usage: stubs/start fabric|neoforge [game dir]
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.tensuraskilldisabled.config.SkillBlacklistConfig;

import dev.architectury.platform.Platform;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Runs no game loop: nothing ticks, renders or takes input until a typed line asks for it, where
 * the game ticks twenty times a second and draws every frame.
 */
public final class StandInClient {
    /** An offline player's UUID, the same at every start, as the game derives it from the name. */
    public static final UUID PLAYER_ID = UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8));

    private final boolean neoForge;
    private final Minecraft minecraft;
    private final Player player = new Player(PLAYER_ID);
    private CommandDispatcher<FabricClientCommandSource> fabricCommands;
    private CommandDispatcher<CommandSourceStack> neoForgeCommands;
    private MinecraftServer server;
    private ServerPlayer serverPlayer;
    private int mouseX = -1;
    private int mouseY = -1;

    public StandInClient(String loader, Path gameDirectory) throws Exception {
        if (!loader.equals("fabric") && !loader.equals("neoforge")) {
            throw new IllegalArgumentException("loader must be fabric or neoforge, not " + loader);
        }
        neoForge = loader.equals("neoforge");
        Files.createDirectories(gameDirectory);
        Path modRoot = modRoot();
        minecraft = new Minecraft(gameDirectory.toFile(), ResourceManager.forGame(modRoot, gameDirectory));
        Platform.markLoaded(loader);
        if (neoForge) {
            loadNeoForge(modRoot);
        } else {
            loadFabric(modRoot);
        }
        System.out.println("[host] " + loader + " client started, game directory " + gameDirectory);
    }

    public static void main(String[] args) throws Exception {
        StandInClient client = new StandInClient(args.length > 0 ? args[0] : "fabric", Path.of(args.length > 1 ? args[1] : "run"));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            client.run(line);
        }
    }

    /** The folder (or jar) holding the mod's fabric.mod.json, its classes and its assets. */
    private static Path modRoot() throws Exception {
        URL url = StandInClient.class.getClassLoader().getResource("fabric.mod.json");
        if (url.getProtocol().equals("jar")) {
            return FileSystems.newFileSystem(url.toURI(), Map.of()).getPath("/");
        }
        return Path.of(url.toURI()).getParent();
    }

    /** Fabric: the client entrypoints from fabric.mod.json, then the client command tree. */
    private void loadFabric(Path modRoot) throws Exception {
        // Runs only the client entrypoints; Fabric Loader also runs the main entrypoints, before
        // these.
        try (Reader reader = Files.newBufferedReader(modRoot.resolve("fabric.mod.json"))) {
            for (JsonElement entrypoint : JsonParser.parseReader(reader).getAsJsonObject()
                    .getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                ((ClientModInitializer) Class.forName(entrypoint.getAsString()).getConstructor().newInstance())
                        .onInitializeClient();
            }
        }
        fabricCommands = new CommandDispatcher<>();
        // The command tree is built once at start; Fabric API builds it again each time the player
        // joins a world.
        ClientCommandRegistrationCallback.EVENT.invoker().register(fabricCommands, new CommandBuildContext());
    }

    /** NeoForge: the @Mod class for the mods.toml's id, built with its mod bus, then the registration events. */
    private void loadNeoForge(Path modRoot) throws Exception {
        Matcher modId = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"")
                .matcher(Files.readString(modRoot.resolve("META-INF/neoforge.mods.toml")));
        if (!modId.find()) {
            throw new IllegalStateException("neoforge.mods.toml names no mod");
        }
        Class<?> modClass = findModClass(modRoot, modId.group(1));
        IEventBus modBus = BusBuilder.builder().build();
        FMLEnvironment.dist = Dist.CLIENT;
        modClass.getConstructor(IEventBus.class).newInstance(modBus);
        // Of the mod-bus events only payload registration is posted; NeoForge also posts registry
        // and setup events such as FMLClientSetupEvent.
        modBus.post(new RegisterPayloadHandlersEvent());
        neoForgeCommands = new CommandDispatcher<>();
        // Posted once at start; NeoForge posts it when the player logs in to a world.
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(neoForgeCommands));
    }

    private static Class<?> findModClass(Path modRoot, String modId) throws Exception {
        List<String> names;
        try (Stream<Path> files = Files.walk(modRoot)) {
            names = files.map(file -> modRoot.relativize(file).toString())
                    .filter(name -> name.endsWith(".class") && !name.contains("$") && !name.startsWith("META-INF"))
                    .map(name -> name.substring(0, name.length() - 6).replace('/', '.').replace('\\', '.'))
                    .toList();
        }
        for (String name : names) {
            // Loads each top-level class file to read its annotation; NeoForge finds @Mod classes
            // by scanning class files without loading them.
            Class<?> type = Class.forName(name, false, StandInClient.class.getClassLoader());
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                return type;
            }
        }
        throw new IllegalStateException("No @Mod class for " + modId);
    }

    /** Runs one typed line and prints what came of it. */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        Screen before = minecraft.screen;
        try {
            if (line.startsWith("/")) {
                command(line.substring(1));
            } else if (!words[0].isEmpty() && !words[0].startsWith("#")) {
                action(words, line.trim());
            }
        } catch (RuntimeException exception) {
            System.out.println("[host] failed: " + exception);
        }
        if (minecraft.screen != before) {
            System.out.println("[host] screen: " + (minecraft.screen == null ? "none" : minecraft.screen.getClass().getSimpleName()));
        }
    }

    private void action(String[] words, String line) {
        switch (words[0]) {
            case "skill" -> {
                String name = String.join(" ", Arrays.copyOfRange(words, 2, words.length));
                SkillAPI.getSkillRegistry().register(id(words[1]),
                        new TensuraSkill(name.isEmpty() ? null : Component.literal(name).withStyle(ChatFormatting.AQUA)));
                System.out.println("[host] registered skill " + words[1]);
            }
            case "learn" -> {
                ManasSkill skill = SkillAPI.getSkillRegistry().get(id(words[1]));
                if (skill == null) {
                    System.out.println("[host] no skill " + words[1]);
                    return;
                }
                SkillAPI.getSkillsFrom(player).learnSkill(new ManasSkillInstance(skill, words.length > 2 ? Integer.parseInt(words[2]) : 0));
                System.out.println("[host] learned " + words[1]);
            }
            case "forget" -> System.out.println(SkillAPI.getSkillsFrom(player).forgetSkill(id(words[1]))
                    ? "[host] forgot " + words[1] : "[host] not learned: " + words[1]);
            case "give" -> {
                Item item = BuiltInRegistries.ITEM.get(id(words[1]));
                if (item == null) {
                    item = BuiltInRegistries.ITEM.register(id(words[1]), new Item());
                }
                System.out.println(player.getInventory().add(new ItemStack(item)) ? "[host] gave " + words[1] : "[host] inventory full");
            }
            case "take" -> {
                Item item = BuiltInRegistries.ITEM.get(id(words[1]));
                System.out.println(item != null && player.getInventory().remove(item) ? "[host] took " + words[1] : "[host] not in the inventory: " + words[1]);
            }
            case "mod" -> {
                Platform.markLoaded(words[1]);
                System.out.println("[host] mod loaded: " + words[1]);
            }
            case "blacklist" -> {
                SkillBlacklistConfig.getInstance().setDisabledSkills(Set.of(Arrays.copyOfRange(words, 1, words.length)));
                System.out.println("[host] server blacklist: " + SkillBlacklistConfig.getInstance().getDisabledSkills());
            }
            case "lang" -> {
                minecraft.setLanguage(words[1]);
                System.out.println("[host] language " + words[1]);
            }
            case "size" -> {
                minecraft.resize(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
                System.out.println("[host] window " + words[1] + "x" + words[2]);
            }
            case "join" -> join();
            case "leave" -> leave();
            case "tick" -> {
                int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < count; i++) {
                    tick();
                }
            }
            case "screen" -> printFrame();
            case "click", "drag", "release", "scroll", "type", "key" -> input(words, line);
            default -> System.out.println("[host] unknown action: " + words[0]);
        }
    }

    private static ResourceLocation id(String value) {
        ResourceLocation id = ResourceLocation.tryParse(value);
        if (id == null) {
            throw new IllegalArgumentException("not an id: " + value);
        }
        return id;
    }

    /** A chat command: the chat screen replaces any open screen, runs the command and closes. */
    private void command(String command) {
        minecraft.setScreen(null);
        if (neoForge) {
            execute(neoForgeCommands, command, new CommandSourceStack(StandInClient::feedback, StandInClient::error));
        } else {
            execute(fabricCommands, command, new FabricClientCommandSource() {
                @Override
                public void sendFeedback(Component message) {
                    feedback(message);
                }

                @Override
                public void sendError(Component message) {
                    error(message);
                }
            });
        }
        minecraft.setScreen(null);
    }

    private static <S> void execute(CommandDispatcher<S> dispatcher, String command, S source) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException exception) {
            System.out.println("[chat] error: " + exception.getMessage());
        }
    }

    private static void feedback(Component message) {
        System.out.println("[chat] " + message.getString());
    }

    private static void error(Component message) {
        System.out.println("[chat] error: " + message.getString());
    }

    private void join() {
        if (minecraft.player != null) {
            System.out.println("[host] already in a world");
            return;
        }
        // Only the NeoForge run gets a server, and there is no world; on either loader the game
        // starts an integrated server for a single-player world.
        if (neoForge) {
            server = new MinecraftServer();
            NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
            serverPlayer = new ServerPlayer(server, PLAYER_ID, new ServerGamePacketListenerImpl(PayloadRegistrar.channels()));
            server.getPlayerList().getPlayers().add(serverPlayer);
        }
        minecraft.player = player;
        if (neoForge) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(serverPlayer));
        }
        System.out.println("[host] joined the world as " + PLAYER_ID);
    }

    private void leave() {
        if (minecraft.player == null) {
            System.out.println("[host] not in a world");
            return;
        }
        minecraft.setScreen(null);
        if (neoForge) {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            server.getPlayerList().getPlayers().remove(serverPlayer);
            NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
            server = null;
        }
        minecraft.player = null;
        System.out.println("[host] left the world");
    }

    /** One tick: the integrated server's first where one runs, then the client's. */
    private void tick() {
        if (server != null) {
            // Server and client tick in turn on this thread; in the game the integrated server
            // ticks on its own thread, so no order between the two holds.
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        }
        if (neoForge) {
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        } else {
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(minecraft);
        }
    }

    private void input(String[] words, String line) {
        Screen screen = minecraft.screen;
        if (screen == null) {
            System.out.println("[host] no screen open");
            return;
        }
        if (words[0].equals("type")) {
            line.substring(4).strip().chars().forEach(character -> screen.charTyped((char) character, 0));
            return;
        }
        if (words[0].equals("key")) {
            // Scan code and modifiers are always 0, where GLFW gives the real ones.
            System.out.println("[host] key " + (screen.keyPressed(Integer.parseInt(words[1]), 0, 0) ? "handled" : "not handled"));
            return;
        }
        mouseX = Integer.parseInt(words[1]);
        mouseY = Integer.parseInt(words[2]);
        boolean handled = switch (words[0]) {
            case "click" -> screen.mouseClicked(mouseX, mouseY, words.length > 3 ? Integer.parseInt(words[3]) : 0);
            // Drag and release always use button 0, and scroll has no horizontal amount; the game
            // passes the button held and both scroll axes.
            case "drag" -> screen.mouseDragged(mouseX, mouseY, 0, Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            case "release" -> screen.mouseReleased(mouseX, mouseY, 0);
            default -> screen.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(words[3]));
        };
        System.out.println("[host] " + words[0] + (handled ? " handled" : " not handled"));
    }

    private void printFrame() {
        Screen screen = minecraft.screen;
        if (screen == null) {
            System.out.println("[host] no screen open");
            return;
        }
        GuiGraphics graphics = new GuiGraphics();
        // Renders once with partial tick 0 at the last mouse position, which is -1,-1 before any
        // mouse action; the game renders every frame at the cursor.
        screen.render(graphics, mouseX, mouseY, 0.0F);
        System.out.println("[frame] " + screen.getClass().getSimpleName() + " " + screen.width + "x" + screen.height
                + ", mouse at " + mouseX + "," + mouseY);
        graphics.drawn().forEach(drawn -> System.out.println("  " + drawn));
    }
}
