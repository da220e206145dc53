/*
 * Lets a crouching player use the item on a living entity. The server passes the decision to
 * IslandManager.teleportFriendlyMobWithWand and maps its boolean to SUCCESS or FAIL.
 */
package com.peldevik.portableisland.item;

import com.peldevik.portableisland.world.IslandManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class IslandWandItem extends Item {
	public IslandWandItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult interactLivingEntity(ItemStack stack, Player user, LivingEntity target, InteractionHand hand) {
		if (user instanceof ServerPlayer player) {
			// PASS lets the normal interaction with the target go ahead when the player is not
			// crouching.
			if (!player.isCrouching()) {
				return InteractionResult.PASS;
			}

			// A false result from the manager shows as FAIL, and the item does nothing else.
			return IslandManager.teleportFriendlyMobWithWand(player, target) ? InteractionResult.SUCCESS : InteractionResult.FAIL;
		}

		// Client side assumes success for a crouching player; the server result decides.
		return user.isCrouching() ? InteractionResult.SUCCESS : InteractionResult.PASS;
	}
}
