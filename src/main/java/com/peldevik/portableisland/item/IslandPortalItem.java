/*
 * Handles using the item in the air or on a block, and the two entry points run the same checks in
 * the same order. On the server, the player must be outside an island dimension and IslandManager
 * must accept consuming an anchor unlock for them. Only after both checks pass is one item removed
 * from the stack that was used.
 */
package com.peldevik.portableisland.item;

import com.peldevik.portableisland.world.IslandManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public final class IslandPortalItem extends Item {
	public IslandPortalItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult use(Level level, Player user, InteractionHand hand) {
		if (user instanceof ServerPlayer player) {
			// Refused while already in an island dimension, and nothing is consumed there.
			if (IslandManager.isIslandDimension(player.level().dimension())) {
				return InteractionResult.FAIL;
			}

			// The unlock is checked before the stack shrinks, so a failed unlock leaves the item
			// in hand.
			if (!IslandManager.consumeAnchorUnlock(player)) {
				return InteractionResult.FAIL;
			}

			// The stack size is 1, so this empties the stack.
			player.getItemInHand(hand).shrink(1);
			return InteractionResult.SUCCESS;
		}

		// The client reports success without checking, and the server's result decides.
		return InteractionResult.SUCCESS;
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		if (context.getPlayer() instanceof ServerPlayer player) {
			if (IslandManager.isIslandDimension(player.level().dimension())) {
				return InteractionResult.FAIL;
			}

			if (!IslandManager.consumeAnchorUnlock(player)) {
				return InteractionResult.FAIL;
			}

			context.getItemInHand().shrink(1);
			return InteractionResult.SUCCESS;
		}

		return InteractionResult.SUCCESS;
	}
}
