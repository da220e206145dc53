// The stand-in game: one server on a world folder, the one client, the tick loop and the player actions
// in Fabric's order.
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class Game {
    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;

    public final MinecraftServer server;
    public final Minecraft client = Minecraft.getInstance();
    private final Map<String, ServerPlayer> players = new LinkedHashMap<>();

    /** Starts the mods (once per JVM) and a server on the world folder, loading what it holds. */
    public Game(Path worldDir) throws Exception {
        Loader.initializeMods();
        server = new MinecraftServer(worldDir);
        client.setPlayer(null);
        client.particles.clear();
    }

    /** A player joins at 0.5 64 0.5 in the overworld; the first one is the client's player. */
    public ServerPlayer join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server.overworld(), new GameProfile(id, name));
        player.moveTo(server.overworld(), 0.5, 64, 0.5, 0, 0);
        server.overworld().addFreshEntity(player);
        server.getPlayerList().add(player);
        if (players.isEmpty()) client.setPlayer(player);
        players.put(name, player);
        return player;
    }

    public ServerPlayer player(String name) {
        ServerPlayer player = players.get(name);
        if (player == null) throw new IllegalArgumentException("No player " + name);
        return player;
    }

    public ServerLevel level(String dimension) {
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(dimension)));
        if (level == null) throw new IllegalArgumentException("No level " + dimension);
        return level;
    }

    public Entity entity(int id) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(id);
            if (entity != null) return entity;
        }
        throw new IllegalArgumentException("No entity " + id);
    }

    /** Game ticks: the server's, then the client's. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            client.tick();
        }
    }

    public void teleport(String name, String dimension, double x, double y, double z) {
        ServerPlayer player = player(name);
        player.teleportTo(level(dimension), x, y, z, Set.of(), player.getYRot(), player.getXRot(), false);
    }

    /** Use in the air: the held item's use. */
    public InteractionResult use(String name) {
        ServerPlayer player = player(name);
        ItemStack stack = player.getItemInHand(HAND);
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().use(player.level(), player, HAND);
    }

    /** Use on the top face of a block: the client's callback first for the client's player, then the server's, the item's useOn and its use. */
    public InteractionResult useOn(String name, BlockPos pos) {
        ServerPlayer player = player(name);
        // Always the top face; a Minecraft click carries the face looked at and the exact hit
        // point.
        BlockHitResult hit = new BlockHitResult(pos, Direction.UP);
        if (client.isClientPlayer(player)) {
            client.syncLevel();
            if (UseBlockCallback.EVENT.invoker().interact(client.player, client.level, HAND, hit) == InteractionResult.FAIL) return InteractionResult.FAIL;
        }
        InteractionResult result = UseBlockCallback.EVENT.invoker().interact(player, player.level(), HAND, hit);
        ItemStack stack = player.getItemInHand(HAND);
        // The clicked block's own use is skipped; Minecraft asks the block before the item, so
        // blocks here never react to a click.
        if (result == InteractionResult.PASS && !stack.isEmpty()) result = stack.getItem().useOn(new UseOnContext(player, HAND, hit));
        if (result == InteractionResult.PASS && !stack.isEmpty()) result = stack.getItem().use(player.level(), player, HAND);
        return result;
    }

    /** Use on an entity: the callbacks on the client, then the server, then the item's interactLivingEntity. */
    public InteractionResult interact(String name, int entityId) {
        ServerPlayer player = player(name);
        Entity target = entity(entityId);
        if (client.isClientPlayer(player)) {
            client.syncLevel();
            if (UseEntityCallback.EVENT.invoker().interact(client.player, client.level, HAND, target, null) == InteractionResult.FAIL) return InteractionResult.FAIL;
        }
        InteractionResult result = UseEntityCallback.EVENT.invoker().interact(player, player.level(), HAND, target, null);
        ItemStack stack = player.getItemInHand(HAND);
        // The entity's own interact is skipped; Minecraft asks it before the item, which is how a
        // villager opens its trades.
        if (result == InteractionResult.PASS && !stack.isEmpty() && target instanceof LivingEntity living) {
            result = stack.getItem().interactLivingEntity(stack, player, living, HAND);
        }
        return result;
    }

    /** Attack a player (by name) or an entity (by id): the callbacks on the client, then the server. */
    public InteractionResult attack(String name, String targetName) {
        ServerPlayer player = player(name);
        Entity target = players.containsKey(targetName) ? players.get(targetName) : entity(Integer.parseInt(targetName));
        if (client.isClientPlayer(player)) {
            client.syncLevel();
            InteractionResult local = AttackEntityCallback.EVENT.invoker().interact(client.player, client.level, HAND, target, null);
            if (local == InteractionResult.FAIL) return local;
        }
        return AttackEntityCallback.EVENT.invoker().interact(player, player.level(), HAND, target, null);
    }

    /** Break a block: refused when it is unbreakable, else it turns to air and the after-break event fires. */
    public String breakBlock(String name, BlockPos pos) {
        ServerPlayer player = player(name);
        BlockState state = player.level().getBlockState(pos);
        if (state.isAir()) return "nothing to break";
        if (state.getBlock().properties().isUnbreakable()) return "refused: " + state + " is unbreakable";
        // Only the after-break event fires, with no block entity; Fabric's cancellable
        // before-break event and the block's drops are left out.
        player.level().setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(player.level(), player, pos, state, null);
        return "broke " + state;
    }

    /** Runs a command as the player, or as the server when player is null; gives the result or the error text. */
    public String command(ServerPlayer player, String text) {
        String command = text.startsWith("/") ? text.substring(1) : text;
        CommandSourceStack source = player == null ? server.createCommandSourceStack() : new CommandSourceStack(server, player.level(), player, false);
        CommandDispatcher<CommandSourceStack> dispatcher = server.getCommands().getDispatcher();
        try {
            return "result " + dispatcher.execute(dispatcher.parse(command, source));
        } catch (CommandSyntaxException e) {
            return "error: " + e.getMessage();
        }
    }

    /** The HUD as drawn now. */
    public List<String> hud() { return client.renderHud(); }

    /** A stack's tooltip: its name, then what the tooltip callbacks add. */
    public List<String> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>(List.of(stack.getHoverName()));
        ItemTooltipCallback.EVENT.invoker().getTooltip(stack, null, null, lines);
        List<String> text = new ArrayList<>();
        for (Component line : lines) text.add(line.getString() + (line.getStyle().color() != null ? String.format(" (colour %06X)", line.getStyle().color()) : ""));
        return text;
    }

    /** Sounds, payloads and particle counts since the last call. */
    public List<String> events() {
        List<String> all = new ArrayList<>(server.events);
        client.particles.forEach((type, count) -> all.add("particles " + type + " x" + count));
        server.events.clear();
        client.particles.clear();
        return all;
    }

    /** Stops the server: the stopping event, then the world is saved. */
    public void stop() throws Exception {
        server.stopServer();
        client.setPlayer(null);
    }
}
