/*
 * Cancels ServerLevel.tickPrecipitation at its start for island dimensions, so none of that
 * method's work runs there. Other dimensions are left untouched.
 */
package com.peldevik.portableisland.mixin;

import com.peldevik.portableisland.world.IslandManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
public abstract class IslandPrecipitationMixin {
	@Inject(method = "tickPrecipitation", at = @At("HEAD"), cancellable = true)
	private void portableIsland$preventIslandFreezeAndSnow(BlockPos pos, CallbackInfo ci) {
		// Casting through Object is needed because the mixin class is not a ServerLevel at compile
		// time.
		ServerLevel level = (ServerLevel) (Object) this;

		if (IslandManager.isIslandDimension(level.dimension())) {
			ci.cancel();
		}
	}
}
