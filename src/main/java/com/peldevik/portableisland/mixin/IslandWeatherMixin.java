/*
 * Makes Level.isRaining and isThundering report false for island dimensions. Setting the return
 * value at the head of a cancellable injection skips the original body. Other dimensions keep the
 * vanilla result.
 */
package com.peldevik.portableisland.mixin;

import com.peldevik.portableisland.world.IslandManager;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Level.class)
public abstract class IslandWeatherMixin {
	@Inject(method = "isRaining", at = @At("HEAD"), cancellable = true)
	private void portableIsland$noRainOnPrivateIslands(CallbackInfoReturnable<Boolean> cir) {
		// Because this targets Level rather than ServerLevel, client-side levels of an island
		// dimension also read no rain.
		Level level = (Level) (Object) this;

		if (IslandManager.isIslandDimension(level.dimension())) {
			// The original method body does not run once this is set.
			cir.setReturnValue(false);
		}
	}

	@Inject(method = "isThundering", at = @At("HEAD"), cancellable = true)
	private void portableIsland$noThunderOnPrivateIslands(CallbackInfoReturnable<Boolean> cir) {
		Level level = (Level) (Object) this;

		if (IslandManager.isIslandDimension(level.dimension())) {
			cir.setReturnValue(false);
		}
	}
}
