/*
 * Drives the island lifecycle as players would: activation with the portal item, the /island
 * countdown, an overworld anchor pool placed with /island anchor, guests entering through it,
 * leaving through the island pool, kicks, and saving across a restart. Each test joins fresh
 * players, acts, then checks positions with where(), sampled blocks, the stored IslandRecord and
 * the payloads each player received. Timings are in ticks: a countdown runs 60 ticks with one
 * payload per 20, and the guest window lasts 200. A restart builds a new Game over the same world
 * folder, so saved data is read back.
 */
package com.peldevik.portableisland;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevik.portableisland.block.ModBlocks;
import com.peldevik.portableisland.item.ModItems;
import com.peldevik.portableisland.world.IslandManager;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.Game;

class IslandJobsTest extends GameTestBase {
    @Test
    void activationGivesTheNextPlotAndBuildsTheIsland() {
        String ann = join("Ann");
        String ben = join("Ben");
        activate(ann);
        activate(ben);
        // Plots go out in order of activation, 0 then 1, and plot N lives in the dimension
        // private_island_N.
        assertEquals(0, record(ann).plot());
        assertEquals(1, record(ben).plot());
        String island = "portableisland:private_island_1";
        // Sampled blocks trace the generated shape: grass on the top layer at y 100, dirt down to
        // 96, bedrock only at the centre of 96, air under it, and the pool at 0,101,0.
        assertTrue(block(island, -7, 100, 6).is(Blocks.GRASS_BLOCK));
        assertTrue(block(island, 7, 100, 0).isAir());
        assertTrue(block(island, 6, 96, -7).is(Blocks.DIRT));
        assertTrue(block(island, 0, 96, 0).is(Blocks.BEDROCK));
        assertTrue(block(island, 0, 95, 0).isAir());
        assertTrue(block(island, 0, 101, 0).is(ModBlocks.MYSTERIOUS_POOL));
        // Activation uses up the item and tells the client the anchor is unlocked.
        assertTrue(hand(ben).isEmpty());
        assertTrue(payloads(ben).contains("IslandAnchorUnlockedPayload[]"));
    }

    @Test
    void aSecondUseOrAUseOnAnIslandIsRefusedAndKeepsTheItem() {
        String ann = join("Ann");
        String ben = join("Ben");
        activate(ann);
        give(ann, ModItems.ISLAND_PORTAL_ITEM, 1);
        // A second activation fails on a block as in the air, and the stack keeps its one item.
        assertEquals(InteractionResult.FAIL, game.useOn(ann, new BlockPos(0, 63, 0)));
        assertEquals(1, hand(ann).getCount());

        game.teleport(ben, ISLAND_0, 0.5, 101, 0.5);
        give(ben, ModItems.ISLAND_PORTAL_ITEM, 1);
        assertEquals(InteractionResult.FAIL, game.use(ben));
        assertEquals(1, hand(ben).getCount());
        // Use on someone else's island is refused without unlocking the user.
        assertFalse(IslandManager.isAnchorUnlocked(player(ben)));
    }

    @Test
    void islandCommandCountsDownThenTakesThePlayerToTheirPool() {
        String ann = join("Ann");
        activate(ann);
        game.events();
        assertEquals("result 1", cmd(ann, "Island"));
        game.tick(19);
        // The seconds=3 payload was sent when the command ran; seconds 2 and 1 follow at ticks 20
        // and 40.
        assertEquals(List.of("IslandCountdownPayload[mode=1, seconds=3]"), payloads(ann));
        game.tick(1);
        assertEquals(List.of("IslandCountdownPayload[mode=1, seconds=2]"), payloads(ann));
        game.tick(20);
        assertEquals(List.of("IslandCountdownPayload[mode=1, seconds=1]"), payloads(ann));
        game.tick(19);
        // At tick 59 the player is still in the overworld; the move comes on tick 60.
        assertTrue(where(ann).startsWith(OVERWORLD));
        game.tick(1);
        List<String> sent = payloads(ann);
        // Mode 0 with 0 seconds clears the client's countdown and is sent before the title.
        assertEquals("IslandCountdownPayload[mode=0, seconds=0]", sent.get(0));
        assertTrue(sent.contains("IslandTitlePayload[ownerName=" + ann + "]"));
        // Arrival is 0.05 above the pool block at y 101.
        assertEquals(ISLAND_0 + " at 0.50 101.05 0.50", where(ann));
    }

    @Test
    void islandCommandRules() {
        String ann = join("Ann");
        String ben = join("Ben");
        assertEquals("result 0", cmd(ann, "is"));
        // Without activation the command returns 0 and sends only the not-activated notice.
        assertEquals(List.of("IslandAnchorNotActivatedPayload[]"), payloads(ann));
        activate(ann);
        activate(ben);

        // Moving more than 0.1 blocks cancels; less does not.
        cmd(ann, "Is");
        // Ann moved 0.11 from z 0.5 and is cancelled; Ben's 0.09 keeps his countdown going.
        game.teleport(ann, OVERWORLD, 0.5, 64, 0.61);
        cmd(ben, "island");
        game.teleport(ben, OVERWORLD, 0.5, 64, 0.59);
        game.tick(1);
        assertTrue(payloads(ann).contains("IslandCountdownPayload[mode=0, seconds=0]"));
        game.tick(60);
        assertTrue(where(ann).startsWith(OVERWORLD));
        assertTrue(where(ben).startsWith("portableisland:private_island_1"));

        // On their own island nothing happens; on another's island it takes them home.
        game.events();
        assertEquals("result 0", cmd(ben, "island"));
        assertEquals(List.of(), payloads(ben));
        game.teleport(ann, ISLAND_0, 0.5, 101, 0.5);
        game.teleport(ben, ISLAND_0, 2.5, 101, 2.5);
        // Ben, visiting Ann's island, is taken to his own island 1 after the countdown.
        assertEquals("result 1", cmd(ben, "island"));
        game.tick(60);
        assertTrue(where(ben).startsWith("portableisland:private_island_1"));

        // Changing dimension cancels.
        game.teleport(ann, OVERWORLD, 0.5, 64, 0.5);
        cmd(ann, "island");
        game.teleport(ann, "minecraft:the_nether", 0.5, 64, 0.5);
        game.tick(60);
        assertTrue(where(ann).startsWith("minecraft:the_nether"));
    }

    @Test
    void anchorCommandPlacesThePoolAtTheFeetAndOpensTheGuestWindow() {
        String ann = join("Ann");
        activate(ann);
        game.events();
        placeAnchor(ann, 10.5, 10.5);
        // The anchor countdown uses mode 2 and ends with the same clearing payload as /island.
        assertEquals(List.of("IslandCountdownPayload[mode=2, seconds=3]", "IslandCountdownPayload[mode=2, seconds=2]",
                "IslandCountdownPayload[mode=2, seconds=1]", "IslandCountdownPayload[mode=0, seconds=0]"), payloads(ann));
        assertTrue(block(OVERWORLD, 10, 64, 10).is(ModBlocks.MYSTERIOUS_POOL));
        // Placing the pool opens a guest window ending 200 ticks after the countdown finished.
        assertEquals(game.server.getTickCount() + 200, record(ann).guestUntil());
    }

    @Test
    void anchorPlacementRules() {
        String ann = join("Ann");
        String ben = join("Ben");
        activate(ann);
        activate(ben);
        // A solid block at the feet puts the pool one higher.
        set(OVERWORLD, 20, 64, 20, Blocks.STONE.defaultBlockState());
        placeAnchor(ann, 20.5, 20.5);
        // Stone fills the feet block at y 64, so the pool sits at 65.
        assertTrue(block(OVERWORLD, 20, 65, 20).is(ModBlocks.MYSTERIOUS_POOL));
        // A new place in the same dimension removes the old pool.
        placeAnchor(ann, 30.5, 30.5);
        assertTrue(block(OVERWORLD, 30, 64, 30).is(ModBlocks.MYSTERIOUS_POOL));
        assertTrue(block(OVERWORLD, 20, 65, 20).isAir());
        // Air below: nothing is placed and the old pool stays.
        game.teleport(ann, OVERWORLD, 40.5, 70, 40.5);
        assertEquals("result 1", cmd(ann, "Island anchor"));
        game.tick(60);
        assertTrue(block(OVERWORLD, 40, 70, 40).isAir());
        // The saved x is still 30 from the last successful placement.
        assertEquals(30, record(ann).overworldX());
        // On another player's island the anchor command starts /island instead.
        game.teleport(ann, ISLAND_0, 0.5, 101, 0.5);
        game.teleport(ben, ISLAND_0, 2.5, 101, 2.5);
        game.events();
        assertEquals("result 1", cmd(ben, "is Anchor"));
        // The mode 1 payload shows an /island countdown started, not an anchor one.
        assertEquals(List.of("IslandCountdownPayload[mode=1, seconds=3]"), payloads(ben));
    }

    @Test
    void guestWindowShowsTheOwnerToPlayersNearbyUntilItCloses() {
        String ann = join("Ann");
        String ben = join("Ben");
        String cid = join("Cid");
        activate(ann);
        placeAnchor(ann, 10.5, 10.5);
        game.teleport(ben, OVERWORLD, 25.5, 64, 10.5);
        game.teleport(cid, OVERWORLD, 31.5, 64, 10.5);
        game.events();
        game.tick(5);
        List<String> events = game.events();
        // Ben, 15 blocks from the pool, gets the owner and 10 seconds; Cid, 21 blocks away, gets
        // an empty owner and 0, the same payload that closes the display.
        assertEquals(List.of("AnchorLifetimePayload[ownerName=" + ann + ", seconds=10]"), payloads(events, ben));
        assertEquals(List.of("AnchorLifetimePayload[ownerName=, seconds=0]"), payloads(events, cid));
        game.tick(195);
        List<String> last = payloads(game.events(), ben);
        assertEquals("AnchorLifetimePayload[ownerName=" + ann + ", seconds=1]", last.get(last.size() - 1));
        assertTrue(block(OVERWORLD, 10, 64, 10).is(ModBlocks.MYSTERIOUS_POOL));
        game.tick(1);
        // The pool still stands at tick guestUntil and is removed one tick later, when guestUntil
        // drops to 0 and nearby players get the empty payload.
        assertTrue(block(OVERWORLD, 10, 64, 10).isAir());
        assertEquals(0, record(ann).guestUntil());
        assertEquals(List.of("AnchorLifetimePayload[ownerName=, seconds=0]"), payloads(ben));
    }

    @Test
    void crouchingIntoTheAnchorPoolTakesAGuestToTheIsland() {
        String ann = join("Ann");
        String ben = join("Ben");
        activate(ann);
        placeAnchor(ann, 10.5, 10.5);
        game.teleport(ben, OVERWORLD, 10.5, 64, 10.5);
        game.events();
        crouch(ben, true);
        game.tick(1);
        // Crouching inside the pool is enough; the guest arrives 0.05 above the island pool.
        assertEquals(ISLAND_0 + " at 0.50 101.05 0.50", where(ben));
        List<String> events = game.events();
        assertEquals(List.of("IslandTitlePayload[ownerName=" + ann + "]"), payloads(events, ben));
        // Two sounds, an enderman teleport and an experience pickup, play in the island dimension;
        // their counts are added.
        assertEquals(2, count(events, "sound minecraft:entity.enderman.teleport in " + ISLAND_0)
                + count(events, "sound minecraft:entity.experience_orb.pickup in " + ISLAND_0));
    }

    @Test
    void enteringRules() {
        String ann = join("Ann");
        String ben = join("Ben");
        activate(ann);
        placeAnchor(ann, 10.5, 10.5);
        game.teleport(ben, OVERWORLD, 10.5, 64, 10.5);
        crouch(ben, true);
        game.tick(1);
        // The owner is away, so the guest is sent back to the saved spot, inside the pool.
        game.tick(1);
        // The guest is returned to the exact spot they entered from, y 64.00, not 0.05 higher.
        assertEquals(OVERWORLD + " at 10.50 64.00 10.50", where(ben));
        // Holding the crouch does not enter again; a new crouch does.
        game.tick(45);
        assertTrue(where(ben).startsWith(OVERWORLD));
        crouch(ben, false);
        game.tick(1);
        crouch(ben, true);
        game.tick(1);
        assertTrue(where(ben).startsWith(ISLAND_0));
        // Once the window has closed the pool is gone; the owner's next anchor lets the owner in.
        game.tick(200);
        assertTrue(block(OVERWORLD, 10, 64, 10).isAir());
        placeAnchor(ann, 10.5, 10.5);
        crouch(ann, true);
        game.tick(1);
        assertTrue(where(ann).startsWith(ISLAND_0));
    }

    @Test
    void crouchingIntoTheIslandPoolLeavesToTheReturnPointOnceThenTheAnchorSpot() {
        String ben = join("Ben");
        game.teleport(ben, OVERWORLD, 5.5, 64, 7.5);
        activate(ben);
        game.teleport(ben, OVERWORLD, 12.5, 64, 12.5);
        goToIsland(ben);
        // Waits 40 ticks after arriving before crouching into the island pool.
        game.tick(40);
        crouch(ben, true);
        game.tick(1);
        // The return point is where /island was typed, 12.5, 64, 12.5.
        assertEquals(OVERWORLD + " at 12.50 64.00 12.50", where(ben));
        // Without a return point, the pool leads to the owner's anchor spot.
        game.teleport(ben, ISLAND_0, 0.5, 101.05, 0.5);
        crouch(ben, false);
        game.tick(40);
        crouch(ben, true);
        game.tick(1);
        // The anchor spot was saved where the item was activated, x 5.5 and z 7.5, arriving at y
        // 64.05.
        assertEquals(OVERWORLD + " at 5.50 64.05 7.50", where(ben));
    }

    @Test
    void fallingBelowTwentyOnAnIslandPutsThePlayerAboveThePool() {
        String ann = join("Ann");
        activate(ann);
        goToIsland(ann);
        game.tick(40);
        game.teleport(ann, ISLAND_0, 3.5, 19.9, 3.5);
        game.tick(1);
        // Below y 20 the player is put one block above the pool block, at y 102.00.
        assertEquals(ISLAND_0 + " at 0.50 102.00 0.50", where(ann));
    }

    @Test
    void aVisitorOnAnIslandWithoutItsOwnerIsSentHome() {
        String ann = join("Ann");
        String ben = join("Ben");
        activate(ann);
        game.teleport(ben, ISLAND_0, 3.5, 101, 3.5);
        game.tick(1);
        // Ben has no island and the owner is away, so one tick later he is moved to the overworld
        // at 0.50 64.05 0.50.
        assertEquals(OVERWORLD + " at 0.50 64.05 0.50", where(ben));
    }

    @Test
    void theCrouchingOwnerKicksAVisitorByHittingThem() {
        String ann = join("Ann");
        String ben = join("Ben");
        activate(ann);
        placeAnchor(ann, 10.5, 10.5);
        game.teleport(ben, OVERWORLD, 10.5, 64, 10.5);
        crouch(ben, true);
        game.tick(1);
        game.teleport(ann, ISLAND_0, 2.5, 101, 2.5);
        // Without crouching the owner's hit passes and the guest stays.
        assertEquals(InteractionResult.PASS, game.attack(ann, ben));
        assertTrue(where(ben).startsWith(ISLAND_0));
        game.events();
        crouch(ann, true);
        assertEquals(InteractionResult.SUCCESS, game.attack(ann, ben));
        assertEquals(OVERWORLD + " at 10.50 64.00 10.50", where(ben));
        // The kicked guest goes back to the spot they entered from and is told who kicked them.
        assertEquals(List.of("IslandKickPayload[ownerName=" + ann + "]"), payloads(ben));
        // A visitor cannot kick the owner.
        game.teleport(ben, ISLAND_0, 3.5, 101, 3.5);
        crouch(ben, true);
        assertEquals(InteractionResult.PASS, game.attack(ben, ann));
    }

    @Test
    void stopClosesTheWindowsAndARestartKeepsTheIsland() throws Exception {
        String ann = join("Ann");
        activate(ann);
        set(ISLAND_0, 5, 101, 5, Blocks.STONE.defaultBlockState());
        goToIsland(ann);
        give(ann, ModItems.ISLAND_WAND_ITEM, 1);
        crouch(ann, true);
        game.useOn(ann, new BlockPos(3, 100, 3));
        crouch(ann, false);
        placeAnchor(ann, 10.5, 10.5);
        game.events();
        game.stop();
        // Stopping removes the overworld pool and sends the owner the empty lifetime payload.
        assertTrue(block(OVERWORLD, 10, 64, 10).isAir());
        assertEquals(List.of("AnchorLifetimePayload[ownerName=, seconds=0]"), payloads(ann));

        game = new Game(world);
        game.join(ann);
        // After the restart the guest window is closed, while the unlock and the placed stone
        // remain.
        assertEquals(0, record(ann).guestUntil());
        assertTrue(IslandManager.isAnchorUnlocked(player(ann)));
        assertTrue(block(ISLAND_0, 5, 101, 5).is(Blocks.STONE));
        // The cooldowns of the stopped run do not hold in the new one.
        placeAnchor(ann, 10.5, 10.5);
        crouch(ann, true);
        game.tick(1);
        // Entering right after placing works and arrives at the pool the wand moved to 3,101,3.
        assertEquals(ISLAND_0 + " at 3.50 101.05 3.50", where(ann));
        give(ann, ModItems.ISLAND_WAND_ITEM, 1);
        game.useOn(ann, new BlockPos(6, 100, 6));
        // The wand moves the pool again at once, with no 60-tick wait carried over.
        assertTrue(block(ISLAND_0, 6, 101, 6).is(ModBlocks.MYSTERIOUS_POOL));
        // The record still holds day after these uses.
        assertFalse(record(ann).night());
    }

    @Test
    void aSavedRecordWithoutNightLoadsAsDay() throws Exception {
        String id = "00000000-0000-0000-0000-000000000001";
        Files.createDirectories(world.resolve("data/portableisland"));
        // A saved record for plot 4 with no night field.
        Files.writeString(world.resolve("data/portableisland/private_islands_v2.json"), "{\"" + id + "\":{\"owner\":\"" + id
                + "\",\"plot\":4,\"overworld_x\":1,\"overworld_y\":64,\"overworld_z\":2,\"overworld_dimension\":\"minecraft:overworld\","
                + "\"door_x\":0,\"door_y\":101,\"door_z\":0,\"guest_until\":0,\"generated\":true}}");
        game = new Game(world);
        game.tick(1);
        // It loads as day: island_4's clock reads 6000 after one tick.
        assertEquals(6000, game.server.getClock(net.minecraft.resources.Identifier.parse("portableisland:island_4")).time);
    }
}
