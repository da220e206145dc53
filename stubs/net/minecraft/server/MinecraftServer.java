// Stand-in for Minecraft's MinecraftServer: the levels on a world folder, players, commands, the shared
// weather, world clocks and the server tick.
package net.minecraft.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import standin.Loader;

public class MinecraftServer {
    /** Weather countdown steps between two flips of the rain. */
    public static final int WEATHER_PERIOD = 1000;

    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Map<Identifier, WorldClock> clocks = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final DimensionDataStorage dataStorage;
    private int tickCount;
    public boolean raining;
    public boolean thundering;
    /**
     * Starts from a fixed period, where Minecraft draws each weather duration at random.
     */
    public int weatherCountdown = WEATHER_PERIOD;
    /** Sounds and payloads, for the console's events action. */
    public final List<String> events = new ArrayList<>();
    /** Where command output goes. */
    public Consumer<String> messages = text -> {};

    public static final class WorldClock {
        public long time;
        public boolean paused;
    }

    /**
     * Loads each level's blocks from a JSON object keyed "x y z" under levels/, not from
     * Minecraft's region files.
     */
    public MinecraftServer(Path worldDir) throws IOException {
        this.worldDir = worldDir;
        this.dataStorage = new DimensionDataStorage(worldDir.resolve("data"));
        List<ResourceKey<Level>> keys = new ArrayList<>(List.of(Level.OVERWORLD, Level.NETHER));
        for (String id : Loader.dataFiles("dimension")) keys.add(ResourceKey.create(Registries.DIMENSION, Identifier.parse(id)));
        for (ResourceKey<Level> key : keys) {
            ServerLevel level = new ServerLevel(this, key);
            Path saved = levelFile(key);
            if (Files.exists(saved)) {
                JsonParser.parseString(Files.readString(saved)).getAsJsonObject().entrySet().forEach(e -> {
                    String[] xyz = e.getKey().split(" ");
                    level.setBlock(new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2])), BlockState.parse(e.getValue().getAsString()), 3);
                });
            }
            levels.put(key, level);
        }
        clocks.put(Identifier.parse("overworld"), new WorldClock());
        for (String id : Loader.dataFiles("world_clock")) clocks.put(Identifier.parse(id), new WorldClock());
        commands.getDispatcher().register(Commands.literal("time").then(Commands.literal("of").then(Commands.argument("clock", Identifier::parse)
                .then(Commands.literal("set").then(Commands.argument("ticks", MinecraftServer::parseTicks).executes(ctx -> {
                    WorldClock clock = clock(ctx);
                    clock.time = ctx.getArgument("ticks", Long.class);
                    ctx.getSource().sendSuccess(() -> Component.literal("Set the time of " + ctx.getArgument("clock", Identifier.class) + " to " + clock.time), true);
                    return 1;
                })))
                .then(Commands.literal("pause").executes(ctx -> {
                    clock(ctx).paused = true;
                    ctx.getSource().sendSuccess(() -> Component.literal("Paused " + ctx.getArgument("clock", Identifier.class)), true);
                    return 1;
                })))));
        // Passes null for the registry access and environment, which Fabric's callback receives
        // filled in by Minecraft.
        CommandRegistrationCallback.EVENT.invoker().register(commands.getDispatcher(), null, null);
        for (ServerLevel level : levels.values()) ServerLevelEvents.LOAD.invoker().onLevelLoad(this, level);
    }

    private static Long parseTicks(String word) throws CommandSyntaxException {
        try {
            return Long.parseLong(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid number: " + word);
        }
    }

    private WorldClock clock(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        WorldClock clock = clocks.get(ctx.getArgument("clock", Identifier.class));
        if (clock == null) throw new CommandSyntaxException("Unknown clock: " + ctx.getArgument("clock", Identifier.class));
        return clock;
    }

    private Path levelFile(ResourceKey<Level> key) {
        return worldDir.resolve("levels").resolve(key.identifier().namespace()).resolve(key.identifier().path() + ".json");
    }

    public int getTickCount() { return tickCount; }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public WorldClock getClock(Identifier id) { return clocks.get(id); }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld(), null, false);
    }

    /** One server tick: every level, the clocks, then the end-of-tick event. */
    public void tickServer() {
        // Ticks only levels and clocks, where Minecraft's tickServer also handles players,
        // connections and autosaves.
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick();
        for (WorldClock clock : clocks.values()) if (!clock.paused) clock.time++;
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Fires the stopping event, then writes dirty saved data and each level's changed blocks. */
    public void stopServer() throws IOException {
        // Writes only dirty saved data and changed blocks as JSON, where Minecraft also saves
        // players and chunk regions and closes its levels.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        dataStorage.saveAll();
        for (ServerLevel level : levels.values()) {
            Map<String, String> blocks = level.changedBlocks();
            if (blocks.isEmpty()) continue;
            Path file = levelFile(level.dimension());
            Files.createDirectories(file.getParent());
            Files.writeString(file, new Gson().toJson(blocks));
        }
    }
}
