/*
 * Checks what the client shows: item tooltips, the creative tab, and the status lines, titles,
 * particles and sounds that follow from server payloads, read back through game.hud() and
 * game.events() after players act and the game ticks. Each hud entry is a string with the quoted
 * text, its x and y, a colour and a scale, so positions are compared exactly. Status lines start
 * at y 172 and stack upward by 12, while top titles take slots at y 16, 27 and 38 at scale 1.5.
 */
package com.peldevik.portableisland;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevik.portableisland.block.ModBlocks;
import com.peldevik.portableisland.item.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class ClientDisplayTest extends GameTestBase {
    @Test
    void tooltipsAddTheHowToLinesInYellow() {
        // The first entry is the item name; each how-to line after it is reported with its colour,
        // FFFF55 for every one here.
        assertEquals(List.of("Island Anchor", "Right-Click: Activate your Island (colour FFFF55)"),
                game.tooltip(new ItemStack(ModItems.ISLAND_PORTAL_ITEM)));
        assertEquals(List.of("Island Wand", "Shift + Right-Click Floor: Move Island Spawn Anchor (colour FFFF55)",
                "Shift + Right-Click Mob: Send mob to/from your Island (colour FFFF55)"), game.tooltip(new ItemStack(ModItems.ISLAND_WAND_ITEM)));
        assertEquals(List.of("Island Mob Anchor", "Place on your Island: Set where transported mobs arrive (colour FFFF55)"),
                game.tooltip(new ItemStack(ModItems.MOB_ANCHOR_ITEM)));
    }

    @Test
    void theCreativeTabShowsTheThreeItemsInOrder() {
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(Identifier.parse("portableisland:portable_island"));
        assertEquals("Portable Island", tab.getDisplayName().getString());
        assertTrue(tab.getIconItem().is(ModItems.ISLAND_PORTAL_ITEM));
        // The display list's string form fixes the order: portal item, then wand, then mob anchor,
        // each with count 1.
        assertEquals("[1 portableisland:island_anchor, 1 portableisland:island_wand, 1 portableisland:mob_anchor]", tab.getDisplayItems().toString());
    }

    @Test
    void theCountdownReachesTheClientAndIsDrawnAboveTheHotbar() {
        String ann = join("Ann");
        activate(ann);
        cmd(ann, "island");
        assertTrue(game.hud().contains("\"Teleporting To Your Island. Do Not Move!  3\" at 84 172 colour FFFFFFFF scale 1.0"));
    }

    @Test
    void statusLinesStackUpwardInOrderAndFade() {
        String ann = join("Ann");
        activate(ann);
        placeAnchor(ann, 10.5, 10.5);
        game.tick(5);
        cmd(ann, "island");
        Entity zombie = spawn(EntityType.ZOMBIE, OVERWORLD, 11, 64, 11);
        give(ann, ModItems.ISLAND_WAND_ITEM, 1);
        crouch(ann, true);
        // Three status lines are now shown, oldest lowest: the guest-window line from standing by
        // the anchor pool, the /island countdown, and the refusal of the hostile zombie.
        game.interact(ann, zombie.getId());
        String anchorLine = "\"" + ann + "'s Island Anchor Is Active  10\"";
        assertTrue(game.hud().get(0).startsWith(anchorLine) && game.hud().get(0).contains(" 172 colour"));
        assertTrue(game.hud().get(1).startsWith("\"Teleporting To Your Island.") && game.hud().get(1).contains(" 160 colour"));
        assertEquals("\"Hostile Mobs Not Allowed\" at 141 148 colour FFFFFFFF scale 1.0", game.hud().get(2));
        // Leaving the anchor's dimension stops its updates and clears the countdown.
        game.teleport(ann, "minecraft:the_nether", 0.5, 64, 0.5);
        // The countdown line went at once with the dimension change, so the refusal dropped from
        // 148 to 160.
        game.tick(28);
        assertTrue(game.hud().get(0).startsWith(anchorLine));
        assertTrue(game.hud().get(1).startsWith("\"Hostile Mobs Not Allowed\" at 141 160"));
        game.tick(1);
        assertTrue(game.hud().get(0).startsWith("\"Hostile Mobs Not Allowed\" at 141 172"));
        game.tick(30);
        assertEquals(1, game.hud().size());
        game.tick(1);
        // The refusal was shown for 28 + 1 + 30 ticks after the wand click and is gone on the
        // 60th.
        assertEquals(List.of(), game.hud());
    }

    @Test
    void topTitlesAreDrawnLargeInTheirSlotsForTheirTime() {
        String ann = join("Ann");
        activate(ann);
        goToIsland(ann);
        crouch(ann, true);
        game.useOn(ann, new BlockPos(0, 101, 0));
        // Centres the owner title in the screen width divided by the 1.5 scale, counting 6 per
        // character, where "'s Island" adds 9 characters; for a name like Ann1 that is (284.67 -
        // 78) / 2 = 103.33, truncated to 103.
        int x = (int) ((427 / 1.5F - 6 * (ann.length() + 9)) / 2.0F);
        assertEquals(List.of("\"" + ann + "'s Island\" at " + x + " 16 colour FFFFFFFF scale 1.5",
                "\"/Island Unlocked\" at 94 27 colour FFFFFFFF scale 1.5", "\"NIGHT\" at 127 38 colour FF00008B scale 1.5"), game.hud());
        game.tick(15);
        assertEquals(2, game.hud().size());
        game.tick(45);
        assertEquals(1, game.hud().size());
        crouch(ann, false);
        game.useOn(ann, new BlockPos(0, 101, 0));
        // The new DAY title takes the free slot at 27 below the title still showing, then moves up
        // to 16 once that one fades.
        assertEquals("\"DAY\" at 133 27 colour FFFFA500 scale 1.5", game.hud().get(1));
        game.tick(14);
        assertEquals(List.of("\"DAY\" at 133 16 colour FFFFA500 scale 1.5"), game.hud());
    }

    @Test
    void poolsNearTheClientsPlayerSwirlAndSound() {
        String ann = join("Ann");
        activate(ann);
        goToIsland(ann);
        set(ISLAND_0, 8, 101, 0, ModBlocks.MYSTERIOUS_POOL.defaultBlockState());
        set(ISLAND_0, 9, 101, 0, ModBlocks.MYSTERIOUS_POOL.defaultBlockState());
        game.events();
        game.tick(2);
        List<String> events = game.events();
        assertTrue(events.containsAll(List.of("particles minecraft:dust x10", "particles minecraft:portal x2")));
        assertEquals(0, count(events, "client sound"));
        // Ticks exactly to the next multiple of 100 of the server tick count, e.g. from tick 437
        // it ticks 63 to reach 500.
        game.tick(100 - game.server.getTickCount() % 100);
        assertEquals(2, count(game.events(), "client sound minecraft:block.portal.ambient"));
    }

    @Test
    void nothingIsDrawnWithoutAPlayerAndTitlesStillFade() {
        String ann = join("Ann");
        activate(ann);
        game.client.setPlayer(null);
        assertEquals(List.of(), game.hud());
        // Titles keep counting down while nothing is drawn: the one from activation is still drawn
        // after 74 ticks and gone after 75.
        game.tick(74);
        game.client.setPlayer(player(ann));
        assertEquals(1, game.hud().size());
        game.client.setPlayer(null);
        game.tick(1);
        game.client.setPlayer(player(ann));
        assertEquals(List.of(), game.hud());
    }
}
