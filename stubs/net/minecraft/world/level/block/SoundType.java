// Stand-in for Minecraft's SoundType: a block's sound set.
package net.minecraft.world.level.block;

public enum SoundType { WOOD, STONE, AMETHYST }
