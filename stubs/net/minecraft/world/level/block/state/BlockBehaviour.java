// Stand-in for Minecraft's BlockBehaviour and its Properties builder.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    public static class Properties {
        ResourceKey<Block> id;
        float destroyTime;
        boolean replaceable;

        public static Properties of() { return new Properties(); }

        public Properties mapColor(MapColor color) { return this; }
        public Properties strength(float destroyTime) { return strength(destroyTime, destroyTime); }
        /**
         * Explosion resistance is dropped here, as are map colour, sound, light, collision and
         * occlusion; Minecraft keeps each.
         */
        public Properties strength(float destroyTime, float explosionResistance) { this.destroyTime = destroyTime; return this; }
        public Properties sound(SoundType sound) { return this; }
        public Properties lightLevel(ToIntFunction<BlockState> light) { return this; }
        public Properties noCollision() { return this; }
        public Properties noOcclusion() { return this; }
        public Properties replaceable() { this.replaceable = true; return this; }
        public Properties setId(ResourceKey<Block> id) { this.id = id; return this; }

        public ResourceKey<Block> id() { return id; }
        public boolean isReplaceable() { return replaceable; }
        public boolean isUnbreakable() { return destroyTime < 0; }
    }
}
