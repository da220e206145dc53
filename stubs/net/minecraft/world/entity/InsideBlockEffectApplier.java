// Stand-in for Minecraft's InsideBlockEffectApplier, handed to blocks an entity stands in.
package net.minecraft.world.entity;

public interface InsideBlockEffectApplier {
    InsideBlockEffectApplier NONE = new InsideBlockEffectApplier() {};
}
