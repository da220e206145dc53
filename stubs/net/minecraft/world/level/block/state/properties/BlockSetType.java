// Stand-in for Minecraft's BlockSetType: the wood set a door belongs to.
package net.minecraft.world.level.block.state.properties;

public enum BlockSetType { OAK }
