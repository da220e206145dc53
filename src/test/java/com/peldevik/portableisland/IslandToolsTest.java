/*
 * Covers the wand's two jobs, moving the island pool and sending mobs between the overworld and an
 * island, the mob anchor block that receives them, the owner's day or night choice at the pool,
 * villager restocks on islands and chunk forcing. Tests act as players with crouch, useOn,
 * interact and breakBlock, then check blocks, entity positions, island clocks, payloads and, where
 * the client is involved, the hud or what the client knows. The anchor spot, return point and mob
 * anchor set by one feature are read by another: a mob leaving an island goes to the return point
 * when there is one, else to the anchor spot. Timed rules are checked at exact tick edges, such as
 * the 60-tick wait between pool moves.
 */
package com.peldevik.portableisland;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevik.portableisland.block.ModBlocks;
import com.peldevik.portableisland.client.PortableIslandClient;
import com.peldevik.portableisland.item.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class IslandToolsTest extends GameTestBase {
    @Test
    void theCrouchingOwnerMovesTheIslandPoolWithTheWand() {
        String ann = join("Ann");
        activate(ann);
        goToIsland(ann);
        give(ann, ModItems.ISLAND_WAND_ITEM, 1);
        crouch(ann, true);
        game.events();
        // Clicking the top face of a floor block at y 100 puts the pool on 3,101,3 and removes the
        // one at 0,101,0.
        assertEquals(InteractionResult.SUCCESS, game.useOn(ann, new BlockPos(3, 100, 3)));
        assertTrue(block(ISLAND_0, 3, 101, 3).is(ModBlocks.MYSTERIOUS_POOL));
        assertTrue(block(ISLAND_0, 0, 101, 0).isAir());
        List<String> events = game.events();
        assertEquals(List.of("IslandAnchorMovedPayload[]"), payloads(events, ann));
        // A single experience pickup sound in the island dimension marks the move.
        assertEquals(1, count(events, "sound minecraft:entity.experience_orb.pickup in " + ISLAND_0));
        // Leaving goes through the moved pool.
        game.tick(40);
        game.teleport(ann, ISLAND_0, 3.5, 101, 3.5);
        game.tick(1);
        assertTrue(where(ann).startsWith(OVERWORLD));
    }

    @Test
    void wandPoolMoveRules() {
        String ann = join("Ann");
        activate(ann);
        give(ann, ModItems.ISLAND_WAND_ITEM, 1);
        crouch(ann, true);
        // Outside the islands the click is used up and nothing happens.
        assertEquals(InteractionResult.SUCCESS, game.useOn(ann, new BlockPos(2, 63, 2)));
        // Nothing appears on the block above the clicked one.
        assertTrue(block(OVERWORLD, 2, 64, 2).isAir());
        game.teleport(ann, ISLAND_0, 0.5, 101, 0.5);
        // On air, or under a blocked spot: refused.
        assertEquals(InteractionResult.PASS, game.useOn(ann, new BlockPos(20, 100, 20)));
        set(ISLAND_0, 4, 101, 4, Blocks.STONE.defaultBlockState());
        // Stone at 4,101,4 fills the spot above the clicked floor.
        assertEquals(InteractionResult.PASS, game.useOn(ann, new BlockPos(4, 100, 4)));
        // Under the current pool: used, nothing moves.
        assertEquals(InteractionResult.SUCCESS, game.useOn(ann, new BlockPos(0, 100, 0)));
        assertTrue(block(ISLAND_0, 0, 101, 0).is(ModBlocks.MYSTERIOUS_POOL));
        // Within 60 ticks of a move: used, nothing moves.
        game.useOn(ann, new BlockPos(3, 100, 3));
        game.tick(59);
        // 59 ticks after the move to 3,101,3 the click is taken but 5,101,5 stays air.
        assertEquals(InteractionResult.SUCCESS, game.useOn(ann, new BlockPos(5, 100, 5)));
        assertTrue(block(ISLAND_0, 5, 101, 5).isAir());
        game.tick(1);
        game.useOn(ann, new BlockPos(5, 100, 5));
        // At 60 ticks the move goes through and the pool at 3,101,3 is removed.
        assertTrue(block(ISLAND_0, 5, 101, 5).is(ModBlocks.MYSTERIOUS_POOL));
        assertTrue(block(ISLAND_0, 3, 101, 3).isAir());
    }

    @Test
    void theWandSendsAMobOutsideTheIslandsOntoTheMobAnchor() {
        String ann = join("Ann");
        activate(ann);
        set(ISLAND_0, 3, 101, 3, ModBlocks.MOB_ANCHOR.defaultBlockState());
        Entity cow = spawn(EntityType.COW, OVERWORLD, 4, 64, 4);
        give(ann, ModItems.ISLAND_WAND_ITEM, 1);
        crouch(ann, true);
        game.events();
        assertEquals(InteractionResult.SUCCESS, game.interact(ann, cow.getId()));
        // The cow lands 0.05 above the centre of the mob anchor at 3,101,3 in the owner's island
        // dimension while the owner stays in the overworld.
        assertEquals(ISLAND_0 + " at 3.50 101.05 3.50", whereIs(cow));
        assertEquals(List.of("IslandMobTeleportedPayload[mobName=Cow]"), payloads(ann));
        game.tick(1);
        // One tick later the client shows the mob's name on the base status line at y 172.
        assertEquals("\"Cow Was Teleported To Your Island\" at 114 172 colour FFFFFFFF scale 1.0", game.hud().get(0));
    }

    @Test
    void mobTeleportRules() {
        String ann = join("Ann");
        String ben = join("Ben");
        give(ann, ModItems.ISLAND_WAND_ITEM, 1);
        crouch(ann, true);
        Entity cow = spawn(EntityType.COW, OVERWORLD, 4, 64, 4);
        // Not unlocked, or a player as target: refused without a word.
        assertEquals(InteractionResult.FAIL, game.interact(ann, cow.getId()));
        activate(ann);
        give(ann, ModItems.ISLAND_WAND_ITEM, 1);
        assertEquals(InteractionResult.FAIL, game.interact(ann, player(ben).getId()));
        game.events();
        Entity zombie = spawn(EntityType.ZOMBIE, OVERWORLD, 4, 64, 4);
        Entity cod = spawn(EntityType.COD, OVERWORLD, 4, 64, 4);
        Entity axolotl = spawn(EntityType.AXOLOTL, OVERWORLD, 4, 64, 4);
        assertEquals(InteractionResult.FAIL, game.interact(ann, zombie.getId()));
        assertEquals(InteractionResult.FAIL, game.interact(ann, cod.getId()));
        assertEquals(InteractionResult.FAIL, game.interact(ann, axolotl.getId()));
        // The checks run in order: the hostile zombie and the aquatic cod are refused outright,
        // while the axolotl passes both and is stopped only because no mob anchor exists yet.
        assertEquals(List.of("HostileMobRejectedPayload[]", "AquaticLifeRejectedPayload[]",
                "MobAnchorRequiredPayload[]"), payloads(ann));
        set(ISLAND_0, 3, 101, 3, ModBlocks.MOB_ANCHOR.defaultBlockState());
        // Once the anchor exists the same axolotl goes through; the refused mobs stayed where they
        // were.
        assertEquals(InteractionResult.SUCCESS, game.interact(ann, axolotl.getId()));
        assertTrue(whereIs(zombie).startsWith(OVERWORLD));
        assertTrue(whereIs(cod).startsWith(OVERWORLD));
    }

    @Test
    void onTheIslandTheWandSendsAMobBackToTheReturnPointElseTheAnchorSpot() {
        String ann = join("Ann");
        activate(ann);
        game.teleport(ann, OVERWORLD, 8.5, 64, 9.5);
        goToIsland(ann);
        give(ann, ModItems.ISLAND_WAND_ITEM, 1);
        crouch(ann, true);
        Entity cow = spawn(EntityType.COW, ISLAND_0, 2, 101, 2);
        Entity villager = spawn(EntityType.VILLAGER, ISLAND_0, 2, 101, 2);
        game.events();
        assertEquals(InteractionResult.SUCCESS, game.interact(ann, cow.getId()));
        // On the island the mob goes to the owner's return point from /island, 8.5, 64, 9.5.
        assertEquals(OVERWORLD + " at 8.50 64.00 9.50", whereIs(cow));
        assertEquals(List.of("MobReturnedToOverworldPayload[mobName=Cow]"), payloads(ann));
        // Leaving uses up the return point; a mob then goes to the anchor spot.
        crouch(ann, false);
        game.tick(40);
        crouch(ann, true);
        game.tick(1);
        game.teleport(ann, ISLAND_0, 2.5, 101, 2.5);
        assertEquals(InteractionResult.SUCCESS, game.interact(ann, villager.getId()));
        // With the return point used up by leaving, the villager goes to the anchor spot from
        // activation.
        assertEquals(OVERWORLD + " at 0.50 64.05 0.50", whereIs(villager));
    }

    @Test
    void theOwnerPlacesOneMobAnchorOnTheirIsland() {
        String ann = join("Ann");
        activate(ann);
        goToIsland(ann);
        give(ann, ModItems.MOB_ANCHOR_ITEM, 2);
        assertEquals(InteractionResult.SUCCESS, game.useOn(ann, new BlockPos(3, 100, 3)));
        // The anchor is placed on the block above the clicked floor.
        assertTrue(block(ISLAND_0, 3, 101, 3).is(ModBlocks.MOB_ANCHOR));
        game.tick(5);
        // Within 5 ticks the server's state payload reaches the client, which now knows the anchor
        // is there.
        assertTrue(PortableIslandClient.isMobAnchorKnownPresent());
        assertTrue(payloads(ann).contains("MobAnchorStatePayload[present=true]"));
    }

    @Test
    void mobAnchorPlacementRules() {
        String ann = join("Ann");
        String ben = join("Ben");
        activate(ann);
        activate(ben);
        // Outside the islands it fails on the client already, and on the server.
        give(ann, ModItems.MOB_ANCHOR_ITEM, 2);
        give(ben, ModItems.MOB_ANCHOR_ITEM, 2);
        assertEquals(InteractionResult.FAIL, game.useOn(ann, new BlockPos(3, 63, 3)));
        assertEquals(InteractionResult.FAIL, game.useOn(ben, new BlockPos(3, 63, 3)));
        // Both refusals leave the overworld without a block.
        assertTrue(block(OVERWORLD, 3, 64, 3).isAir());
        // A second one is refused by the server, then by the client itself.
        goToIsland(ann);
        game.useOn(ann, new BlockPos(3, 100, 3));
        game.events();
        assertEquals(InteractionResult.FAIL, game.useOn(ann, new BlockPos(4, 100, 4)));
        // The server refuses the second anchor and says why with a payload.
        assertEquals(List.of("MobAnchorAlreadyExistsPayload[]"), payloads(ann));
        assertEquals(InteractionResult.FAIL, game.useOn(ann, new BlockPos(4, 100, 4)));
        // Having learned of the first anchor, the client refuses by itself and nothing is sent.
        assertEquals(List.of(), payloads(ann));
        // One of the two items was used by the first placement; the refused ones cost nothing.
        assertEquals(1, hand(ann).getCount());
        // On another player's island the block is taken away and the item given back.
        game.teleport(ben, ISLAND_0, 2.5, 101, 2.5);
        assertEquals(InteractionResult.SUCCESS, game.useOn(ben, new BlockPos(-3, 100, -3)));
        assertTrue(block(ISLAND_0, -3, 101, -3).isAir());
        // setPlacedBy undoes Ben's placement on Ann's island: the block is set back to air and the
        // item returned, so his stack is 2 again.
        assertEquals(2, hand(ben).getCount());
        // Leaving the island clears what the client knows.
        game.teleport(ann, OVERWORLD, 0.5, 64, 0.5);
        game.tick(1);
        assertFalse(PortableIslandClient.isMobAnchorKnownPresent());
    }

    @Test
    void theOwnerChoosesDayOrNightAtTheIslandPool() {
        String ann = join("Ann");
        activate(ann);
        goToIsland(ann);
        Identifier clock = Identifier.parse("portableisland:island_0");
        crouch(ann, true);
        game.events();
        assertEquals(InteractionResult.SUCCESS, game.useOn(ann, new BlockPos(0, 101, 0)));
        // Choosing night sets the island's clock to 18000 and pauses it.
        assertEquals(18000, game.server.getClock(clock).time);
        assertTrue(game.server.getClock(clock).paused);
        assertEquals(List.of("IslandTimePayload[night=true]"), payloads(ann));
        game.tick(1);
        assertTrue(game.hud().contains("\"NIGHT\" at 127 38 colour FF00008B scale 1.5"));
        crouch(ann, false);
        game.useOn(ann, new BlockPos(0, 101, 0));
        // Use without crouching chooses day, 6000.
        assertEquals(6000, game.server.getClock(clock).time);
    }

    @Test
    void dayAndNightRules() throws Exception {
        String ann = join("Ann");
        String ben = join("Ben");
        activate(ann);
        goToIsland(ann);
        Identifier clock = Identifier.parse("portableisland:island_0");
        crouch(ann, true);
        game.useOn(ann, new BlockPos(0, 101, 0));
        game.events();
        // The same choice again, a visitor's use, or another block: nothing changes.
        game.useOn(ann, new BlockPos(0, 101, 0));
        game.teleport(ben, ISLAND_0, 1.5, 101, 1.5);
        game.useOn(ben, new BlockPos(0, 101, 0));
        crouch(ann, false);
        game.useOn(ann, new BlockPos(2, 100, 2));
        // None of the three uses sent a payload, so nothing changed.
        assertEquals(List.of(), payloads(ann));
        // Reapplied every tick, and kept over a restart.
        game.command(null, "time of portableisland:island_0 set 100");
        game.tick(1);
        // The 100 set by the command is back to 18000 one tick later.
        assertEquals(18000, game.server.getClock(clock).time);
        game.stop();
        game = new standin.Game(world);
        game.tick(1);
        // After the restart the night choice is read back and applied on the first tick.
        assertEquals(18000, game.server.getClock(clock).time);
    }

    @Test
    void grownIslandVillagersRestockEighteenThousandTicksAfterFirstSeen() {
        String ann = join("Ann");
        activate(ann);
        Villager grown = (Villager) spawn(EntityType.VILLAGER, ISLAND_0, 2, 101, 2);
        Villager baby = (Villager) spawn(EntityType.VILLAGER, ISLAND_0, 2, 101, 2);
        baby.setBaby(true);
        Villager away = (Villager) spawn(EntityType.VILLAGER, OVERWORLD, 2, 64, 2);
        // Ticks to the next multiple of 20 of the server tick count, e.g. from 1234 it ticks 6 to
        // 1240, so the 18000 ticks below are counted from there.
        game.tick(20 - game.server.getTickCount() % 20);
        for (Villager v : List.of(grown, baby, away)) v.getOffers().get(0).increaseUses();
        game.tick(17999);
        assertEquals(1, grown.getOffers().get(0).getUses());
        game.tick(1);
        // Only the grown villager on the island restocks, on exactly the 18000th tick; the baby
        // and the overworld villager keep their use.
        assertEquals(0, grown.getOffers().get(0).getUses());
        assertEquals(1, baby.getOffers().get(0).getUses());
        assertEquals(1, away.getOffers().get(0).getUses());
    }

    @Test
    void blocksUsedOrBrokenOnIslandsForceTheirChunk() {
        String ann = join("Ann");
        activate(ann);
        // Activation forces 100 chunks in the island dimension; chunk -5,4 is among them and 5,0
        // is not.
        assertEquals(100, level(ISLAND_0).getChunkSource().getForcedChunks().size());
        assertTrue(level(ISLAND_0).getChunkSource().getForcedChunks().contains(new ChunkPos(-5, 4)));
        assertFalse(level(ISLAND_0).getChunkSource().getForcedChunks().contains(new ChunkPos(5, 0)));
        game.teleport(ann, ISLAND_0, 0.5, 101, 0.5);
        game.useOn(ann, new BlockPos(100, 100, 100));
        set(ISLAND_0, -100, 100, 0, Blocks.DIRT.defaultBlockState());
        game.breakBlock(ann, new BlockPos(-100, 100, 0));
        // The use at x and z 100 forces chunk 6,6, as 100 >> 4 = 6, and the break at x -100 forces
        // chunk -7,0, as -100 / 16 = -6.25 rounds down to -7.
        assertTrue(level(ISLAND_0).getChunkSource().getForcedChunks().containsAll(List.of(new ChunkPos(6, 6), new ChunkPos(-7, 0))));
        game.teleport(ann, OVERWORLD, 0.5, 64, 0.5);
        game.useOn(ann, new BlockPos(100, 63, 100));
        game.breakBlock(ann, new BlockPos(0, 63, 0));
        // In the overworld neither using nor breaking a block forces a chunk.
        assertTrue(level(OVERWORLD).getChunkSource().getForcedChunks().isEmpty());
    }
}
