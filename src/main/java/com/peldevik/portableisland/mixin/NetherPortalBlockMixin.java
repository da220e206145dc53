/*
 * Intercepts a server player standing in a nether portal block. Inside an island dimension, it
 * blocks the portal while IslandManager reports a cooldown; otherwise it records the entry and
 * lets vanilla travel continue. In the Nether, a player with a stored island return has vanilla
 * portal handling cancelled, and is sent back to the island only when that return is armed.
 */
package com.peldevik.portableisland.mixin;

import com.peldevik.portableisland.world.IslandManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(NetherPortalBlock.class)
public abstract class NetherPortalBlockMixin {
	@Inject(method = "entityInside", at = @At("HEAD"), cancellable = true)
	private void portableIsland$linkPrivateIslandPortal(
		BlockState state,
		Level level,
		BlockPos pos,
		Entity entity,
		InsideBlockEffectApplier effectApplier,
		boolean entityMoved,
		CallbackInfo ci
	) {
		// Non-players and client levels fall through to vanilla portal handling.
		if (!(entity instanceof ServerPlayer player) || level.isClientSide()) {
			return;
		}

		if (IslandManager.isIslandDimension(level.dimension())) {
			if (IslandManager.isIslandNetherPortalCoolingDown(player)) {
				ci.cancel();
				return;
			}

			IslandManager.rememberIslandNetherEntry(player);
			// No cancel here, so vanilla portal logic still runs after the entry is remembered.
			return;
		}

		if (!level.dimension().equals(Level.NETHER)) {
			return;
		}

		if (!IslandManager.hasIslandNetherReturn(player)) {
			return;
		}

		if (IslandManager.isIslandNetherReturnArmed(player)) {
			IslandManager.returnNetherTravelerToIsland(player);
		}

		// Cancelled whether or not the return fired, so a player with a pending island return
		// never starts vanilla travel from a Nether portal.
		ci.cancel();
	}
}
