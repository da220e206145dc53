package com.peldevik.portableisland;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.peldevik.portableisland.item.ModItems;
import com.peldevik.portableisland.world.IslandData;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

/** Runs each test on a new server over a new world folder, through the stand-in game as a player would. */
abstract class GameTestBase {
    static final String OVERWORLD = "minecraft:overworld";
    /**
     * Plot numbers start at 0 in each new world, so the first player to activate in a test owns
     * this dimension.
     */
    static final String ISLAND_0 = "portableisland:private_island_0";
    /**
     * Static so names stay unique across every test class in the JVM: Ann1, then Ben2, and so on.
     */
    private static int joined;

    @TempDir
    Path world;
    Game game;

    @BeforeEach
    void startGame() throws Exception {
        game = new Game(world);
        // The client's titles and notices from an earlier test fade before this one starts.
        game.tick(80);
        game.events();
    }

    /** Joins a player under a name no earlier test used: the mod keeps per-player state for the JVM's life. */
    String join(String name) {
        // Appends the running counter, so the name and its length vary from test to test.
        String unique = name + (++joined);
        game.join(unique);
        return unique;
    }

    ServerPlayer player(String name) { return game.player(name); }

    void give(String name, Item item, int count) {
        // Replaces whatever is held rather than adding to it, so a count asserted later starts
        // from count.
        player(name).setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, count));
    }

    ItemStack hand(String name) { return player(name).getItemInHand(InteractionHand.MAIN_HAND); }

    void activate(String name) {
        give(name, ModItems.ISLAND_PORTAL_ITEM, 1);
        // Activation fails if the player has already activated or stands on an island, so this
        // call is for a first activation off the islands.
        assertEquals(InteractionResult.SUCCESS, game.use(name));
    }

    /** Takes the player to their island with /island and lets the countdown run out. */
    void goToIsland(String name) {
        assertEquals("result 1", cmd(name, "island"));
        // The countdown is 3 seconds of 20 ticks each; the player arrives on the 60th tick.
        game.tick(60);
    }

    void placeAnchor(String name, double x, double z) {
        // The pool goes at the feet, at y 64 here, so the spot must have ground below it.
        game.teleport(name, OVERWORLD, x, 64, z);
        assertEquals("result 1", cmd(name, "island anchor"));
        // The anchor countdown also lasts 60 ticks.
        game.tick(60);
    }

    String cmd(String name, String command) { return game.command(player(name), command); }

    void crouch(String name, boolean crouching) { player(name).setShiftKeyDown(crouching); }

    ServerLevel level(String dimension) { return game.level(dimension); }

    BlockState block(String dimension, int x, int y, int z) { return level(dimension).getBlockState(new BlockPos(x, y, z)); }

    void set(String dimension, int x, int y, int z, BlockState state) { level(dimension).setBlockAndUpdate(new BlockPos(x, y, z), state); }

    IslandData.IslandRecord record(String name) { return IslandData.get(game.server.overworld()).get(player(name).getUUID()); }

    String where(String name) { return whereIs(player(name)); }

    static String whereIs(Entity e) {
        return String.format("%s at %.2f %.2f %.2f", e.level().dimension().identifier(), e.getX(), e.getY(), e.getZ());
    }

    Entity spawn(EntityType<?> type, String dimension, double x, double y, double z) {
        Entity entity = type.create(level(dimension));
        entity.moveTo(level(dimension), x, y, z, 0, 0);
        level(dimension).addFreshEntity(entity);
        return entity;
    }

    /** The payloads that reached the player since the last look at the events. */
    List<String> payloads(String name) { return payloads(game.events(), name); }

    static List<String> payloads(List<String> events, String name) {
        String prefix = "payload to " + name + ": ";
        // Keeps only this player's payloads and strips the prefix: "payload to Ann1: X[]" becomes
        // "X[]".
        return events.stream().filter(e -> e.startsWith(prefix)).map(e -> e.substring(prefix.length())).toList();
    }

    static long count(List<String> events, String start) {
        // Prefix match, so "client sound" counts every client sound, whatever follows.
        return events.stream().filter(e -> e.startsWith(start)).count();
    }
}
