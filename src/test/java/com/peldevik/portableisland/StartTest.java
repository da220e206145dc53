/*
 * Checks in one pass that the mod's pool block and anchor item are registered, that the island
 * command refuses a null source with a player-required error, that an island level stays dry while
 * the overworld rains, and that activating a player draws the unlock text on the HUD.
 */
package com.peldevik.portableisland;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class StartTest extends GameTestBase {
    @Test
    void theLoaderRunsTheEntrypointsAndAppliesTheMixins() {
        assertNotNull(BuiltInRegistries.BLOCK.getValue(Identifier.parse("portableisland:mysterious_pool")));
        assertNotNull(BuiltInRegistries.ITEM.getValue(Identifier.parse("portableisland:island_anchor")));
        assertEquals("error: A player is required to run this command here", game.command(null, "island"));

        game.server.raining = true;
        assertTrue(game.server.overworld().isRaining());
        assertFalse(level(ISLAND_0).isRaining());

        String ann = join("Ann");
        activate(ann);
        // The HUD is read after a single tick, so the unlock text must be drawn within that tick.
        game.tick(1);
        assertEquals("\"/Island Unlocked\" at 94 16 colour FFFFFFFF scale 1.5", game.hud().get(0));
    }
}
