/*
 * Skips ServerLevel.advanceWeatherCycle for island dimensions by cancelling at the method head, so
 * ticking an island level never steps the weather cycle. Other dimensions advance as usual.
 */
package com.peldevik.portableisland.mixin;

import com.peldevik.portableisland.world.IslandManager;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
public abstract class IslandWeatherTickMixin {
	@Inject(method = "advanceWeatherCycle", at = @At("HEAD"), cancellable = true)
	private void portableIsland$doNotAdvanceSharedWeatherFromPrivateIslands(CallbackInfo ci) {
		ServerLevel level = (ServerLevel) (Object) this;

		// Returning without cancelling lets the vanilla cycle run.
		if (IslandManager.isIslandDimension(level.dimension())) {
			ci.cancel();
		}
	}
}
