/*
 * Tests how the private island levels differ from the overworld and the Nether. Island levels
 * ignore the server's shared rain and thunder, their water neither freezes nor gathers snow, and
 * only the other levels move the shared weather countdown. Flint and steel lights a small obsidian
 * frame as a portal only on an island. A player who left an island through a portal comes back
 * from the Nether to that island spot.
 */
package com.peldevik.portableisland;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NetherPortalBlock;

import org.junit.jupiter.api.Test;

class WorldRulesTest extends GameTestBase {
    /**
     * Vanilla Nether dimension id; where() results start with it while the player is there.
     */
    private static final String NETHER = "minecraft:the_nether";

    @Test
    void islandLevelsHaveNoRainOrThunder() {
        game.server.raining = true;
        game.server.thundering = true;
        for (ServerLevel level : game.server.getAllLevels()) {
            // Levels are told apart only by this id prefix; every level without it must report the
            // rain and thunder flags just set.
            boolean island = level.dimension().identifier().toString().startsWith("portableisland:private_island_");
            assertEquals(!island, level.isRaining());
            assertEquals(!island, level.isThundering());
        }
    }

    @Test
    void nothingFreezesOrGathersSnowOnIslands() {
        String ann = join("Ann");
        activate(ann);
        game.server.raining = true;
        set(OVERWORLD, 5, 64, 5, Blocks.WATER.defaultBlockState());
        set(ISLAND_0, 5, 101, 5, Blocks.WATER.defaultBlockState());
        // After 256 ticks the overworld water has become ice and snow lies at 6,64,6, while the
        // matching island spots must still be water and air.
        game.tick(256);
        assertTrue(block(OVERWORLD, 5, 64, 5).is(Blocks.ICE));
        assertTrue(block(OVERWORLD, 6, 64, 6).is(Blocks.SNOW));
        assertTrue(block(ISLAND_0, 5, 101, 5).is(Blocks.WATER));
        assertTrue(block(ISLAND_0, 6, 101, 6).isAir());
    }

    @Test
    void onlyTheLevelsOffTheIslandsMoveTheSharedWeatherOn() {
        int before = game.server.weatherCountdown;
        game.tick(1);
        // One tick must lower the countdown by exactly 2; if island levels also stepped it, the
        // drop would be larger.
        assertEquals(before - 2, game.server.weatherCountdown);
    }

    /** Obsidian around a 2 x 3 inside whose bottom corner is at inside, along the given direction; no corners. */
    private void frame(String dimension, BlockPos inside, Direction along) {
        // Bottom row one below and top row three above the inside, over the two inside columns at
        // offsets 0 and 1.
        for (int i = 0; i < 2; i++) {
            level(dimension).setBlockAndUpdate(inside.relative(along, i).below(), Blocks.OBSIDIAN.defaultBlockState());
            level(dimension).setBlockAndUpdate(inside.relative(along, i).above(3), Blocks.OBSIDIAN.defaultBlockState());
        }
        // Side columns at offsets -1 and 2, three high; with inside 3,101,3 and EAST this puts
        // obsidian at x 3..4 on y 100 and 104, and at x 2 and 5 on y 101..103.
        for (int y = 0; y < 3; y++) {
            level(dimension).setBlockAndUpdate(inside.relative(along, -1).above(y), Blocks.OBSIDIAN.defaultBlockState());
            level(dimension).setBlockAndUpdate(inside.relative(along, 2).above(y), Blocks.OBSIDIAN.defaultBlockState());
        }
    }

    @Test
    void flintAndSteelLightsAMinimalFrameOnAnIsland() {
        String ann = join("Ann");
        activate(ann);
        game.teleport(ann, ISLAND_0, 0.5, 101, 0.5);
        frame(ISLAND_0, new BlockPos(3, 101, 3), Direction.EAST);
        give(ann, Items.FLINT_AND_STEEL, 1);
        // Clicking the bottom frame block under the inside corner must fill x 3..4, y 101..103
        // with portal along the X axis, as the frame runs east.
        assertEquals(InteractionResult.SUCCESS, game.useOn(ann, new BlockPos(3, 100, 3)));
        for (int x = 3; x <= 4; x++) {
            for (int y = 101; y <= 103; y++) {
                assertEquals(Direction.Axis.X, block(ISLAND_0, x, y, 3).getValue(NetherPortalBlock.AXIS));
            }
        }
        // The single use costs one durability point.
        assertEquals(1, hand(ann).getDamageValue());
    }

    @Test
    void portalLightingRules() {
        String ann = join("Ann");
        activate(ann);
        game.teleport(ann, ISLAND_0, 0.5, 101, 0.5);
        give(ann, Items.FLINT_AND_STEEL, 1);
        // Along z, clicked from inside the frame.
        frame(ISLAND_0, new BlockPos(-4, 101, -4), Direction.SOUTH);
        assertEquals(InteractionResult.SUCCESS, game.useOn(ann, new BlockPos(-4, 102, -3)));
        // The top inside block, one above the clicked one, also holds portal along Z.
        assertEquals(Direction.Axis.Z, block(ISLAND_0, -4, 103, -3).getValue(NetherPortalBlock.AXIS));
        // No frame: plain fire.
        game.useOn(ann, new BlockPos(5, 100, -5));
        assertTrue(block(ISLAND_0, 5, 101, -5).is(Blocks.FIRE));
        // Damage 2 counts both uses, the portal and the plain fire.
        assertEquals(2, hand(ann).getDamageValue());
        // Outside the islands a frame is not lit by the mod.
        game.teleport(ann, OVERWORLD, 0.5, 64, 0.5);
        frame(OVERWORLD, new BlockPos(3, 64, 3), Direction.EAST);
        game.useOn(ann, new BlockPos(3, 63, 3));
        assertTrue(block(OVERWORLD, 3, 64, 3).is(Blocks.FIRE));
        // Only fire appears on the clicked corner; the other inside block at 4,65,3 stays air, so
        // no portal formed.
        assertTrue(block(OVERWORLD, 4, 65, 3).isAir());
    }

    @Test
    void aPortalOnAnIslandLeadsBackToThatIslandFromTheNether() {
        String ann = join("Ann");
        activate(ann);
        set(ISLAND_0, 3, 101, 3, Blocks.NETHER_PORTAL.defaultBlockState());
        set(NETHER, 0, 64, 0, Blocks.NETHER_PORTAL.defaultBlockState());
        game.teleport(ann, ISLAND_0, 3.5, 101, 3.5);
        // One tick in the island portal is enough to reach the Nether.
        game.tick(1);
        assertTrue(where(ann).startsWith(NETHER));
        game.teleport(ann, NETHER, 0.5, 64, 0.5);
        // After each crossing, 99 ticks standing in a portal leave her where she is and the 100th
        // carries her over, here back to the exact island spot 3.50 101.00 3.50.
        game.tick(99);
        assertTrue(where(ann).startsWith(NETHER));
        game.tick(1);
        assertEquals(ISLAND_0 + " at 3.50 101.00 3.50", where(ann));
        game.tick(99);
        assertTrue(where(ann).startsWith(ISLAND_0));
        game.tick(1);
        assertTrue(where(ann).startsWith(NETHER));
    }

    @Test
    void aPlayerWhoNeverLeftFromAnIslandUsesPortalsAsUsual() {
        String ann = join("Ann");
        set(NETHER, 1, 64, 1, Blocks.NETHER_PORTAL.defaultBlockState());
        game.teleport(ann, NETHER, 1.5, 64, 1.5);
        game.tick(1);
        // Ann was never activated, so she lands in the overworld at 12, which is the Nether's 1.5
        // times the usual scale of 8.
        assertEquals(OVERWORLD + " at 12.00 64.00 12.00", where(ann));
        assertFalse(where(ann).startsWith(ISLAND_0));
    }
}
