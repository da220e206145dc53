// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and the stand-in world name.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class Blocks {
    /**
     * Most of these are plain Block here, whereas Minecraft gives many of them their own classes,
     * such as logs, grass, ice, vines and the respawn anchor, each with its own behaviour.
     */
    public static final Block AIR = register("air", Block::new, Properties.of().replaceable());
    public static final Block STONE = register("stone", Block::new, Properties.of().strength(1.5F));
    public static final Block DIRT = register("dirt", Block::new, Properties.of().strength(0.5F));
    public static final Block GRASS_BLOCK = register("grass_block", Block::new, Properties.of().strength(0.6F));
    public static final Block BEDROCK = register("bedrock", Block::new, Properties.of().strength(-1.0F));
    public static final Block WATER = register("water", Block::new, Properties.of().strength(100.0F).replaceable());
    public static final Block ICE = register("ice", Block::new, Properties.of().strength(0.5F));
    public static final Block SNOW = register("snow", Block::new, Properties.of().strength(0.1F).replaceable());
    public static final Block FIRE = register("fire", Block::new, Properties.of().replaceable());
    public static final Block VINE = register("vine", Block::new, Properties.of().strength(0.2F).replaceable());
    public static final Block OBSIDIAN = register("obsidian", Block::new, Properties.of().strength(50.0F));
    public static final Block NETHERRACK = register("netherrack", Block::new, Properties.of().strength(0.4F));
    public static final Block NETHER_PORTAL = register("nether_portal", NetherPortalBlock::new, Properties.of().strength(-1.0F));
    public static final Block DARK_OAK_LOG = register("dark_oak_log", Block::new, Properties.of().strength(2.0F));
    public static final Block RESPAWN_ANCHOR = register("respawn_anchor", Block::new, Properties.of().strength(50.0F));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", Block::new, Properties.of().strength(50.0F));
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", Block::new, Properties.of().strength(2.0F));
    public static final Block WARPED_TRAPDOOR = register("warped_trapdoor", Block::new, Properties.of().strength(3.0F));

    private static Block register(String path, Function<Properties, Block> factory, Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.parse(path));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }

    private Blocks() {}
}
