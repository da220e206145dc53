/*
 * Registers five blocks in the game's block registry as static fields, so registration runs once,
 * when the class is first initialized. Each block's key in the portableisland namespace is built
 * first, because the block's properties carry it through setId and Registry.register files the
 * block under it. Calling initialize from setup code forces that initialization.
 */
package com.peldevik.portableisland.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.material.MapColor;

/**
 * Registers the blocks used by the Portable Island.
 */
public final class ModBlocks
{
    public static final ResourceKey<Block> ISLAND_DOOR_KEY = ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("portableisland", "island_door"));
    /**
     * Strength 3 sets both hardness and blast resistance, and noOcclusion keeps neighbouring faces
     * rendering behind the door.
     */
    public static final Block ISLAND_DOOR = Registry.register(BuiltInRegistries.BLOCK, ISLAND_DOOR_KEY, new DoorBlock(BlockSetType.OAK, BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(3.0F).sound(SoundType.WOOD).noOcclusion().setId(ISLAND_DOOR_KEY)));

    public static final ResourceKey<Block> MYSTERIOUS_POOL_KEY = ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("portableisland", "mysterious_pool"));
    /**
     * Hardness -1 makes it unbreakable by mining and 3600000 resists explosions; noCollision lets
     * entities pass through, and light level 7 applies to every state.
     */
    public static final Block MYSTERIOUS_POOL = Registry.register(BuiltInRegistries.BLOCK, MYSTERIOUS_POOL_KEY, new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_CYAN).strength(-1.0F, 3600000.0F).sound(SoundType.AMETHYST).lightLevel(state -> 7).noCollision().noOcclusion().setId(MYSTERIOUS_POOL_KEY)));

    public static final ResourceKey<Block> SKY_BACKDROP_KEY = ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("portableisland", "sky_backdrop"));
    /**
     * Same unbreakable settings, but solid, and it gives off the maximum light level 15.
     */
    public static final Block SKY_BACKDROP = Registry.register(BuiltInRegistries.BLOCK, SKY_BACKDROP_KEY, new Block(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(-1.0F, 3600000.0F).sound(SoundType.WOOD).lightLevel(state -> 15).noOcclusion().setId(SKY_BACKDROP_KEY)));

    public static final ResourceKey<Block> INVISIBLE_BOUNDARY_KEY = ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("portableisland", "invisible_boundary"));
    /**
     * Unbreakable and solid, with MapColor.NONE so it does not show on maps.
     */
    public static final Block INVISIBLE_BOUNDARY = Registry.register(BuiltInRegistries.BLOCK, INVISIBLE_BOUNDARY_KEY, new Block(BlockBehaviour.Properties.of().mapColor(MapColor.NONE).strength(-1.0F, 3600000.0F).noOcclusion().setId(INVISIBLE_BOUNDARY_KEY)));

    public static final ResourceKey<Block> MOB_ANCHOR_KEY = ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("portableisland", "mob_anchor"));
    /**
     * Breakable at strength 0.8, unlike the three blocks above, and passable like the pool.
     */
    public static final Block MOB_ANCHOR = Registry.register(BuiltInRegistries.BLOCK, MOB_ANCHOR_KEY, new MobAnchorBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GREEN).strength(0.8F).sound(SoundType.STONE).lightLevel(state -> 7).noCollision().noOcclusion().setId(MOB_ANCHOR_KEY)));

    /**
     * The first call loads the class, whose static fields register the blocks in declaration
     * order; later calls do nothing.
     */
    public static void initialize()
    {
        // Class loading registers the blocks.
    }
}
